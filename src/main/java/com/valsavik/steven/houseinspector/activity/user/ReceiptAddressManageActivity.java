/*
 * Shows the signed-in user's shipping addresses in a pull-to-refresh swipe list, fetched by POST
 * and filled from the JSON "data" array of the reply. Each row can delete its address through the
 * swiped-out right panel, mark itself as the default, or, on tap, either open the edit screen or
 * hand the address back to the caller, depending on the "from" extra. Delete and set-default
 * requests patch the one shared in-memory list on success and redraw through
 * showReceiptAddressListView instead of refetching, while an UpdateReceiptAddressEvent triggers a
 * full reload. mContext is registered with the default EventBus in initData and unregistered in
 * onDestroy.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.adapter.MyAdapter;
import com.valsavik.steven.houseinspector.adapter.ViewHolder;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.ReceiptAddressBean;
import com.valsavik.steven.houseinspector.event.UpdateReceiptAddressEvent;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;
import com.valsavik.steven.houseinspector.widget.MyPullLayout;
import com.valsavik.steven.houseinspector.widget.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen flow runs initView, then initData (which starts the first fetch), then initEvent, as the
 * BaseActivity overrides suggest; all callbacks below run on the main thread.
 */
public class ReceiptAddressManageActivity extends BaseActivity {

    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;
    private TextView mEditTv;

    private MyPullLayout mMyPullLayout;
    private SwipeListView mReceiptAddressListView;
    private TextView mAddNewAddressTv;
    private LinearLayout mReloadLinearLayout;
    private LinearLayout mLoadingLinearLayout;
    private TextView mReloadTextView;

    private MyAdapter<ReceiptAddressBean> mReceiptAddressAdapter;
    /**
     * The single list read by the adapter and written by all three request callbacks; the adapter
     * is built around this same reference, so mutating it and calling showReceiptAddressListView
     * is how every change reaches the screen.
     */
    private List<ReceiptAddressBean> mReceiptAddressList = new ArrayList<>();
    // 数据状态，为0时请求成功后先清空列表再填充
    private int mReceiptAddressDataState = 0;
    // 来源：0 点击条目进入编辑地址，1 点击条目返回所选地址
    private int mFrom = 0;
    /**
     * Used for the error-level logs of the raw fetch response, the list size and incoming update
     * events.
     */
    private String TAG = "ReceiptAddressManage";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_receipt_address_manage;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText(getString(R.string.receipt_address));
        mEditTv = byId(R.id.tv_layout_back_top_bar_operate);
        mEditTv.setText(R.string.edit);
        mMyPullLayout= byId(R.id.mpl_activity_receipt_address_mamage);
        // Only header refresh is used here; the response callbacks still call onFooterLoadFinish,
        // which does no harm while loading is disabled.
        mMyPullLayout.setEnableLoad(false);
        mReceiptAddressListView = byId(R.id.slv_activity_receipt_address_manage);
        mAddNewAddressTv = byId(R.id.tv_activity_receipt_address_manage_add_new);

