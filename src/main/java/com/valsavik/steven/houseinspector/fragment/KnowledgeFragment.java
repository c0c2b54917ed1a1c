/*
 * Shows a paged, pull-to-refresh list of knowledge entries fetched from a server, and calls
 * RenZhengList for a logged-in user, which may open ApplyInAct. The first load, reload and header
 * refresh ask for page 1 with mKnowledgeDataState 0, which replaces the list. A footer pull raises
 * mPage and sets state 1, which appends, and a failed append steps mPage back. Each reply's data
 * array becomes KnowledgeBean objects in mKnowledgeList, which showKnowledgeListView binds to a
 * lazily created adapter. A wantexit flag in SPUtil decides whether to finish the activity on
 * resume or to send a logged-out user to login.
 */
package com.valsavik.steven.houseinspector.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.activity.knowledge.KnowledgeDetailActivity;
import com.valsavik.steven.houseinspector.activity.user.ApplyInAct;
import com.valsavik.steven.houseinspector.activity.user.UserLoginActivity;
import com.valsavik.steven.houseinspector.adapter.MyAdapter;
import com.valsavik.steven.houseinspector.adapter.ViewHolder;
import com.valsavik.steven.houseinspector.base.BaseFragment;
import com.valsavik.steven.houseinspector.bean.KnowledgeBean;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.SPUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;
import com.valsavik.steven.houseinspector.widget.MyPullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * byId, mActivity and the getInflateViewId, initView, initData and initEvent hooks overridden here
 * come from BaseFragment.
 */
public class KnowledgeFragment extends BaseFragment {
    private TextView mTopBarTitleTv;
    private MyPullLayout mMyPullLayout;
    private ListView mKnowledgeListView;
    private LinearLayout mLoadingLinearLayout;
    private LinearLayout mReloadLinearLayout;
    private TextView mReloadTextView;
    private List<KnowledgeBean> mKnowledgeList = new ArrayList<>();
    private MyAdapter<KnowledgeBean> mKnowledgeAdapter;
    /**
     * 0 means the next reply replaces mKnowledgeList and 1 means it is appended; it is set before
     * each getKnowledgeData call and read when the reply arrives.
     */
    private int mKnowledgeDataState = 0;
    /**
     * Page number sent with each request; it starts at 1 and is stepped back when an append fails,
     * e.g. a footer pull from 2 sends 3, and an error returns it to 2.
     */
    private int mPage = 1;
    private String TAG = "KnowledgeFragment";
    @Override
    protected int getInflateViewId()
    {
        return R.layout.fragment_knowledge;
    }

