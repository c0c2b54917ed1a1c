/*
 * Shows one service order fetched from the server by its id and, depending on its status, offers a
 * follow-up action. initData takes the order id from the launching intent, and initEvent posts it
 * with the user id through the shared Volley queue. The response listener fills the text views,
 * builds the price-formula line, and picks labels for pay type and status. For statuses 2 and 3
 * the hidden ll_more row is shown, and tv_save opens UploadZmAct or UploadAnAct with the id and
 * values kept in fields from the response. Failures are only logged, so the layout's default text
 * stays in place.
 */
package com.valsavik.steven.houseinspector.activity.service;

import android.content.Intent;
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
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.views.CircleNetworkImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetialAct extends BaseActivity{
    private TextView tv_service_status,tv_service_unid,tv_service_name,tv_service_phone,tv_service_address,
            tv_service_title,tv_service_discount,tv_service_paytype,tv_customer_nicename,tv_service_price,
            tv_service_type,tv_service_node,tv_total_price,tv_unit_price,tv_room_number,tv_house_decoration,
            tv_service_yuyuetime,tv_house_point,tv_house_area,tv_house_type,tv_save,tv_totalfee;
    private TextView tv_top1,tv_top2,tv_top3,tv_bot1;
    private ImageView iv_paytype,iv_back;
    private LinearLayout ll_more;
    private CircleNetworkImage iv_customer_image;
    /**
     * service_unid comes from the intent and is reused by the request and both button handlers.
     * The renzheng fields are copied from the response because the click listeners read them
     * later, when the user taps.
     */
    private String service_unid,renzheng_info,renzheng_image;
    /**
     * Read from the response. At status 3 it picks the button label and is passed on to
     * UploadAnAct.
     */
    private int service_anli;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_order_detial;
    }
    @Override
    public void initView() {
        ll_more = byId(R.id.ll_more);
        tv_save = byId(R.id.tv_save);
        tv_house_area = findViewById(R.id.tv_house_area);
        tv_house_decoration = byId(R.id.tv_house_decoration);
        tv_service_address = byId(R.id.tv_service_address);
        tv_service_phone = byId(R.id.tv_service_phone);
        tv_service_name = byId(R.id.tv_service_name);
        tv_room_number = byId(R.id.tv_room_number);
        tv_house_type = byId(R.id.tv_house_type);
        tv_service_node = byId(R.id.tv_service_node);
        tv_house_point = byId(R.id.tv_house_point);
        tv_service_type = byId(R.id.tv_service_type);
        tv_service_yuyuetime = byId(R.id.tv_service_yuyuetime);
        iv_customer_image = byId(R.id.iv_customer_image);
        tv_service_title = byId(R.id.tv_service_title);
        tv_customer_nicename = byId(R.id.tv_customer_nicename);
        tv_service_status= byId(R.id.tv_service_status);
        tv_service_unid = byId(R.id.tv_service_unid);
        tv_totalfee = byId(R.id.tv_totalfee);
        tv_unit_price = byId(R.id.tv_unit_price);
        tv_total_price = byId(R.id.tv_total_price);
        tv_service_price = byId(R.id.tv_service_price);
        tv_service_discount= byId(R.id.tv_service_discount);
        tv_service_paytype = byId(R.id.tv_service_paytype);
        iv_paytype = byId(R.id.iv_paytype);
        tv_top1 = byId(R.id.tv_top1);
        tv_top2 = byId(R.id.tv_top2);
        tv_top3 = byId(R.id.tv_top3);
        tv_bot1 = byId(R.id.tv_bot1);
        iv_back = byId(R.id.iv_back);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // If the extra is missing this is null. getParams then sends the text "null", because "" +
        // null concatenates to "null" in Java.
        service_unid = intent.getStringExtra("service_unid");
    }

    @Override
    public void initEvent() {
        // The request reads service_unid, which initData sets, so initData has to run before
        // initEvent. The request is sent again each time initEvent runs.
        ServiceDetail(service_unid);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    /** 订单详情 */
    private void ServiceDetail(final String serviceUnid) {
        // The argument is posted as service_unid. The response listener runs on
        // Volley's main-thread delivery, so it can touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.houseinspector.example/index.php?g=App&m=Servicev1&a=ServiceDetail",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "ServiceList onResponse() called with: s = [" + s + "]");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A missing or non-integer "code" throws JSONException, which is
                            // caught below. Any code other than 0 skips all updates silently.
                            int code = jsonObject.getInt("code");
                            if (code==0){
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                // The avatar loads asynchronously through the app-wide image
                                // loader held in MyVariable.
                                iv_customer_image.setImageUrl(jsonObjectData.getString("customer_image"),MyVariable.sImageLoader);
                                // The area is kept as a raw string because it is used both as
                                // display text and as input to the formula parsing further down.
                                String house_area = jsonObjectData.getString("house_area");
                                tv_house_area.setText(house_area);
                                tv_service_yuyuetime.setText(jsonObjectData.getString("service_yuyuetime"));
                                tv_house_decoration.setText(jsonObjectData.getString("house_decoration"));
                                tv_service_type.setText(jsonObjectData.getString("service_type2"));
                                tv_house_point.setText(jsonObjectData.getString("house_point"));
                                // Joins three counts with fixed unit characters. For example, room
                                // 3, office 2 and toilet 1 give "3室2厅1卫".
                                tv_room_number.setText(jsonObjectData.getString("room_number")+"室" +jsonObjectData.getString("office_number")+"厅" +jsonObjectData.getString("toilet_number")+"卫");
                                tv_service_address.setText(jsonObjectData.getString("service_address"));
                                tv_service_phone.setText(jsonObjectData.getString("service_phone"));
                                tv_service_name.setText(jsonObjectData.getString("service_name"));
                                tv_house_type.setText(jsonObjectData.getString("house_type"));
                                tv_service_node.setText(jsonObjectData.getString("service_node"));
                                tv_customer_nicename.setText(jsonObjectData.getString("customer_nicename"));
                                tv_service_title.setText("服务项目名称"+jsonObjectData.getString("service_title"));
                                tv_service_unid.setText("订单号："+jsonObjectData.getString("service_unid"));
                                // Kept as the server's string and only appended to text, never
                                // computed with.
                                String service_total_fee = jsonObjectData.getString("service_total_fee");
                                renzheng_info = jsonObjectData.getString("renzheng_info");
                                renzheng_image = jsonObjectData.getString("renzheng_image");
                                // Compares against the text just set from service_type2, so it
                                // tests the server value exactly. The environmental-testing type
                                // gets fixed pollutant labels, a per-point unit and relabelled
                                // headers. Every other type shows total_price and a per-m² unit.
                                if (tv_service_type.getText().toString().equals("环境检测")){
                                    tv_total_price.setText("甲醛、苯、甲苯、二甲苯、TVOC");
                                    tv_unit_price.setText( jsonObjectData.getString("unit_price") +"元/个");
                                    tv_top1.setText("");
                                    tv_top2.setText("检测内容");
                                    tv_top3.setText("每个监测点");
                                    tv_bot1.setText("室内环境检测");
                                }else {
                                    tv_total_price.setText(jsonObjectData.getString("total_price")+"元");
                                    tv_unit_price.setText( jsonObjectData.getString("unit_price") +"元/m²");
                                }

                                // Values other than 0 or 1 leave the pay-type label and icon as
                                // the layout defines them.
                                int paytype = jsonObjectData.getInt("service_paytype");
                                switch(paytype) {
                                    case 0:
                                        tv_service_paytype.setText("微信支付");
                                        iv_paytype.setImageDrawable(getResources().getDrawable(R.drawable.wx2x));
                                        break;
                                    case 1:
                                        tv_service_paytype.setText("支付宝支付");
                                        iv_paytype.setImageDrawable(getResources().getDrawable(R.drawable.zfb2x));
                                        break;
                                }
                                tv_service_discount.setText("￥"+ jsonObjectData.getString("service_discount"));
                                tv_service_price.setText("￥"+ jsonObjectData.getString("service_price"));
                                // Above 100 m² the formula text shows the area rounded by its
                                // first decimal. For example, "123.6" gives "(124-100)X…",
                                // "123.4" and "123.49" give "(123-100)X…", and "150" gives
                                // "(150-100)X…". An empty or non-numeric area shows the total only.
                                if (house_area.matches("\\d+(\\.\\d+)?") && Double.valueOf(house_area)>100){
                                    // The regex guarantees at most one dot with digits on both
                                    // sides. So when split yields two parts, split[1] is non-empty
                                    // and charAt(0) is safe. For example, "100.5" gives
                                    // "(101-100)X…".
                                    String[] split = house_area.split("\\.");
                                    if (split.length>1){
                                        // round the area half up by its first decimal digit
                                        if (split[1].charAt(0)>='5'){
                                            tv_totalfee.setText("总价=(" +
                                                    (Integer.valueOf(split[0])+1)+"-100)X"+jsonObjectData.getString("total_price")+"+"+jsonObjectData.getString("unit_price")+"="+service_total_fee+"元");
                                        }else {
                                            tv_totalfee.setText("总价=(" +
                                                    Integer.valueOf(split[0])+"-100)X"+jsonObjectData.getString("total_price")+"+"+jsonObjectData.getString("unit_price")+"="+service_total_fee+"元");
                                        }
                                    }else {
                                        // With no decimal part, the whole string is a plain
                                        // integer and is shown unchanged.
                                        tv_totalfee.setText("总价=(" +
                                                Integer.valueOf(house_area)+"-100)X"+jsonObjectData.getString("total_price")+"+"+jsonObjectData.getString("unit_price")+"="+service_total_fee+"元");
                                    }
                                }else {
                                    // Used when the area is at most 100 or is not in the numeric
                                    // form.
                                    tv_totalfee.setText("总价= "+service_total_fee+"元");
                                }
                                /**
                                 * 订单状态：
                                 1-已付款,待发货, 2-待确认，
                                 3-已完成， 4-已取消，
                                 0-未付款，待付款
                                 */
                                int service_status = jsonObjectData.getInt("service_status");
                                // Read before the switch because the status-3 branch needs it for
                                // both the label and the click handler.
                                service_anli = jsonObjectData.getInt("service_anli");
                                // Only statuses 2 and 3 make ll_more visible and bind tv_save.
                                // Statuses outside 0 to 4 leave the status text at its layout
                                // default.
                                switch(service_status) {
                                    case 0:
                                        tv_service_status.setText("订单状态: 待付款");break;
                                    case 1:
                                        tv_service_status.setText("订单状态: 待发货 ");break;
                                    case 2:
                                        tv_service_status.setText("订单状态: 待确认");
                                        ll_more.setVisibility(View.VISIBLE);

                                        // An empty renzheng_info selects the upload label. Both
                                        // branches open UploadZmAct; the viewing branch also
                                        // passes the stored info and image.
                                        if (renzheng_info.equals("")){
                                            tv_save.setText("上传证明");
                                            tv_save.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(OrderDetialAct.this, UploadZmAct.class);
                                                    intent.putExtra("service_unid", service_unid);
                                                    startActivity(intent);
                                                }
                                            });
                                        }else {
                                            tv_save.setText("查看证明");
                                            tv_save.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(OrderDetialAct.this, UploadZmAct.class);
                                                    intent.putExtra("service_unid", service_unid);
                                                    intent.putExtra("renzheng_info", renzheng_info);
                                                    intent.putExtra("renzheng_image", renzheng_image);
                                                    startActivity(intent);
                                                }
                                            });
                                        }

                                        break;
                                    case 3:
                                        tv_service_status.setText("订单状态: 已完成");
                                        ll_more.setVisibility(View.VISIBLE);
                                        // A service_anli of 0 selects the "generate" label and any
                                        // other value the "view" label. One listener serves both,
                                        // passing the flag so UploadAnAct can tell them apart.
                                        if (service_anli==0){
                                            tv_save.setText("生成案例");
                                        }else {
                                            tv_save.setText("查看案例");
                                        }
                                        // A new listener replaces any earlier one each time a
                                        // response arrives.
                                        tv_save.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(OrderDetialAct.this, UploadAnAct.class);
                                                intent.putExtra("service_unid", service_unid);
                                                intent.putExtra("service_anli", service_anli);
                                                startActivity(intent);
                                            }
                                        });

                                        break;
                                    case 4:
                                        tv_service_status.setText("订单状态: 已取消");break;
                                }

                            }
                        } catch (JSONException e) {
                            // A JSON error stops the updates midway. Views already set keep their
                            // new values, and the rest keep the layout text.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or server errors are only logged, and the screen gets no feedback.
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // user_id is added only when a user bean is present; otherwise only service_unid
                // is sent.
                if (MyVariable.sUserBean != null) {
                    map.put("user_id", "" + MyVariable.sUserBean.getId());
                }
                map.put("service_unid",""+serviceUnid);
                Log.e("tag", map.toString());
                // The returned map is what Volley form-encodes into the POST body, so the server
                // receives the output of ApiUtil.encryptParams, not the plain map.
                return ApiUtil.encryptParams(map);
            }
        };
        // Only enqueues the request. It runs asynchronously, and the listeners fire after it
        // completes.
        MyVariable.sRequestQueue.add(stringRequest);
    }


}