        mLoadingLinearLayout=byId(R.id.ll_layout_loading);
        mReloadLinearLayout=byId(R.id.ll_layout_reload);
        mReloadTextView=byId(R.id.tv_layout_reload);
    }

    @Override
    public void initData() {
        // Defaults to 0 when the caller passes no "from" extra; any value other than 0 or 1 makes
        // row taps do nothing.
        mFrom = getIntent().getIntExtra("from", 0);
        // 获取EventBus的默认单例，获取指定对象注册
        EventBus.getDefault().register(mContext);
        // The loading panel is shown before the first fetch and stays up until a response or error
        // callback hides it.
        mLoadingLinearLayout.setVisibility(View.VISIBLE);
        mReloadLinearLayout.setVisibility(View.GONE);
        getReceiptAddressData();
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mReloadTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the fetch from the reload panel; that panel stays visible until the
                // reply arrives and the success path hides it.
                getReceiptAddressData();
            }
        });
        mMyPullLayout.setOnHeaderRefreshListener(new MyPullLayout.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(MyPullLayout myPullLayout) {
                // A pull-down refetches the whole list; the callbacks end the refresh animation
                // whatever the outcome.
                getReceiptAddressData();
            }
        });
        mAddNewAddressTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReceiptAddressEditActivity.class);
                // Type 0 opens the editor for a new address, while row taps use type 1 plus the
                // bean; no result is awaited here, and the list reloads when an
                // UpdateReceiptAddressEvent arrives.
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });
    }

    /**
     * 请求地址数据
     */
    public void getReceiptAddressData() {
        // Posts the user id to the address-list endpoint and sorts the reply by "code": 0 fills
        // the list, 1 shows it empty, and anything else shows the reload panel with the list left
        // as it was.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/index.php?g=App&m=Servicev1&a=GetAllAddress",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG,response);
                        // The refresh indicators are stopped before parsing, so the spinner ends
                        // even if the JSON turns out to be malformed.
                        DialogUtil.hideProgressDialog();
                        mMyPullLayout.onHeaderRefreshFinish();
                        mMyPullLayout.onFooterLoadFinish();
                        try {
                            JSONObject resObj = new JSONObject(response);
                            int code = resObj.getInt("code");
                            if (code == 0) {
                                // Nothing in this class changes mReceiptAddressDataState from 0,
                                // so each successful fetch replaces the list instead of appending
                                // to it.
                                if (mReceiptAddressDataState == 0) {
                                    mReceiptAddressList.clear();
                                }
                                // Every element needs all eight keys; a missing one throws
                                // JSONException partway through, leaving the list cleared and
                                // partly filled and the loading panel still visible.
                                JSONArray dataArr = resObj.getJSONArray("data");
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject dataObj = dataArr.getJSONObject(i);
                                    ReceiptAddressBean bean = new ReceiptAddressBean();
                                    bean.setId(dataObj.getLong("address_id"));
                                    bean.setName(dataObj.getString("address_name"));
                                    bean.setPhone(dataObj.getString("address_phone"));
                                    bean.setProvince(dataObj.getString("address_province"));
                                    bean.setCity(dataObj.getString("address_city"));
                                    bean.setArea(dataObj.getString("address_area"));
                                    bean.setDetailAddress(dataObj.getString("address_address"));
                                    // address_status is read as a flag, where 1 marks the default
                                    // address and 0 a normal one, matching how convert styles each
                                    // row.
                                    bean.setIsDefaultAddress(dataObj.getInt("address_status"));
                                    mReceiptAddressList.add(bean);
                                }
                                mLoadingLinearLayout.setVisibility(View.GONE);
                                mReloadLinearLayout.setVisibility(View.GONE);
                                showReceiptAddressListView();
                            } else if (code == 1) {
                                mLoadingLinearLayout.setVisibility(View.GONE);
                                mReloadLinearLayout.setVisibility(View.GONE);
                                // Code 1 means the user has no addresses, so the list is emptied
                                // and redrawn so stale rows don't linger.
                                mReceiptAddressList.clear();
                                showReceiptAddressListView();
                                ToastUtil.showShort("没有数据");
                            } else {
                                // For any other code the current rows stay on screen, and the
                                // reload panel offers a retry.
                                mLoadingLinearLayout.setVisibility(View.GONE);
                                mReloadLinearLayout.setVisibility(View.VISIBLE);
                                ToastUtil.showShort("请求结果出错");
                            }
                        } catch (JSONException e) {
                            // A parse error is only printed; no panel changes and no toast
                            // appears.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        DialogUtil.hideProgressDialog();
                        mMyPullLayout.onHeaderRefreshFinish();
                        mMyPullLayout.onFooterLoadFinish();
                        mLoadingLinearLayout.setVisibility(View.GONE);
                        mReloadLinearLayout.setVisibility(View.VISIBLE);
                        // CommonUtil.isNet separates an offline device from a server or transport
                        // failure, so the toast can say which happened.
                        if (!CommonUtil.isNet()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            ToastUtil.showShort("请求出错");
                        }
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body; the numeric id is turned
                // into a string by the + "" concatenation, and the map returned by
                // ApiUtil.encryptParams is what gets sent.
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("user_id",MyVariable.sUserBean.getId() + "");
                return ApiUtil.encryptParams(paramsMap);
            }
        };
        // The request goes on the app-wide queue held in MyVariable; Volley delivers both
        // callbacks on the main thread, so touching views there is allowed.
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * 显示数据
     */
    public void showReceiptAddressListView() {
        Log.e(TAG,mReceiptAddressList.size() + "");
        // The adapter is created once on the first call and bound to mReceiptAddressList; every
        // later call just hands the same list to notifyData.
        if (mReceiptAddressAdapter == null) {
            mReceiptAddressAdapter = new MyAdapter<ReceiptAddressBean>(mContext,mReceiptAddressList,
                    R.layout.item_activity_receipt_address_manage) {
                @Override
                public void convert(int position, ViewHolder holder, final ReceiptAddressBean item) {
                    LinearLayout mLeftLayout = holder.getChildView(R.id.ll_item_activity_receipt_address_manage_left);
                    LinearLayout mRightLayout = holder.getChildView(R.id.ll_item_receipt_address_manage_right);
                    // 设置左侧为整个item的宽度
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    // The left panel fills the whole row, so the delete panel starts off-screen
                    // and appears only when the row is swiped.
                    mLeftLayout.setLayoutParams(lp1);
                    // 设置右侧为删除按钮的宽度
                    LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mReceiptAddressListView.getRightViewWidth(),
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    // The right panel's width is taken from the list's own right-view width, so a
                    // swipe reveals exactly the delete panel.
                    mRightLayout.setLayoutParams(lp2);
                    mRightLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The delete request goes out and the open row closes at once; the row
                            // is removed from the list only when the server answers with code 0.
                            deleteReceiptAddress(item);
                            mReceiptAddressListView.hiddenRight(mReceiptAddressListView.mPreItemView);
                        }
                    });
                    // 设置为默认地址
                    LinearLayout mSetDefaultll = holder.getChildView(R.id.ll_item_activity_receipt_address_manage_set_default);
                    ImageView mSetDefaultIv = holder.getChildView(R.id.iv_item_activity_receipt_address_manage_set_default);
                    TextView mSetDefaultTv = holder.getChildView(R.id.tv_item_activity_receipt_address_manage_set_default);
                    // Both branches set a click listener because row views are recycled: without
                    // the no-op listener in the default branch, a recycled view could keep a
                    // set-default handler from another address.
                    if (item.getIsDefaultAddress() == 0) {
                        mSetDefaultIv.setImageResource(R.drawable.address_select_gray);
                        mSetDefaultTv.setTextColor(ContextCompat.getColor(mContext,R.color.colorDark1));
                        mSetDefaultTv.setText(getString(R.string.set_as_default));
                        mSetDefaultll.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Tapping "set as default" sends the request right away; the
                                // checkmarks move only after a code 0 reply.
                                setDefaultAddress(item);
                            }
                        });
                    } else if (item.getIsDefaultAddress() == 1) {
                        mSetDefaultIv.setImageResource(R.drawable.address_select_red);
                        mSetDefaultTv.setTextColor(ContextCompat.getColor(mContext,R.color.colorRed));
                        mSetDefaultTv.setText(getString(R.string.default_address));
                        mSetDefaultll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                    holder.setText(R.id.tv_item_activity_receipt_address_manage_name, item.getName());
                    holder.setText(R.id.tv_item_activity_receipt_address_manage_phone, item.getPhone());
                    // The parts are joined with no separator, so a province "A", city "B", area
                    // "C" and detail "12 Road" show as "ABC12 Road".
                    holder.setText(R.id.tv_item_activity_receipt_address_manage_address,
                            item.getProvince() + item.getCity() + item.getArea() + item.getDetailAddress());
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mode 0 opens the editor with the tapped bean and type 1; mode 1
                            // returns the bean under "receiptAddress" with RESULT_OK and closes,
                            // for screens that launched this one to pick an address.
                            if (mFrom == 0) {
                                Intent intent = new Intent(mContext, ReceiptAddressEditActivity.class);
                                intent.putExtra("receiptAddressBean", item);
                                intent.putExtra("type", 1);
                                startActivity(intent);
                            } else if (mFrom == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("receiptAddress", item);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                }
            };
            mReceiptAddressListView.setAdapter(mReceiptAddressAdapter);
        } else {
            // Reuses the existing adapter, passing the same list instance it already holds.
            mReceiptAddressAdapter.notifyData(mReceiptAddressList);
        }
    }

    /**
     * 删除地址
     * @param receiptAddressBean
     */
    public void deleteReceiptAddress(final ReceiptAddressBean receiptAddressBean) {
        // Posts the user and address ids to the delete endpoint; on success it removes the address
        // locally instead of refetching.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/index.php?g=App&m=Servicev1&a=DeleteAddress",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resObj = new JSONObject(response);
                            int code = resObj.getInt("code");
                            if (code == 0) {
                                ToastUtil.showShort("删除地址成功");
                                // Linear search by id; the loop stops at the first match, so at
                                // most one row is removed.
                                for (int i = 0; i < mReceiptAddressList.size(); i++) {
                                    if (receiptAddressBean.getId() == mReceiptAddressList.get(i).getId()) {
                                        mReceiptAddressList.remove(i);
                                        break;
                                    }
                                }
                                showReceiptAddressListView();
                            } else if (code == 1) {
                                ToastUtil.showShort("没有数据");
                            } else if (code == 2) {
                                // Code 2 means the server refuses to delete the default address;
                                // the local list is left unchanged.
                                ToastUtil.showShort("默认地址不能删除");
                            } else {
                                ToastUtil.showShort("请求结果出错");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (!CommonUtil.isNet()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            // Delete failures only toast; the list is untouched, so the row stays
                            // visible.
                            ToastUtil.showShort("请求失败");
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("user_id",MyVariable.sUserBean.getId() + "");
                paramsMap.put("address_id",receiptAddressBean.getId() + "");
                return ApiUtil.encryptParams(paramsMap);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * 设置默认地址
     * @param receiptAddressBean
     */
    public void setDefaultAddress(final ReceiptAddressBean receiptAddressBean) {
        // Posts the user and address ids to the set-default endpoint, then updates the flags
        // locally on success.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/index.php?g=App&m=Servicev1&a=SetDefaultAddress",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resObj = new JSONObject(response);
                            int code = resObj.getInt("code");
                            if (code == 0) {
                                ToastUtil.showShort("设置默认地址成功");
                                // Every row is rewritten, the chosen id to 1 and all others to 0,
                                // so at most one address is left flagged as default locally,
                                // matching what the server now holds.
                                for (int i = 0; i < mReceiptAddressList.size(); i++) {
                                    if (receiptAddressBean.getId() == mReceiptAddressList.get(i).getId()) {
                                        mReceiptAddressList.get(i).setIsDefaultAddress(1);
                                    } else {
                                        mReceiptAddressList.get(i).setIsDefaultAddress(0);
                                    }
                                }
                                // The redraw restyles every row through convert, moving the red
                                // marker to the new default.
                                showReceiptAddressListView();
                            } else if (code == 1) {
                                ToastUtil.showShort("没有数据");
                            } else {
                                ToastUtil.showShort("请求结果出错");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (!CommonUtil.isNet()) {
                            ToastUtil.showShort("网络未连接");
                        } else {
                            ToastUtil.showShort("请求出错");
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("user_id",MyVariable.sUserBean.getId() + "");
                paramsMap.put("address_id",receiptAddressBean.getId() + "");
                return ApiUtil.encryptParams(paramsMap);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * 接收更新地址状态事件
     * @param updateReceiptAddressEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateReceiptAddressEvent(UpdateReceiptAddressEvent updateReceiptAddressEvent) {
        // Runs on the main thread because of ThreadMode.MAIN and refetches the whole list, the
        // route by which edits made on other screens reach this one.
        Log.e(TAG,"onUpdateReceiptAddressEvent");
        getReceiptAddressData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering mContext mirrors the register call in initData, so update events posted
        // after the screen is gone no longer reach it.
        EventBus.getDefault().unregister(mContext);
    }
}
