/*
 * Lists the undeleted Problem rows of one order and lets the user narrow them with three popup
 * filters: review status, part and position. initData takes the order id from the launching
 * intent, and initEvent wires the clicks, records the order's decoration class in SPUtil, collects
 * the configured parts for the part filter and builds the adapter through showListView. Each
 * filter choice, and each onResume, calls updatelist, which queries ProblemDao again and refills
 * listJob in place. All three filters share one PopupWindow field, so a tap on any filter bar
 * first closes whatever popup is open.
 */
package com.valsavik.steven.houseinspector.activity.yanfang;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.adapter.AdapterString;
import com.valsavik.steven.houseinspector.adapter.MyAdapter;
import com.valsavik.steven.houseinspector.adapter.ViewHolder;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.Ban;
import com.valsavik.steven.houseinspector.bean.Peizhi;
import com.valsavik.steven.houseinspector.bean.Problem;
import com.valsavik.steven.houseinspector.db.BanDao;
import com.valsavik.steven.houseinspector.db.PeizhiDao;
import com.valsavik.steven.houseinspector.db.ProblemDao;
import com.valsavik.steven.houseinspector.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomQuestionlistAct extends BaseActivity {

    /**
     * Created once by showListView; every later refresh goes through notifyData with the same
     * listJob.
     */
    private MyAdapter<Problem> mSuperiorAdapter;
    private ListView mSuperiorListView;
    /**
     * Backing list of the adapter; updatelist clears and refills this same object instead of
     * replacing it, so the adapter and the item-click handler always see the rows currently shown.
     */
    private List<Problem> listJob = new ArrayList<>();

    private LinearLayout ll_left;
    private LinearLayout ll_middle;
    private LinearLayout ll_right;
    private ProblemDao problemDao;

    /**
     * 0 means every status. 1 ("待审核") queries status 0 and 2 ("已通过") status 3, as
     * ActQuestionDetail names them.
     */
    private int bs_status = 0;
    /**
     * Part name compared exactly with Problem.getPart_name, or "全部" for no part filter; set from
     * the part popup.
     */
    private String bs_part = "全部";
    /**
     * Position compared exactly with Problem.getPosition, or "全部" for no filter; the position
     * popup offers only "土建" and "遮阳" besides "全部".
     */
    private String bs_position = "全部";
    private PeizhiDao peizhiDao;
    /**
     * Config rows offered as choices in the part filter; filled once in initEvent.
     */
    private List<Peizhi> peizhiList = new ArrayList<>();
    /**
     * Selects which configured parts are offered; read from SPUtil "part_type" with a default of
     * 1, and the value 3 also limits the parts to this order's service node.
     */
    private int part_type = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_room_questionlist;
    }

    private TextView tv_add_question;
    private TextView tv_info;



    public void finish(View view) {
        finish();
    }
    private TextView tv_position;
    private TextView tv_part;
    private TextView tv_status;
    @Override
    protected void onResume() {
        super.onResume();
        // updatelist calls notifyData on mSuperiorAdapter, which showListView creates at the end
        // of initEvent, so this depends on initEvent having run before the first resume.
        updatelist();
    }



    @Override
    public void initView() {
        tv_add_question = byId(R.id.tv_add_question);
        mSuperiorListView = byId(R.id.listview_fragment_superior);
        tv_info = byId(R.id.tv_info);

        ll_left = byId(R.id.ll_left);
        ll_middle = byId(R.id.ll_middle);
        ll_right = byId(R.id.ll_right);
        tv_position = byId(R.id.tv_position);
        tv_part = byId(R.id.tv_part);
        tv_status = byId(R.id.tv_status);



    }

    @Override
    public void initData() {
        //order_id表示在表中的id，用id确认唯一这条记录
        order_id = getIntent().getIntExtra("id",0);
        problemDao = new ProblemDao(this);
        part_type = (int)SPUtil.get("part_type", 1);
    }

    @Override
    public void initEvent() {

        ll_left.setOnClickListener(mOnclickListen);

        ll_middle.setOnClickListener(mOnclickListen);
        ll_right.setOnClickListener(mOnclickListen);
        // Index i reads listJob directly; this matches the tapped row because the adapter shows
        // that same list.
        mSuperiorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(RoomQuestionlistAct.this, ActQuestionDetail.class);
                intent.putExtra("id", listJob.get(i).getId());
                startActivity(intent);
            }
        });

        Log.e("tag", "size:" + problemDao.listAll().size() + "order_id:" + order_id);


        tv_add_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are passed to AddQuestionAct.
                Intent intent = new Intent(RoomQuestionlistAct.this,AddQuestionAct.class);
                startActivity(intent);
            }
        });
        //确定是精装还是粗坯
        //用id来检索这条数据，获得分类type
        BanDao banDao1 = new BanDao(this);
        // Stores "1" in SPUtil "class" when this order's house_decoration is "精装" and "0" for any
        // other value; the same query runs twice, once for the null check and once for the data.
        if(!(banDao1.SearchBy("id", order_id) ==null)){

            List<Ban> listBan = banDao1.SearchBy("id",order_id);
            Ban ban1 = listBan.get(0);
            if(ban1.getHouse_decoration().equals("精装")){
                SPUtil.put("class","1");
            }else {
                SPUtil.put("class","0");
            }
        }

        // First fill of listJob, with only the isdelete check; the updatelist call from onResume
        // later rebuilds it with all filters applied.
        List<Problem> listJobori = problemDao.SearchBy("order_id",""+order_id);
        for (int i = 0;i< listJobori.size();i++){
            Problem pb = listJobori.get(i);
            if(pb.getIsdelete()==0) {
                listJob.add(pb);
            }

        }


        //从配置表取数据，拿到所有的部位
        peizhiDao = new PeizhiDao(this);
        // Only config rows stored under order_id "0" are read, and a row is kept when its
        // part_type equals this screen's part_type and its isdelete is 0.
        List<Peizhi> pzlist = peizhiDao.SearchBy("order_id","0");
        for (int i = 0; i< pzlist.size();i++){
            Peizhi peizhi = pzlist.get(i);
            if(peizhi.getPart_type()==part_type && peizhi.getIsdelete()==0){
                // For part_type 3 the part must also match the order's service node: a row with
                // part_node X is kept only when this order's Ban has service_node X. The Ban is
                // looked up again for each candidate row.
                if(part_type==3){
                    BanDao banDao = new BanDao(this);
                    Ban ban = (Ban) banDao.SearchBy("id",order_id).get(0);
                    if(peizhi.getPart_node().equals(ban.getService_node())){
                        peizhiList.add(peizhi);
                    }
                }else {
                    peizhiList.add(peizhi);
                }
            }


        }




        showListView();

        tv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BaseInfoAct takes its record id from SPUtil "order_id", not from this intent, so
                // it edits whichever order that key names.
                Intent intent = new Intent(RoomQuestionlistAct.this,BaseInfoAct.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The first call builds the adapter over listJob with adapter_problem rows; later calls only
     * pass listJob back through notifyData.
     */
    public void showListView() {
        if (mSuperiorAdapter == null) {
            mSuperiorAdapter = new MyAdapter<Problem>(RoomQuestionlistAct.this, listJob, R.layout.adapter_problem) {
                @Override
                public void convert(int position, ViewHolder holder, Problem model) {
                    ImageView iv_img = holder.getChildView(R.id.iv_img);
                    holder.setText(R.id.tv_part, model.getPart_name());
                    holder.setText(R.id.tv_describe, model.getDescribe());
                    // The status picks the dot colour (0 yellow, 1 red, 2 green, 3 blue); for any
                    // other status this call sets no image.
                    switch (model.getStatus()) {
                        case 0:
                            iv_img.setImageResource(R.drawable.yellow3x);
                            break;
                        case 1:
                            iv_img.setImageResource(R.drawable.red3x);
                            break;
                        case 2:
                            iv_img.setImageResource(R.drawable.green3x);
                            break;
                        case 3:
                            iv_img.setImageResource(R.drawable.blue3x);
                            break;
                    }
                }

            };
            mSuperiorListView.setAdapter(mSuperiorAdapter);
        } else {
            mSuperiorAdapter.notifyData(listJob);
        }
    }
//每次选择筛选器，都要执行更新操作，刷新listview
    private void updatelist(){
        // Status is filtered in the query, while part, position and isdelete are checked here in
        // memory, and a row is kept only when all three pass. For example, status index 2, part
        // "全部" and position "遮阳" query status 3 and then keep the undeleted rows whose position is
        // "遮阳".
        List<Problem> proList;
        listJob.clear();

        if (bs_status!=0){
            proList = problemDao.SearchBytwo("order_id",""+order_id,"status",""+ (bs_status==2 ? 3 : 0));
        }else {
            proList = problemDao.SearchBy("order_id",""+order_id);
        }
        Log.e("taglistsize",""+proList.size());
        for (int i = 0;i<proList.size();i++){
            Problem pro = proList.get(i);
            //判断筛选器的每一个条件参数是否对应到每一条数据，如果对应上，添加到数组里，按条件筛选出列表数据
            boolean ifadd = false;
            boolean ifadd2 = false;
            if(bs_part.equals("全部")){
                ifadd = true;
            }else {
                if(pro.getPart_name().equals(bs_part)){
                    ifadd = true;
                }else {
                    ifadd = false;
                }

            }

            if(bs_position.equals("全部")){
                ifadd2 = true;
            }else {
                if(pro.getPosition().equals(bs_position)){
                    ifadd2 = true;
                }else {
                    ifadd2 = false;
                }

            }
            if(pro.getIsdelete()==0 && ifadd && ifadd2) {
                listJob.add(pro);

            }

        }
        // Refreshes through the adapter that showListView created; notifyData is given the same
        // list the adapter already holds.
        mSuperiorAdapter.notifyData(listJob);





    }
//筛选器——状态

    private void initWindowListQuestion(Context context, View parent, int position) {
        //展示的view
        View viewListQuestion = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_list_question, null, false);
        ListView listView = viewListQuestion.findViewById(R.id.lv_view_list_question);
        List<String> eqlist = new ArrayList<>();
        eqlist.add("全部");
        eqlist.add("待审核");
        eqlist.add("已通过");
        AdapterString adapterQuestion = new AdapterString(this, eqlist);
        listView.setAdapter(adapterQuestion);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                Log.e("tag", "onitemclick" + index);

                // The list index itself is stored: 0 means all statuses, and updatelist maps 1 and
                // 2 to status values.
                bs_status = index;
                updatelist();
                // Clearing the field after dismiss makes the next tap on a filter bar build a new
                // popup instead of toggling this one.
                winListQuestion.dismiss();
                winListQuestion = null;
                tv_status.setText(eqlist.get(index));
            }
        });
        // A focusable popup (last argument true) shown below the tapped filter bar and kept in the
        // shared winListQuestion field.
        winListQuestion = new PopupWindow(viewListQuestion, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        winListQuestion.showAsDropDown(parent, 0, 0);
        viewListQuestion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the popup's content closes it and clears the field; returning false
                // leaves the event unconsumed.
                if (winListQuestion != null && winListQuestion.isShowing()) {
                    winListQuestion.dismiss();
                    winListQuestion = null;
                }
                return false;
            }
        });
    }







    private void initWindowListposition(Context context, View parent, int position) {
        //展示的view
        View viewListQuestion = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_list_question, null, false);
        ListView listView = viewListQuestion.findViewById(R.id.lv_view_list_question);
        List<String> eqlist = new ArrayList<>();
        eqlist.add("全部");
        eqlist.add("土建");
        eqlist.add("遮阳");
        AdapterString adapterQuestion = new AdapterString(this, eqlist);
        listView.setAdapter(adapterQuestion);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                Log.e("tag", "onitemclick" + index);

                // Unlike the status filter, this stores the chosen text itself, which updatelist
                // compares with Problem.getPosition.
                bs_position = eqlist.get(index);
                updatelist();
                winListQuestion.dismiss();
                winListQuestion = null;
                tv_position.setText(eqlist.get(index));
            }
        });
        winListQuestion = new PopupWindow(viewListQuestion, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        winListQuestion.showAsDropDown(parent, 0, 0);
        viewListQuestion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (winListQuestion != null && winListQuestion.isShowing()) {
                    winListQuestion.dismiss();
                    winListQuestion = null;
                }
                return false;
            }
        });
    }