    /**
     * Finds the views that initData, initEvent and the request callbacks use, so it must run
     * before them.
     */
    @Override
    public void initView()
    {
        // On API 23 and up, the layout is drawn under a transparent status bar with dark status
        // bar icons; the MIUI helper below is called on every version.
        if (Build.VERSION.SDK_INT>=23) {
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        CommonUtil.MIUISetStatusBarLightMode(getActivity().getWindow(), true);

        mTopBarTitleTv = byId(R.id.tv_layout_main_top_bar_title);
        mTopBarTitleTv.setText(this.getResources().getString(R.string.knowledge));

        mMyPullLayout = byId(R.id.mpl_fragment_knowledge);
        mKnowledgeListView = byId(R.id.listview_fragment_knowledge);
        mLoadingLinearLayout = byId(R.id.ll_layout_loading);
        mReloadLinearLayout = byId(R.id.ll_layout_reload);
        mReloadTextView = byId(R.id.tv_layout_reload);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When wantexit is stored as 1, it is reset to 0 before the hosting activity is finished,
        // so the exit happens only once.
        if(SPUtil.get("wantexit",0)==Integer.valueOf(1)){
            Log.e("tag","wantexit1");
            SPUtil.put("wantexit",0);
            getActivity().finish();
        }
    }

    @Override
    public void initData()
    {
        // Shows the loading layout and hides the reload one before the first request; the reply
        // handlers hide or swap them.
        mLoadingLinearLayout.setVisibility(View.VISIBLE);
        mReloadLinearLayout.setVisibility(View.GONE);
        getKnowledgeData();
    }
    @Override
    public void initEvent()
    {
        // RenZhengList reads sUserBean's id directly, so it is started only when a user is
        // present.
        if(MyVariable.sUserBean!=null){
        RenZhengList();
        }
        // Reload, like the header pull below, starts over at page 1 in replace mode.
        mReloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //刷新数据
                mPage = 1;
                mKnowledgeDataState = 0;
                getKnowledgeData();
            }
        });
        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout pullLayout) {
                mPage = 1;
                mKnowledgeDataState = 0;
                getKnowledgeData();
            }
        });

        // A footer pull asks for the next page in append mode; mPage is raised before sending, so
        // getParams sends the new value.
        mMyPullLayout.setOnFooterLoadListener(new MyPullLayout.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(MyPullLayout pullLayout) {
                mPage++;
                mKnowledgeDataState = 1;
                getKnowledgeData();
            }
        });

        // With wantexit at 0 and no user logged in, the login screen opens over this fragment; a
        // stored 1 skips this step.
        if (SPUtil.get("wantexit",0) == Integer.valueOf(0) && MyVariable.sUserBean==null) {
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        }
    }

    /**
     * POSTs the current page, plus the user id when logged in. The reply is handled using whatever
     * mKnowledgeDataState and mPage hold when it arrives.
     */
    public void getKnowledgeData() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://app.example/index.php?g=App&m=Servicev1&a=GetstoryList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag",s);

                // Both pull indicators are finished on every reply, whichever one started the
                // request.
                DialogUtil.hideProgressDialog();
                mMyPullLayout.onHeaderRefreshFinish();
                mMyPullLayout.onFooterLoadFinish();
                try {
                    JSONObject res = new JSONObject(s);
                    int code = res.getInt("code");
                    if (code == 0) {
                        // In replace mode the list is cleared before adding, so page 1 after a
                        // refresh does not stack on the old rows.
                        if (mKnowledgeDataState == 0) {
                            mKnowledgeList.clear();
                        }
                        JSONArray knowledgeDataArray = res.getJSONArray("data");
                        // Each element is mapped key by key; a missing key throws JSONException,
                        // which stops the loop and leaves the rows added so far in the list.
                        for (int i = 0; i < knowledgeDataArray.length(); i++) {
                            JSONObject knowledgeData = knowledgeDataArray.getJSONObject(i);
                            KnowledgeBean knowledgeBean = new KnowledgeBean();
                            // story_id is read as a long and later passed as the knowledgeId extra
                            // when the row is tapped.
                            knowledgeBean.setId(knowledgeData.getLong("story_id"));
                            knowledgeBean.setTitle(knowledgeData.getString("story_title"));
                            knowledgeBean.setImgUrl(knowledgeData.getString("story_image"));
                            knowledgeBean.setAbstracts(knowledgeData.getString("story_abstract"));
                            knowledgeBean.setCommentNum(knowledgeData.getInt("comments"));
                            knowledgeBean.setLikeNum(knowledgeData.getInt("zans"));
                            knowledgeBean.setCollectNum(knowledgeData.getInt("collects"));
                            knowledgeBean.setIsLiked(knowledgeData.getInt("zan"));
                            knowledgeBean.setIsCollected(knowledgeData.getInt("collect"));
                            knowledgeBean.setVisitNum(knowledgeData.getInt("story_browse"));
                            knowledgeBean.setCreateTime(knowledgeData.getString("create_time"));

                            mKnowledgeList.add(knowledgeBean);
                        }
                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.GONE);
                        // Runs even when the data array is empty, so a refresh that returns no
                        // entries shows an empty list.
                        showKnowledgeListView();
                    }else {
                        // A non-zero code undoes a footer load's page bump, e.g. mPage 4 back to
                        // 3, so the next footer pull asks for 4 again.
                        if (mKnowledgeDataState == 1) {
                            mPage--;
                        }
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged; the layouts and mPage keep their current
                    // values.
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                mMyPullLayout.onHeaderRefreshFinish();
                mMyPullLayout.onFooterLoadFinish();
                // On a network or server error the reload layout replaces the loading one, so the
                // user can tap to retry.
                mLoadingLinearLayout.setVisibility(View.GONE);
                mReloadLinearLayout.setVisibility(View.VISIBLE);
                if (mKnowledgeDataState == 1) {
                    mPage--;
                }
                // The toast shows only when CommonUtil.isNet reports no connection; other errors
                // show only the reload layout.
                if(!CommonUtil.isNet()){
                    ToastUtil.showShort("网络未连接");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // user_id is added only when a user is logged in; page is always sent.
                if (MyVariable.sUserBean != null) {
                    params.put("user_id", MyVariable.sUserBean.getId() + "");
                }
                params.put("page", mPage + "");
                Log.e(TAG,params.toString());
                // Volley sends the map returned by ApiUtil.encryptParams as the POST body, not the
                // raw params map.
                return ApiUtil.encryptParams(params);
            }
        };
        // Queued on the shared MyVariable.sRequestQueue; this method returns before any reply.
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * The first call creates the adapter over mKnowledgeList and attaches it; later calls pass the
     * same list to notifyData to redraw.
     */
    public void showKnowledgeListView() {
        if (mKnowledgeAdapter == null) {
            mKnowledgeAdapter = new MyAdapter<KnowledgeBean>(mActivity, mKnowledgeList, R.layout.item_fragment_knowledge_list) {
                @Override
                public void convert(int position, ViewHolder holder, KnowledgeBean item) {
                    // The default image shows until the URL loads through the shared image loader.
                    NetworkImageView networkImageView = holder.getChildView(R.id.niv_item_fragment_knowledge_list);
                    networkImageView.setDefaultImageResId(R.drawable.list_default);
                    networkImageView.setImageUrl(item.getImgUrl(), MyVariable.sImageLoader);
                    holder.setText(R.id.tv_item_fragment_knowledge_list_title, item.getTitle());
                    holder.setText(R.id.tv_item_fragment_knowledge_list_abstracts, item.getAbstracts());
                    holder.setText(R.id.tv_item_fragment_knowledge_list_visit_num, item.getVisitNum() + "");
                    holder.setText(R.id.tv_item_fragment_knowledge_list_comment_num, item.getCommentNum() + "");
                    holder.setText(R.id.tv_item_fragment_knowledge_list_create_time, item.getCreateTime());
                    // Set on each bind so the row opens the item it currently shows, passing that
                    // item's id as knowledgeId.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mActivity, KnowledgeDetailActivity.class);
                            intent.putExtra("knowledgeId", item.getId());
                            startActivity(intent);
                        }
                    });
                }
            };
            mKnowledgeListView.setAdapter(mKnowledgeAdapter);
        } else {
            mKnowledgeAdapter.notifyData(mKnowledgeList);
        }
    }

    /**
     * Opens ApplyInAct with applytype 1 when the returned list is empty, or when its single entry
     * has renzheng_status 0 or 2; in both cases haverenzhen is stored as false.
     */
    public void RenZhengList() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://app.example/index.php?g=App&m=Servicev1&a=RenZhengList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    int errorcode = obj.getInt("code");
                    if (errorcode == 0) {
                        boolean passneed = false;
                        JSONArray jsonArraydata = obj.getJSONArray("data");
                        // Empty data: ApplyInAct opens with applytype only, with no status or
                        // renzheng_id.
                        if (jsonArraydata.length() == 0) {
                            SPUtil.put("haverenzhen",false);
                            Intent intent1 = new Intent(getActivity(), ApplyInAct.class);
                            intent1.putExtra("applytype", 1);
                            startActivity(intent1);
                        } else if (jsonArraydata.length() == 1) {
                            JSONObject jsonObject = jsonArraydata.getJSONObject(0);
                            int renzheng_status = jsonObject.getInt("renzheng_status");
                            // For example, status 2 sets passneed to true, while status 1 leaves
                            // it false.
                            passneed = renzheng_status == 2 || renzheng_status == 0;
                            if (passneed) {
                                SPUtil.put("haverenzhen",false);
                                Intent intent1 = new Intent(getActivity(), ApplyInAct.class);
                                intent1.putExtra("applytype", 1);
                                intent1.putExtra("status",renzheng_status);
                                intent1.putExtra("renzheng_id", jsonObject.getInt("renzheng_id"));
                                startActivity(intent1);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only a lost connection is reported; other failures are dropped.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Expects sUserBean to be set; initEvent calls this method only when it is.
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                return ApiUtil.encryptParams(params);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }
}
