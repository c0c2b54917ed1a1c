/*
 * Lists the user's certification entries and lets the user open one, or pick a new service type to
 * apply for; both choices open ApplyInAct. initEvent sends two POST requests. RenZhengList fills
 * mRlist and shows it. GetServiceSetting fills two parallel lists: the type names shown in the
 * picker, and entities carrying the type ids. The save button opens the picker only when that
 * second list is non-empty, and the chosen index is used to look up both lists. The list adapter
 * also writes a "haverenzhen" preference while rows are bound.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bigkoo.pickerview.OptionsPickerView;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.adapter.MyAdapter;
import com.valsavik.steven.houseinspector.adapter.ViewHolder;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.entities.EntityRenzhen;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.SPUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRenzhenAct extends BaseActivity {
    private LinearLayout ll_layout_back_top_bar;
    private TextView tv_save;
    private TextView mTopBarTitleTv;
    private ListView mSuperiorListView;
    /**
     * List positions match the indices of this list, which the item click listener relies on.
     */
    private ArrayList<EntityRenzhen> mRlist = new ArrayList<>();
    private MyAdapter<EntityRenzhen> mSuperiorAdapter;
    private OptionsPickerView<String> mAddressSelectDialog;
    /**
     * Filled and cleared together with ERenzList, so index i in both lists refers to the same
     * service type.
     */
    private ArrayList<String> mRenzhenList     = new ArrayList<>();
    private ArrayList<EntityRenzhen> ERenzList            = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_renzhen;
    }

    @Override
    public void initView() {
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText("我的认证");
        mSuperiorListView = byId(R.id.lv_list);
        tv_save = byId(R.id.tv_save);
        ll_layout_back_top_bar = byId(R.id.ll_layout_back_top_bar);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        ll_layout_back_top_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyRenzhenAct.this.finish();
            }
        });
        // The two responses can arrive in either order. A save tap made before GetServiceSetting
        // has answered finds ERenzList empty and only shows the toast.
        RenZhengList();
        GetServiceSetting();
        mSuperiorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Passes the tapped entry's status and id to ApplyInAct.
                Intent intent = new Intent(MyRenzhenAct.this, ApplyInAct.class);
                intent.putExtra("status", mRlist.get(position).getStatus());
                intent.putExtra("renzheng_id", mRlist.get(position).getId());
                startActivity(intent);
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ERenzList.size() == 0){
                    Toast.makeText(MyRenzhenAct.this, "暂无其他服务可申请！", Toast.LENGTH_SHORT).show();
                }else {
                    showAddressSelectDialog();
                }

            }
        });
    }

    /**
     * 展示服务列表
     */
    public void showListView() {
        // The adapter is created only once. Later calls hand the refreshed mRlist to notifyData
        // instead of replacing the adapter.
        if (mSuperiorAdapter == null) {
            mSuperiorAdapter = new MyAdapter<EntityRenzhen>(this, mRlist, R.layout.adapter_renzhen) {
                @Override
                public void convert(int position, ViewHolder holder, EntityRenzhen item) {
                    holder.setText(R.id.tv_title, item.getType());
                    TextView tv_status = holder.getChildView(R.id.tv_status);
                    // Status 0, 1 and 2 each get their own label and background. Other values
                    // leave the reused view's text and background as they were.
                    switch (item.getStatus()) {
                        case 0:
                            tv_status.setText("审核中");
                            tv_status.setBackgroundResource(R.drawable.shapegray);

                            break;
                        case 1:
                            tv_status.setText("已认证 ");
                            tv_status.setBackgroundResource(R.drawable.shapeblue);

                            // Written while a row is bound, so the flag becomes true only once a
                            // status-1 row is actually drawn.
                            SPUtil.put("haverenzhen",true);

                            break;
                        case 2:
                            tv_status.setText("未通过");
                            tv_status.setBackgroundResource(R.drawable.shapegray);

                            break;
                    }

                }
            };
            mSuperiorListView.setAdapter(mSuperiorAdapter);
        } else {
            mSuperiorAdapter.notifyData(mRlist);
        }

    }

    /**
     * 服务认证列表
     */
    public void RenZhengList() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=RenZhengList", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject res = new JSONObject(s);
                    int code = res.getInt("code");
                    if (code == 0) {
                        mRlist.clear();
                        JSONArray jsonArraydata = res.getJSONArray("data");
                        for (int i = 0; i < jsonArraydata.length(); i++) {
                            JSONObject jsonObject = jsonArraydata.getJSONObject(i);
                            EntityRenzhen eRz = new EntityRenzhen();
                            eRz.setId(jsonObject.getInt("renzheng_id"));
                            eRz.setStatus(jsonObject.getInt("renzheng_status"));
                            eRz.setType(jsonObject.getString("renzheng_type"));
                            mRlist.add(eRz);
                        }
                        // The flag is reset before the list is redrawn, so only rows bound from
                        // the new data can set it back to true.
                        SPUtil.put("haverenzhen",false);
                        showListView();


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses CommonUtil.isNet to tell a missing connection apart from any other request
                // failure, and shows a different toast for each.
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
                // Unlike the other screen, this reads sUserBean without a null check, so a
                // signed-in user is required when the request is sent.
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * 设置的服务类型列表
     */
    public void GetServiceSetting() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=GetServiceSetting", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", "GetServiceSetting" + s);
                try {
                    JSONObject res = new JSONObject(s);
                    int code = res.getInt("code");
                    if (code == 0) {
                        mRenzhenList.clear();
                        ERenzList.clear();
                        // Service types come from data.service_types. Each entry supplies a
                        // type_name for the picker and a type_id for the entity at the same index.
                        JSONArray jsonArrayservice_types = res.getJSONObject("data").getJSONArray("service_types");
                        for (int i = 0; i < jsonArrayservice_types.length(); i++) {
                            JSONObject jsonObject = jsonArrayservice_types.getJSONObject(i);
                            mRenzhenList.add(jsonObject.getString("type_name"));
                            EntityRenzhen entityRenzhen = new EntityRenzhen();
                            entityRenzhen.setId(jsonObject.getInt("type_id"));
                            entityRenzhen.setType(jsonObject.getString("type_name"));
                            ERenzList.add(entityRenzhen);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * 选择服务类型
     */
    public void showAddressSelectDialog() {

        // A new picker is built on every tap from the current mRenzhenList, not cyclic, with the
        // first option preselected.
        mAddressSelectDialog = new OptionsPickerView<String>(mContext);
        mAddressSelectDialog.setTitle("");
        mAddressSelectDialog.setPicker(mRenzhenList);
        mAddressSelectDialog.setCyclic(false);
        mAddressSelectDialog.setSelectOptions(0);
        mAddressSelectDialog.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                Intent intent = new Intent(MyRenzhenAct.this, ApplyInAct.class);
                // options1 is the index into both parallel lists. The type id and its name are
                // passed to ApplyInAct as two separate extras.
                intent.putExtra("renzheng_type", ERenzList.get(options1).getId());
                intent.putExtra("renzheng_type2", mRenzhenList.get(options1));
                startActivity(intent);
            }
        });


            mAddressSelectDialog.show();

    }


}
