/*
 * Shows the logged-in inspector's house-inspection orders (service type 1) from the local database
 * and synchronises them with the server. GetDBDate posts local changes, builds them with
 * bantojson, problemtojson and peizhitojson, and stores the response body in dbs. MyThread then
 * parses that body on a background thread and rewrites the local order, question, config and
 * problem tables, queueing photo downloads along the way. It signals the handler, which clears
 * uploaded pending rows (scoped by fraorder_id), reloads listJob and calls CheckUpdate.
 * CheckUpdate fills listcu, which the row adapter reads to choose each order's sync-button label.
 */
package com.valsavik.steven.houseinspector.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.activity.service.OrderDetialAct;
import com.valsavik.steven.houseinspector.activity.yanfang.RoomQuestionlistAct;
import com.valsavik.steven.houseinspector.adapter.MyAdapter;
import com.valsavik.steven.houseinspector.adapter.ViewHolder;
import com.valsavik.steven.houseinspector.base.BaseFragment;
import com.valsavik.steven.houseinspector.bean.Ban;
import com.valsavik.steven.houseinspector.bean.BanLite;
import com.valsavik.steven.houseinspector.bean.Peizhi;
import com.valsavik.steven.houseinspector.bean.PeizhiLite;
import com.valsavik.steven.houseinspector.bean.Problem;
import com.valsavik.steven.houseinspector.bean.ProblemLite;
import com.valsavik.steven.houseinspector.bean.Question;
import com.valsavik.steven.houseinspector.db.BanDao;
import com.valsavik.steven.houseinspector.db.MyTaskDao;
import com.valsavik.steven.houseinspector.db.PeizhiDao;
import com.valsavik.steven.houseinspector.db.ProblemDao;
import com.valsavik.steven.houseinspector.db.QuestionDao;
import com.valsavik.steven.houseinspector.entities.EntityJob;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.SPUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;
import com.valsavik.steven.houseinspector.utils.UtilMethord;
import com.valsavik.steven.houseinspector.utils.UtilStatic;
import com.valsavik.steven.houseinspector.widget.MyPullLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two text tabs (tv_dai for status2 0, tv_com for status2 1) each filter the list, and a cursor
 * image slides under the selected tab. The tv_all button triggers a full upload-and-download sync;
 * this class is the click listener for all three.
 */
public class SuperiorFragment extends BaseFragment implements View.OnClickListener{
    private MyPullLayout mMyPullLayout;

    private TextView mTopBarTitleTv;
    private ListView mSuperiorListView;
    private LinearLayout mLoadingLinearLayout, mReloadLinearLayout;
    private TextView mReloadTextView;
    private TextView tv_all;
    private TextView tv_com,tv_dai;
    private ImageView ivCursor;
    private List<Ban> mSuperiorList = new ArrayList<>();
    private MyAdapter<Ban> mSuperiorAdapter;
    private int mSuperiorDataState = 0;
    private int mPage = 1;
    /**
     * Horizontal progress dialog created in initEvent and shown during a sync. It is dismissed by
     * GetDBDate's error listener, by MyThread after the import, or by handler case 3. GetDBDate
     * calls show() without a null check, so initEvent must run before any sync starts.
     */
    private ProgressDialog dialog;
    private String TAG="SuperiorFragment";
    /**
     * Raw response body passed from GetDBDate's Volley listener to MyThread, which parses it;
     * after a successful import it is overwritten with the text "success".
     */
    private String dbs="";
    private ProgressDialog dialogupload;
    /**
     * Stage label, set to "计算中" when the response arrives and to "计算完成" once MyThread has finished
     * writing the database.
     */
    private String status="初始化";
    /**
     * Backing list of the adapter; localgetjoblist clears and refills this same object in place.
     * Item clicks index into it by position, so it must stay the list the adapter was built with.
     */
    private List<Ban> listJob = new ArrayList<>();
    /**
     * Per-order server flags (id plus update_flag) from the last CheckUpdate with code 0; convert
     * matches rows against it by id to label the sync button.
     */
    private List<Ban> listcu = new ArrayList<>();
    private List<EntityJob> listjoblocal = new ArrayList<>();
    /**
     * Left margin that centres the cursor inside one half of the screen width; computed in
     * InitImageView and used as the start of every cursor animation.
     */
    private int offset = 0;
    /**
     * Pixel width of the cursor drawable, measured once in InitImageView.
     */
    private int bmpW;
    /**
     * Selected tab: 0 for tv_dai (status2 0), 1 for tv_com (status2 1); read to pick each cursor
     * animation's start point.
     */
    private int currIndex = 0;
    /**
     * Previous and current logged-in user id, where 0 means nobody is logged in; onResume compares
     * them to decide whether the list must be rebuilt for a different user.
     */
    private int olduserid=0;
    private int nowuserid=0;
    // 上传的订单：0 为全部订单，-1 为只下载、什么也没上传
    private int fraorder_id=0;

    /**
     * Layout resource for this fragment's view; the widgets looked up in initView come from it.
     */
    @Override
    protected int getInflateViewId() {
        Log.e("tag","yanfangfra");
        return R.layout.fragment_superior;
    }

    /**
     * Resolves every widget field used later by initData, initEvent, the list code and the cursor
     * animations, so these lookups have to happen before any of those runs.
     */
    @Override
    public void initView() {
        mTopBarTitleTv = byId(R.id.tv_layout_main_top_bar_title);
        mTopBarTitleTv.setText(getResources().getString(R.string.superior));
        mSuperiorListView = byId(R.id.listview_fragment_superior);
        mLoadingLinearLayout = byId(R.id.ll_layout_loading);
        mReloadLinearLayout = byId(R.id.ll_layout_reload);
        mReloadTextView = byId(R.id.tv_layout_reload);
        tv_com=byId(R.id.tv_com);
        tv_dai=byId(R.id.tv_dai);
        ivCursor=byId(R.id.iv_activity_want_buy_specification_list_cursor);
        tv_all=byId(R.id.tv_all);
    }