//筛选器——部位
    private void initWindowListpart(Context context, View parent, int position) {
        //展示的view
        View viewListQuestion = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_list_question, null, false);
        ListView listView = viewListQuestion.findViewById(R.id.lv_view_list_question);
        List<String> eqlist = new ArrayList<>();
        eqlist.add("全部");
        // The choices are "全部" followed by each peizhiList part name in list order; a repeated
        // name appears twice and selects the same filter either time.
        for (int i =0;i< peizhiList.size();i++){
            eqlist.add(peizhiList.get(i).getPart_name());
        }

        AdapterString adapterQuestion = new AdapterString(this, eqlist);
        listView.setAdapter(adapterQuestion);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                Log.e("tag", "onitemclick" + index);
                // Index 0 gives "全部", which updatelist treats as no part filter.
                bs_part = eqlist.get(index);
                updatelist();

                winListQuestion.dismiss();
                winListQuestion = null;
                tv_part.setText(eqlist.get(index));

            }
        });
        winListQuestion = new PopupWindow(viewListQuestion, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        winListQuestion.showAsDropDown(parent, 0, 0);
        viewListQuestion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (winListQuestion != null && winListQuestion.isShowing()) {
                    winListQuestion.dismiss();
                    winListQuestion = null;
                }
                return false;
            }
        });
    }



    /**
     * Sends each filter bar to its popup toggle: ll_left to status, ll_middle to part and ll_right
     * to position.
     */
    private View.OnClickListener mOnclickListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_left:
                    getWindowListQuestion(RoomQuestionlistAct.this, view, 0);
                    break;
                case R.id.ll_middle:
                    getWindowListpart(RoomQuestionlistAct.this, view, 0);
                    break;
                case R.id.ll_right:
                    getWindowListposition(RoomQuestionlistAct.this, view, 0);
                    break;
            }
        }
    };



    /**
     * Toggles the shared popup. If any filter's popup is showing, the tap only closes it; if the
     * field is set but nothing is showing, it is cleared and the status list is built; if the
     * field is null, the list is built directly. So tapping a filter bar while another filter's
     * popup is open only closes that popup, and a second tap opens the new list.
     */
    private void getWindowListQuestion(Context context, View parent, int position) {
        if (winListQuestion != null) {
            if (winListQuestion.isShowing()) {
                winListQuestion.dismiss();
            } else {
                winListQuestion = null;
                initWindowListQuestion(context, parent, position);
            }
        } else {
            initWindowListQuestion(context, parent, position);
        }
    }
    /**
     * Same toggle as getWindowListQuestion, but it builds the part list.
     */
    private void getWindowListpart(Context context, View parent, int position) {
        if (winListQuestion != null) {
            if (winListQuestion.isShowing()) {
                winListQuestion.dismiss();
            } else {
                winListQuestion = null;
                initWindowListpart(context, parent, position);
            }
        } else {
            initWindowListpart(context, parent, position);
        }
    }
    /**
     * Same toggle as getWindowListQuestion, but it builds the position list.
     */
    private void getWindowListposition(Context context, View parent, int position) {
        if (winListQuestion != null) {
            if (winListQuestion.isShowing()) {
                winListQuestion.dismiss();
            } else {
                winListQuestion = null;
                initWindowListposition(context, parent, position);
            }
        } else {
            initWindowListposition(context, parent, position);
        }
    }
    /**
     * The single popup shared by all three filters; it is set to null when an item is chosen or
     * its content is touched.
     */
    private PopupWindow winListQuestion;
    /**
     * Ban row id of the order shown, from the intent extra "id" (0 if the extra is absent); it is
     * the order_id key in Problem queries and the id in Ban lookups.
     */
    private int order_id;
    public static Problem problem;



}