    /**
     * Starts with both the loading and the reload panels hidden, then measures the cursor so
     * offset and bmpW are ready before any tab click animates it.
     */
    @Override
    public void initData() {
        mLoadingLinearLayout.setVisibility(View.GONE);
        mReloadLinearLayout.setVisibility(View.GONE);
        InitImageView();
    }


    /**
     * Called by the framework when the pager shows or hides this page; initEvent also replays it
     * once the listeners and the dialog exist.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //第一次显示时早于attach，等initEvent再做
        if(isVisibleToUser&&getActivity()!=null){
            // Records type 1 in shared preferences each time this page becomes visible.
            SPUtil.put("type",1);

            // Server checks need a user id; with no user, nothing is requested and the cursor is
            // not restored.
            if(MyVariable.sUserBean != null){
                resumeani();
                // A pending "needget" flag sends CheckUpdate with no order_data and then clears
                // the flag, so this happens once. Otherwise the local order summary from
                // bantojson(0) is sent so the server can compare update times.
                if((boolean)SPUtil.get("needget",false)){
                    //更新服务器
                    CheckUpdate("");
                    SPUtil.put("needget",false);
                }else {
                    CheckUpdate(bantojson(0));
                }

            }
        }
    }



    /**
     * Rebuilds the pending list only when the logged-in user changed since the last resume. For
     * example, logging out gives nowuserid 0; that differs from the stored id, so
     * localgetjoblist(0) runs. With no user it adds nothing, which leaves the list empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("tagonresume","yanfangonresume");
           if(MyVariable.sUserBean != null){
               tv_all.setVisibility(View.VISIBLE);
               // Converts the user id to int by way of its string form.
               nowuserid=Integer.valueOf(MyVariable.sUserBean.getId()+"");
           }else{
               tv_all.setVisibility(View.INVISIBLE);
               nowuserid=0;
           }
            if(olduserid!=nowuserid){
                localgetjoblist(0);
            }
            olduserid=nowuserid;
        // Refreshes the adapter from listJob on every resume, including when the user did not
        // change, so rows pick up edits made on other screens.
        if(mSuperiorListView!=null&&mSuperiorAdapter!=null){
            mSuperiorAdapter.notifyData(listJob);
        }
    }

    /**
     * Wires the tab clicks, the reload button, the progress dialog and row clicks. The dialog is
     * created here, so anything that shows it depends on this having run.
     */
    @Override
    public void initEvent() {
        tv_all.setOnClickListener(this);
        tv_com.setOnClickListener(this);
        tv_dai.setOnClickListener(this);
        mReloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload does a download-only sync: empty upload strings with type 0. Setting
                // fraorder_id to -1 means cleanlocal, which deletes only when fraorder_id is 0 or
                // equals a row's order id, deletes no local pending rows.
                mPage = 1;
                mSuperiorDataState = 0;
                if(dialog!=null){
                    dialog.show();
                }
                fraorder_id=-1;
                GetDBDate("","","",0);
            }
        });

        // Non-cancelable, so the user cannot dismiss it while MyThread is still writing the
        // database.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setMessage("正在同步验房数据，请稍后...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);

        mSuperiorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped order's id is stored in preferences (with part_type 1) and also
                // passed as the "id" extra to the question-list screen.
                SPUtil.put("part_type",1);
                SPUtil.put("order_id",listJob.get(i).getId());
                startActivity(new Intent(getActivity(), RoomQuestionlistAct.class).putExtra("id",listJob.get(i).getId()));
            }
        });
        // Replays the visibility callback so the first visible page still runs its update check,
        // now that the dialog and listeners exist.
        if(getUserVisibleHint()){
            setUserVisibleHint(true);
        }
    }


    //本地数据库按状态获取当前用户的订单
    private void localgetjoblist(int status){
        // Loads every service-type-1 order from the local table and keeps those whose status2
        // equals the argument and whose inspector is the current user. With no logged-in user, the
        // list ends up empty.
        listjoblocal.clear();
        BanDao bd =new BanDao(getActivity());
        List<Ban> lb =bd.SearchBy("service_type",1);
        QuestionDao qdd =new QuestionDao(getActivity());
        ProblemDao pbd =new ProblemDao(getActivity());
        PeizhiDao pzd =new PeizhiDao(getActivity());
        BanDao bnd =new BanDao(getActivity());
        MyTaskDao mtd=new MyTaskDao(getActivity());
        // Clears the adapter's own list object instead of replacing it, so the notifyData in
        // showListView sees the new contents.
        listJob.clear();
        for(int i=0;i<lb.size();i++){
            if(lb.get(i).getStatus2()==status&&MyVariable.sUserBean!=null){
                if(lb.get(i).getInspector_id()==MyVariable.sUserBean.getId()){
                    listJob.add(lb.get(i));
                }
            }
        }
        // Hides the loading panel and either builds the adapter on first use or refreshes it.
        mLoadingLinearLayout.setVisibility(View.GONE);
        showListView();
    }

    //更新获取数据库
    public void GetDBDate(final String order_data, final String problem_data, final String peizhi_data, final int type) {

        // Posts the three upload JSON strings plus type (1 for a single order from update, 0
        // otherwise) and then imports the server's reply. tv_all loses focus for the duration and
        // gets it back in the error listener or in handler cases 1 and 3.
        dialog.show();
        tv_all.setFocusable(false);
        StringRequest request = new StringRequest(Request.Method.POST, "http://inspect.example/index.php?g=App&m=Servicev1&a=GetDBDate3", new Response.Listener<String>() {
            // Volley delivers this on the main thread, so only the body and stage are stored here;
            // the long database import is handed to a new MyThread.
            @Override
            public void onResponse(String response) {
                dbs=response;
                status="计算中";
                new Thread(new MyThread()).start();
            }
        }, new Response.ErrorListener() {
            // Network failure ends the sync at once: the dialog closes, tv_all is re-enabled, and
            // the toast text depends on whether the device has a connection at all.
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                tv_all.setFocusable(true);
                DialogUtil.hideProgressDialog();
                mLoadingLinearLayout.setVisibility(View.GONE);
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            // user_id is sent only when someone is logged in. The whole map is passed through
            // ApiUtil.encryptParams, and that result is what Volley posts.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (MyVariable.sUserBean != null) {
                    map.put("user_id", MyVariable.sUserBean.getId() + "");
                }
                map.put("service_type", "1");
                 map.put("order_data", order_data);
                map.put("problem_data", problem_data);
                map.put("peizhi_data", peizhi_data);
                map.put("type", type + "");
                Log.e(TAG, map.toString());
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    //判断是否更新
    public void CheckUpdate(final String order_data) {

        // Asks the server whether local data is stale. Code 1 (optional) and code 2 (required)
        // open the update popup. Code 0 carries a "data" array of order ids with update_flag,
        // which refreshes listcu. Other codes, or malformed JSON, change nothing.
        StringRequest request = new StringRequest(Request.Method.POST, "http://inspect.example/index.php?g=App&m=Servicev1&a=CheckUpdate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("tag","CheckUpdate"+response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    int code=jsonObject.getInt("code");
                    boolean needmustup=(code==2);
                    boolean needup=(code==1);
                    // Bitwise OR on two booleans; both sides are evaluated, and the result is the
                    // same as with ||.
                    if(needup|needmustup){
                        showPopSelect(code);
                    }
                        if(code==0){
                            JSONArray jsonArraydata=jsonObject.getJSONArray("data");
                            // Cleared before refilling so orders missing from the new reply don't
                            // keep a flag from an earlier check.
                            listcu.clear();
                            for(int i=0;i<jsonArraydata.length();i++){
                                JSONObject jsonObject1 = jsonArraydata.getJSONObject(i);
                                Ban b=new Ban();
                                b.setId(jsonObject1.getInt("id"));
                                b.setUpdate_flag(jsonObject1.getInt("update_flag"));
                                listcu.add(b);
                            }
                            // Re-renders the rows so convert reads the new listcu flags.
                            if(mSuperiorAdapter!=null){
                                mSuperiorAdapter.notifyData(listJob);
                            }
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Only toasts; unlike GetDBDate's error path, no dialog or button state is touched
            // here.
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (MyVariable.sUserBean != null) {
                    map.put("user_id", MyVariable.sUserBean.getId() + "");
                }
                map.put("service_type", "1");
                // An empty order_data is left out of the request entirely; the "needget" path
                // relies on this to send just user_id and service_type.
                if (!order_data.equals("")) {
                     map.put("order_data", order_data);
                }
                Log.e(TAG, map.toString());
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }


    /**
     * Background import of the response held in dbs. It writes orders, then questions, configs and
     * problems, moving the dialog to 10 and then to 95, and queues photo downloads as it goes.
     * Success posts message 1 to the handler. A non-zero code, any JSON error, or any other
     * exception posts message 3 instead.
     */
    public class MyThread implements Runnable {
         @Override
          public void run () {
             try {
                                 JSONObject jsonObject = null;
                                 try {
                                     jsonObject = new JSONObject(dbs);
                                     int code = jsonObject.getInt("code");
                                     // The response must be code 0 with a "data" object holding
                                     // the four arrays "orders", "problems", "questions" and
                                     // "peizhis"; a missing key throws JSONException and ends up
                                     // as message 3.
                                     if (code == 0) {
                                         int xh=1;
                                         JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                         JSONArray jsonArrayBan = jsonObjectData.getJSONArray("orders");
                                         JSONArray jsonArrayProblem = jsonObjectData.getJSONArray("problems");
                                         JSONArray jsonArrayQuestion = jsonObjectData.getJSONArray("questions");
                                         JSONArray jsonArrayPeizhi = jsonObjectData.getJSONArray("peizhis");
                                         int total=jsonArrayBan.length()+jsonArrayProblem.length()+jsonArrayQuestion.length()+jsonArrayPeizhi.length();

                                         // Each server order replaces any local row with the same
                                         // id: delete, then add. update_flag is reset to 0 so the
                                         // row counts as in step with the server.
                                         BanDao banDao = new BanDao(getActivity());
                                         MyTaskDao mtd=new MyTaskDao(getActivity());
                                         for (int i = 0; i < jsonArrayBan.length(); i++) {
                                             JSONObject jsonObjectModel = jsonArrayBan.getJSONObject(i);
                                             Ban b=new Ban();
                                             b.setId(jsonObjectModel.getInt("id"));
                                             b.setStatus2(jsonObjectModel.getInt("status2"));
                                             b.setStatus(jsonObjectModel.getInt("status"));
                                             b.setInspector_id(jsonObjectModel.getInt("inspector_id"));
                                             b.setService_type(jsonObjectModel.getInt("service_type"));
                                             b.setService_title(jsonObjectModel.getString("service_title"));
                                             b.setUpdate_time(jsonObjectModel.getString("update_time"));
                                             b.setBuilding_name(jsonObjectModel.getString("building_name"));
                                             b.setBuilding_ban(jsonObjectModel.getString("building_ban"));
                                             b.setBuilding_number(jsonObjectModel.getString("building_number"));
                                             b.setBuilding_fabric(jsonObjectModel.getString("building_fabric"));
                                             b.setBuilding_hetong(jsonObjectModel.getString("building_hetong"));
                                             b.setBuilding_area(jsonObjectModel.getString("building_area"));
                                             b.setBuilding_insidearea(jsonObjectModel.getString("building_insidearea"));
                                             b.setBuilding_height(jsonObjectModel.getString("building_height"));
                                             b.setBuilding_address(jsonObjectModel.getString("building_address"));
                                             b.setIsdelete(jsonObjectModel.getInt("isdelete"));
                                             b.setBuilding_up(jsonObjectModel.getInt("building_up"));
                                             b.setBuilding_down(jsonObjectModel.getInt("building_down"));
                                             b.setYuyuetime(jsonObjectModel.getString("yuyuetime"));
                                             b.setUnid(jsonObjectModel.getString("unid"));
                                             b.setService_node(jsonObjectModel.getString("service_node"));
                                             b.setHouse_decoration(jsonObjectModel.getString("house_decoration"));
                                             b.setUpdate_flag(0);
                                             banDao.delete(b.getId() + "");
                                             long re=banDao.add(b);

                                             xh++;
                                         }


                                         // Orders done: progress jumps to 10; the question loop
                                         // then moves it up from 11.
                                         dialog.setProgress(10);
                                         QuestionDao qd=new QuestionDao(getActivity());
                                         // Question progress steps once every length/80 rows. For
                                         // 800 questions the step is 10: progress becomes 11 at
                                         // i=10 and 12 at i=20, up to 89 at i=790. Below 80
                                         // questions the step is 0, so only i=0 matches and
                                         // progress stops at 11.
                                         int percent1=jsonArrayQuestion.length()/80;
                                         int percent=1;
                                         // An empty number format hides the "x/100" counter,
                                         // leaving only the bar.
                                         dialog.setProgressNumberFormat("");
                                         for (int i = 0; i < jsonArrayQuestion.length(); i++) {
                                             JSONObject jsonObjectModel = jsonArrayQuestion.getJSONObject(i);
                                             Question b=new Question();
                                             b.setId(jsonObjectModel.getInt("id"));
                                             b.setType(jsonObjectModel.getString("type"));
                                             b.setTestcolumn(jsonObjectModel.getString("testcolumn"));
                                             b.setPart_name(jsonObjectModel.getString("part_name"));
                                             b.setCoefficient(jsonObjectModel.getInt("coefficient"));
                                             b.setPosition(jsonObjectModel.getString("position"));
                                             b.setDescribe(jsonObjectModel.getString("describe"));
                                             b.setBiaoshi(jsonObjectModel.getInt("biaoshi"));
                                             long re=qd.add(b);

                                             xh++;
                                             if(i==percent1*percent) {
                                                 dialog.setProgress(percent+10);
                                                 percent++;
                                             }

                                         }
                                         Log.e("tag","questionDaosuccess");


                                         // Config rows are replaced the same way as orders (delete
                                         // by id, then add) and marked as synced with update_flag
                                         // 0.
                                         PeizhiDao pzd=new PeizhiDao(getActivity());
                                         for (int i = 0; i < jsonArrayPeizhi.length(); i++) {
                                             JSONObject jsonObjectModel = jsonArrayPeizhi.getJSONObject(i);
                                             Peizhi p = new Peizhi();
                                             p.setId(jsonObjectModel.getInt("id"));
                                             p.setCreate_time(jsonObjectModel.getString("create_time"));
                                             p.setUpdate_time(jsonObjectModel.getString("update_time"));
                                             p.setListorder(jsonObjectModel.getInt("listorder"));
                                             p.setOrder_id(jsonObjectModel.getInt("order_id"));
                                             p.setPart_name(jsonObjectModel.getString("part_name"));
                                             p.setPart_node(jsonObjectModel.getString("part_node"));
                                             p.setPart_type(jsonObjectModel.getInt("part_type"));
                                             p.setIsdelete(jsonObjectModel.getInt("isdelete"));
                                             p.setUpdate_flag(0);
                                             pzd.delete(p.getId() + "");
                                             pzd.add(p);
                                             xh++;
                                         }

                                         Log.e("tag","peizhisuccess");
                                         // Progress is set to 95 before the problem rows; the
                                         // problem loop does not advance it further.
                                         dialog.setProgress(95);
                                         ProblemDao pbd=new ProblemDao(getActivity());
                                         for (int i = 0; i < jsonArrayProblem.length(); i++) {
                                             JSONObject jsonObjectModel = jsonArrayProblem.getJSONObject(i);
                                             Problem b=new Problem();
                                             b.setId(jsonObjectModel.getInt("id"));
                                             b.setCreate_time(jsonObjectModel.getString("create_time"));
                                             b.setOrder_id(jsonObjectModel.getInt("order_id"));
                                             b.setPart_name(jsonObjectModel.getString("part_name"));
                                             b.setTestcolumn(jsonObjectModel.getString("testcolumn"));
                                             b.setIsdelete(jsonObjectModel.getInt("isdelete"));
                                             b.setUpdate_time(jsonObjectModel.getString("update_time"));
                                             b.setType(jsonObjectModel.getString("type"));
                                             b.setStatus(jsonObjectModel.getInt("status"));
                                             b.setCoefficient(jsonObjectModel.getInt("coefficient"));
                                             b.setPosition(jsonObjectModel.getString("position"));
                                             b.setDescribe(jsonObjectModel.getString("describe"));
                                             b.setImage1(jsonObjectModel.getString("image1"));
                                             b.setImage2(jsonObjectModel.getString("image2"));
                                             b.setImage3(jsonObjectModel.getString("image3"));
                                             // Each problem has three local photo slots named from
                                             // problem id, order id and slot. For example, problem
                                             // 7 of order 3 uses "problem7v3v0" to "problem7v3v2"
                                             // under applicationSDDir.
                                             final String path= UtilStatic.applicationSDDir + "problem"+b.getId()+"v"+b.getOrder_id()+"v0";
                                             final String path1= UtilStatic.applicationSDDir + "problem"+b.getId()+"v"+b.getOrder_id()+"v1";
                                             final String path2= UtilStatic.applicationSDDir + "problem"+b.getId()+"v"+b.getOrder_id()+"v2";
                                             // A slot is downloaded only when the server gave an
                                             // image name. The local path is stored on the row
                                             // right away, while the file is written later when
                                             // the asynchronous ImageRequest returns.
                                             if(!"".equals(b.getImage1())) {
                                                 b.setImagepath1(path);
                                                 // A max width and height of 0 keeps the image
                                                 // unscaled; RGB_565 decodes with two bytes per
                                                 // pixel.
                                                 ImageRequest imageRequest = new ImageRequest(
                                                         ApiUtil.imageUrl+b.getImage1(),
                                                         new Response.Listener<Bitmap>() {
                                                             @Override
                                                             public void onResponse(Bitmap response) {
                                                                 Log.e("TAG2", path);
                                                                 saveBitmap(response,path);
                                                             }
                                                         }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                                     // Download errors are ignored; the row keeps its
                                                     // path whether or not the file arrives.
                                                     @Override
                                                     public void onErrorResponse(VolleyError error) {

                                                     }
                                                 });
                                                 MyVariable.sRequestQueue.add(imageRequest);
                                             }

                                             if(!"".equals(b.getImage2())) {
                                                 b.setImagepath2(path1);
                                                 ImageRequest imageRequest = new ImageRequest(
                                                         ApiUtil.imageUrl+b.getImage2(),
                                                         new Response.Listener<Bitmap>() {
                                                             @Override
                                                             public void onResponse(Bitmap response) {
                                                                 saveBitmap(response,path1);
                                                             }
                                                         }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                                     @Override
                                                     public void onErrorResponse(VolleyError error) {

                                                     }
                                                 });
                                                 MyVariable.sRequestQueue.add(imageRequest);
                                             }

                                             if(!"".equals(b.getImage3())) {
                                                 b.setImagepath3(path2);
                                                 ImageRequest imageRequest = new ImageRequest(
                                                         ApiUtil.imageUrl+b.getImage3(),
                                                         new Response.Listener<Bitmap>() {
                                                             @Override
                                                             public void onResponse(Bitmap response) {
                                                                 saveBitmap(response,path2);
                                                             }
                                                         }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                                     @Override
                                                     public void onErrorResponse(VolleyError error) {

                                                     }
                                                 });
                                                 MyVariable.sRequestQueue.add(imageRequest);
                                             }
                                             b.setIsdelete(jsonObjectModel.getInt("isdelete"));
                                             b.setUpdate_flag(0);
                                             // Same replace-by-id as the other tables, with
                                             // update_flag 0 marking the problem as matching the
                                             // server.
                                             pbd.delete(b.getId() + "");
                                             long re=pbd.add(b);
                                             xh++;
                                         }
                                         Log.e("tag","problemsuccess");
                                         // The dialog closes here, before the handler runs, so its
                                         // refresh work happens with no progress shown.
                                         dialog.dismiss();
                                         Log.e("tag","problemsuccess0.5");
                                         Log.e("tag","problemsuccess1");
                                         dbs = "success";
                                         status="计算完成";
                                         Log.e("tag","problemsuccess2");
                                         // UI work after the import (toast, cleanup, list reload,
                                         // new update check) is posted to the handler instead of
                                         // being done on this thread.
                                         Message msg1=new Message();
                                         msg1.what=1;
                                         handle.sendMessage(msg1);
                                         Log.e("tag","problemsuccess3");
                                     } else {
                                         handle.sendEmptyMessage(3);
                                     }
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                     handle.sendEmptyMessage(3);
                                 }
                             } catch (Exception e) {
                                 e.printStackTrace();
                                 handle.sendEmptyMessage(3);
                             }

                         }



                 }


    // 监听Handler消息
    private Handler handle = new Handler() {
        // Runs on the looper of the thread that created the fragment, and receives MyThread's
        // result codes.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success: cleanlocal removes the uploaded pending rows first, then the pending
                // (status2 0) list is reloaded and a fresh CheckUpdate updates listcu for the row
                // buttons.
                case 1:
                    Log.e("tagmsg","msg1");
                    Toast.makeText(getActivity(),"数据同步完成！",Toast.LENGTH_SHORT).show();
                    tv_all.setFocusable(true);
                    // Depends on fraorder_id from the sync that just finished: 0 clears every
                    // order's pending rows, an order id clears only that order's rows, and -1
                    // clears none.
                    cleanlocal();
                    localgetjoblist(0);
                    if(MyVariable.sUserBean!=null){
                        if((boolean)SPUtil.get("needget",false)){
                            //更新服务器
                            CheckUpdate("");
                            SPUtil.put("needget",false);
                        }else {
                            CheckUpdate(bantojson(0));
                        }
                    }


                    break;
                // Replaces the dialog text with the message's object.
                case 2:
                    dialog.setMessage(msg.obj.toString());
                    break;
                case 3:
                    // 同步失败：关闭进度框，可以再次同步
                    dialog.dismiss();
                    tv_all.setFocusable(true);
                    ToastUtil.showShort("请求结果出错");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the adapter on listJob the first time, and only notifies it on later calls. Each row
     * shows a title, the booking time, a details button and a sync button whose label comes from
     * listcu and the local pending rows.
     */
    public void showListView(){
        if(mSuperiorAdapter==null){
            mSuperiorAdapter = new MyAdapter<Ban>(mActivity,listJob,R.layout.adapter_yanfang) {
                // Called for each visible row; both click listeners are set again here because row
                // views are reused for other orders.
                @Override
                public void convert(int position, ViewHolder holder, Ban item) {

                    {
                        // With no building name, the service title is shown. Otherwise the address
                        // is assembled, e.g. name "A", block "3", room "201" gives "A3栋201室".
                        if (item.getBuilding_name().equals("")) {
                            holder.setText(R.id.tv_title, item.getService_title());
                        } else {
                            holder.setText(R.id.tv_title, item.getBuilding_name() + item.getBuilding_ban() + "栋" + item.getBuilding_number() + "室");
                        }
                    }
                    holder.setText(R.id.tv_service_title, "预约时间：" + item.getYuyuetime());
                    final TextView tv_update =holder.getChildView(R.id.tv_update);
                    tv_update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Syncs only this order: update records its id in fraorder_id and
                            // uploads just its order, problem and config data.
                            update(item.getId());
                        }
                    });

                    final TextView tv_cancel =holder.getChildView(R.id.tv_cancel);
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The order is identified to the details screen by its unid, not its
                            // numeric id.
                            Intent intent = new Intent(getActivity(), OrderDetialAct.class);
                            intent.putExtra("service_unid", item.getUnid()+"");
                            startActivity(intent);
                        }
                    });
                    PeizhiDao peizhiDao =new PeizhiDao(getActivity());
                    ProblemDao problemDao=new ProblemDao(getActivity());
                    // The label is chosen only when listcu has an entry with this row's id.
                    if(listcu.size()!=0){
                        for(int i=0;i<listcu.size();i++){
                            Ban ban=listcu.get(i);
                            if(ban.getId()==item.getId()){
                                List<Peizhi> listpeizhi;
                                List<Problem> listProblem;
                                // Server flag 0: the button is hidden unless this order has local
                                // configs with update_flag 1 or problems with flag 1, 2 or 3, in
                                // which case it reads "上传". Flag 1 reads "下载", changed to "更新"
                                // when such local rows exist. Flags 2 and 3 always show "上传" and
                                // "更新".
                                switch (ban.getUpdate_flag()){
                                    case 0:
                                        tv_update.setText("");
                                        tv_update.setVisibility(View.GONE);
                                        listpeizhi=peizhiDao.SearchBytwo("order_id",ban.getId()+"","update_flag","1");
                                        if(listpeizhi.size()!=0){
                                            Log.e("tag","本地存在新的可上传的peizhi");
                                            tv_update.setText("上传");
                                            tv_update.setVisibility(View.VISIBLE);
                                        }
                                        listProblem=problemDao.SearchBytwo("order_id",ban.getId()+"","update_flag","1");
                                        if(listProblem.size()!=0){
                                            tv_update.setText("上传");
                                            tv_update.setVisibility(View.VISIBLE);
                                        }
                                        listProblem=problemDao.SearchBytwo("order_id",ban.getId()+"","update_flag","2");
                                        if(listProblem.size()!=0){
                                            tv_update.setText("上传");
                                            tv_update.setVisibility(View.VISIBLE);
                                        }
                                        listProblem=problemDao.SearchBytwo("order_id",ban.getId()+"","update_flag","3");
                                        if(listProblem.size()!=0){
                                            tv_update.setText("上传");
                                            tv_update.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    case 1:
                                        tv_update.setText("下载");
                                        tv_update.setVisibility(View.VISIBLE);
                                        listpeizhi=peizhiDao.SearchBytwo("order_id",ban.getId()+"","update_flag","1");
                                        if(listpeizhi.size()!=0){
                                            Log.e("tag","本地存在新的可上传的peizhi");
                                            tv_update.setText("更新");
                                            tv_update.setVisibility(View.VISIBLE);
                                        }
                                        listProblem=problemDao.SearchBytwo("order_id",ban.getId()+"","update_flag","1");
                                        if(listProblem.size()!=0){
                                            tv_update.setText("更新");
                                            tv_update.setVisibility(View.VISIBLE);
                                        }
                                        listProblem=problemDao.SearchBytwo("order_id",ban.getId()+"","update_flag","2");
                                        if(listProblem.size()!=0){
                                            tv_update.setText("更新");
                                            tv_update.setVisibility(View.VISIBLE);
                                        }
                                        listProblem=problemDao.SearchBytwo("order_id",ban.getId()+"","update_flag","3");
                                        if(listProblem.size()!=0){
                                            tv_update.setText("更新");
                                            tv_update.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    case 2:
                                        tv_update.setText("上传");
                                        tv_update.setVisibility(View.VISIBLE);
                                        break;
                                    case 3:
                                        tv_update.setText("更新");
                                        tv_update.setVisibility(View.VISIBLE);
                                        break;
                                }
                            }
                        }
                    }

                }
            };
            mSuperiorListView.setAdapter(mSuperiorAdapter);
        }else {
            mSuperiorAdapter.notifyData(listJob);
        }
    }

    /**
     * Summarises local orders for the server. With 0, every order is listed; otherwise only the
     * given id. Each entry carries id and update_time, and building details only for orders whose
     * update_flag is 2.
     */
    private String bantojson(int order_id){
        BanDao bd=new BanDao(getActivity());
        List<Ban> lb;
        if(order_id==0){
            lb=bd.listAll();
        }else{
            lb=bd.SearchBy("id",order_id);
        }
        List<BanLite> lbb=new ArrayList<>();
        for(int i=0;i<lb.size();i++){
            BanLite bl=new BanLite();
            Ban b=lb.get(i);
            bl.setId(b.getId());
            bl.setUpdate_time(b.getUpdate_time());
            // Only orders with local flag 2 send their building fields; the others send just id
            // and update time.
            if(b.getUpdate_flag()==2){
                bl.setBuilding_area(b.getBuilding_area());
                bl.setBuilding_ban(b.getBuilding_ban());
                bl.setBuilding_down(b.getBuilding_down()+"");
                bl.setBuilding_up(b.getBuilding_up()+"");
                bl.setBuilding_fabric(b.getBuilding_fabric());
                bl.setBuilding_height(b.getBuilding_height());
                bl.setBuilding_hetong(b.getBuilding_hetong());
                bl.setBuilding_insidearea(b.getBuilding_insidearea());
                bl.setBuilding_name(b.getBuilding_name());
                bl.setBuilding_number(b.getBuilding_number());
                bl.setBuilding_address(b.getBuilding_address());
            }
            // Keeps non-deleted, service-type-1 orders of the current inspector. The user is
            // dereferenced for every row, so a logged-in user is required; with no matching rows
            // the result is "[]".
            if(b.getIsdelete()==0&&(b.getInspector_id()+"").equals(MyVariable.sUserBean.getId()+"")&&b.getService_type()==1){
                lbb.add(bl);
            }
        }
        GsonBuilder gb=new GsonBuilder();
        String banjson =gb.setPrettyPrinting().create().toJson(lbb);

        return banjson;
    }

    /**
     * Gathers all problems with update_flag 1, 2 or 3, then keeps those of the given order (or all
     * of them when order_id is 0). Photos are attached as Base64 except for flag-3 rows.
     */
    private String problemtojson(int order_id){
        ProblemDao pd =new ProblemDao(getActivity());
        List<Problem> listpro=pd.SearchBy("update_flag","1");
        listpro.addAll(pd.SearchBy("update_flag","2"));
        listpro.addAll(pd.SearchBy("update_flag","3"));
        List<ProblemLite> listprolite =new ArrayList<>();

        for(int i=0;i<listpro.size();i++){
            ProblemLite pLite=new ProblemLite();
            Problem pb=listpro.get(i);
            pLite.setId(pb.getId());
            pLite.setUpdate_flag(pb.getUpdate_flag());
            pLite.setOrder_id(pb.getOrder_id());
            pLite.setCoefficient(pb.getCoefficient());
            pLite.setDescribe(pb.getDescribe());
            pLite.setPart_name(pb.getPart_name());
            pLite.setPosition(pb.getPosition());
            pLite.setType(pb.getType());
            // Flag-3 problems are sent without photos; the others attach each slot whose path is
            // set and is not the "drawable/camre" placeholder.
            if(pb.getUpdate_flag()!=3){
                if(pb.getImagepath1()!=null&&!pb.getImagepath1().contains("drawable/camre")){
                    pLite.setImage1(UtilMethord.path2Base64intper(pb.getImagepath1(),40));
                }
                if(pb.getImagepath2()!=null&&!pb.getImagepath2().contains("drawable/camre")){
                    pLite.setImage2(UtilMethord.path2Base64intper(pb.getImagepath2(),35));
                }
                if(pb.getImagepath3()!=null&&!pb.getImagepath3().contains("drawable/camre")){
                    pLite.setImage3(UtilMethord.path2Base64intper(pb.getImagepath3(),30));
                }
            }

            // Filter example: order_id 5 keeps only problems whose order id is 5; order_id 0 keeps
            // every collected problem.
            if((pLite.getOrder_id()+"").equals(order_id+"")){
                listprolite.add(pLite);
            }else if(order_id==0){
                listprolite.add(pLite);
            }
        }
        GsonBuilder gb=new GsonBuilder();
        String problemjson =gb.setPrettyPrinting().create().toJson(listprolite);
        Log.e("tagjson",problemjson);
        return problemjson;
    }

    //监理页也用它上传新部位
    static String peizhitojson(Context context, int order_id){
        // Static and given a Context so callers without this fragment can use it. Only configs
        // with update_flag 1 are sent, and part_node is included only for part_type 3.
        PeizhiDao pd =new PeizhiDao(context);
        List<Peizhi> listpei=pd.SearchBy("update_flag","1");
        List<PeizhiLite> listpeilite =new ArrayList<>();
        for(int i=0;i<listpei.size();i++){
            PeizhiLite pLite=new PeizhiLite();
            Peizhi pb=listpei.get(i);
            pLite.setPart_name(pb.getPart_name());
            pLite.setPart_type(pb.getPart_type());
            pLite.setOrder_id(pb.getOrder_id());
            if(pLite.getPart_type()==3){
                pLite.setPart_node(pb.getPart_node());
            }
            // Configs with order id 0 are always dropped, even when all orders are requested.
            if(pLite.getOrder_id()!=0){
                if((pLite.getOrder_id()+"").equals(order_id+"")){
                    listpeilite.add(pLite);
                }else if(order_id==0){
                    listpeilite.add(pLite);
                }
            }
        }
        GsonBuilder gb=new GsonBuilder();
        String peizhijson =gb.setPrettyPrinting().create().toJson(listpeilite);
        Log.e("tagjson",peizhijson);
        return peizhijson;
    }

    /**
     * Stores the order id in fraorder_id so that, after the sync, cleanlocal deletes only this
     * order's uploaded rows, or all of them for 0. The three JSON strings are built on the calling
     * thread before the request is queued.
     */
    private void update(int order_id){
        fraorder_id=order_id;
        String peizhijson=peizhitojson(getActivity(),order_id);
        String banjson=bantojson(order_id);
        String problemjson=problemtojson(order_id);
        Log.e("tag",banjson+"\n"+problemjson);
        if(dialog!=null){
            dialog.show();
        }
        // A single order is sent with type 1 and a full sync with type 0.
        if(order_id!=0){
            GetDBDate(banjson,problemjson,peizhijson,1);
        }else {
            GetDBDate(banjson,problemjson,peizhijson,0);
        }

    }
    /**
     * 更新动画
     */

    private void resumeani(){
            // Restores the cursor under the second tab when that tab was selected. Example: screen
            // width 1080 and cursor width 100 give offset (540-100)/2 = 220, so one = 2*220+100 =
            // 540 and the cursor moves from 220 to 540.
            int one = offset * 2 +bmpW;// 页卡1 -> 页卡2 偏移量
            int two = one * 2;// 页卡1 -> 页卡3 偏移量
            Animation anim = null;
            boolean ifanimation=false;
            switch (currIndex) {
                case 1:
                    anim = new TranslateAnimation(offset, one, 0, 0);
                    ifanimation=true;
                    break;
                default:
                    break;
            }
        // Fill-after keeps the cursor at the end position; without it the image would jump back to
        // its layout position.
        if(ifanimation){
            anim.setFillAfter(true);// True:图片停在动画结束位置
            anim.setDuration(300);
            ivCursor.startAnimation(anim);
        }
    }

    /**
     * Three click targets: tv_all starts a full sync, and tv_dai and tv_com switch the list
     * between status2 0 and status2 1, animating the cursor from where currIndex says it currently
     * is.
     */
    @Override
    public void onClick(View view) {
        /**
         * 点击动画
         */

        int one = offset * 2 +bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        Animation anim = null;
        boolean ifanimation=false;

        switch (view.getId()) {
            case R.id.tv_all:
                // Shows progress and disables tv_all before update(0), which uploads every order's
                // pending data and re-downloads all of them.
                dialog.show();
                tv_all.setFocusable(false);
                update(0);
                break;
            case R.id.tv_dai:
                // Going back to the first tab animates from the current tab's position to 0.
                if (currIndex == 1) {
                    anim = new TranslateAnimation(one, 0, 0, 0);
                    ifanimation=true;
                } else if (currIndex == 2) {
                    anim = new TranslateAnimation(two, 0, 0, 0);
                    ifanimation=true;
                }
                currIndex =0;
                tv_dai.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlue));
                tv_com.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGray1));
                // Reloads the list from the local database only; switching tabs makes no server
                // request.
                localgetjoblist(0);
                break;
            case R.id.tv_com:
                // From the first tab the cursor slides from offset to one, the start of the second
                // half of the screen.
                if (currIndex == 0) {
                    anim = new TranslateAnimation(offset, one, 0, 0);
                    ifanimation=true;
                } else if (currIndex == 2) {
                    anim = new TranslateAnimation(two, one, 0, 0);
                    ifanimation=true;
                }
                currIndex = 1;
                tv_dai.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGray1));
                tv_com.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlue));
                // The second tab shows orders with status2 1.
                localgetjoblist(1);
                break;
                default:
                break;

        }
        // Only the tabs set an animation; tv_all leaves the cursor where it is.
        if(ifanimation){
            anim.setFillAfter(true);// True:图片停在动画结束位置
            anim.setDuration(300);
            ivCursor.startAnimation(anim);
        }



    }

    private void InitImageView() {

        // The cursor width is read by decoding the drawable itself.
        bmpW = BitmapFactory.decodeResource(getResources(),
                R.drawable.cursor).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the cursor within one of two equal tab halves. For a 1080 px screen and a 100 px
        // cursor, offset = (540-100)/2 = 220.
        offset = (screenW / 2 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        ivCursor.setImageMatrix(matrix);// 设置动画初始位置
    }

    private void cleanlocal(){
        // Only problems with update_flag 1 are removed here; those with flag 2 or 3 stay.
        ProblemDao pbd =new ProblemDao(getActivity());
        List<Problem> listproblems =pbd.SearchBy("update_flag","1");
        for(int i=0;i<listproblems.size();i++){
            Problem pb=listproblems.get(i);
            // fraorder_id 0 deletes every flag-1 problem, an order id deletes only that order's,
            // and -1 (a download-only sync) deletes none unless a row's order id is -1.
            if(fraorder_id==0||fraorder_id==pb.getOrder_id()){
                pbd.delete("" + pb.getId());
            }

        }

        // Configs with update_flag 1 follow the same scope rule as problems.
        PeizhiDao pzd=new PeizhiDao(getActivity());
        List<Peizhi> listpeizhi =pzd.SearchBy("update_flag","1");
        for(int i=0;i<listpeizhi.size();i++){
            Peizhi pb=listpeizhi.get(i);
            if(fraorder_id==0){
                pzd.delete("" + pb.getId());
            } else{
                if(fraorder_id==pb.getOrder_id()){
                    pzd.delete("" + pb.getId());
                }
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, first deleting any existing file at that path.
     * If the parent directory is missing, FileOutputStream throws FileNotFoundException, which is
     * only logged.
     */
    public static void saveBitmap(Bitmap bitmap,String picUri) {
        File f = new File(picUri);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is flushed and closed in finally, even when compress fails partway.
            if(out != null){
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Full-screen popup opened by CheckUpdate. Confirming with code 1 runs a download-only sync
     * (fraorder_id -1, empty uploads); confirming with code 2 runs update(0), uploading everything
     * first. Cancel only closes the popup in both cases.
     */
    private void showPopSelect(final int code) {
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.update_select_sort_pop, null, false);// 下拉view
        ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutparams);
        final PopupWindow window = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(view);
        // Focusable so the popup receives key events such as back while it is shown.
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        // Anchored at the bottom, but both sizes are MATCH_PARENT, so it covers the whole window.
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (code){
                    case 1:
                        if(dialog!=null){
                            dialog.show();
                        }
                        // -1 keeps cleanlocal from deleting any pending rows after this
                        // download-only sync.
                        fraorder_id=-1;
                        GetDBDate("","","",0);
                        break;
                    case 2:
                        update(0);
                        break;
                    default:
                        break;
                }


                // The popup closes right after the chosen sync is started, whatever the code was.
                window.dismiss();
            }
        });

        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });


    }
}
