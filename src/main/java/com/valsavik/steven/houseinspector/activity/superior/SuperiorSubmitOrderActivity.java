/*
 * Lets the user place an order for one product: it shows the product passed in the starting
 * Intent, keeps a quantity and a total price, and holds the delivery address. initView must bind
 * the views before initData fills them. initData shows the product and then asks the server for
 * the user's default address. The user can instead pick an address on the address screen, whose
 * result comes back through onActivityResult. Both routes set mReceiptAddressBean, which the
 * submit button requires before submitOrder posts the order and opens SuperiorPayActivity with the
 * server's reply.
 */
package com.valsavik.steven.houseinspector.activity.superior;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.activity.user.ReceiptAddressManageActivity;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.ReceiptAddressBean;
import com.valsavik.steven.houseinspector.bean.SuperiorBean;
import com.valsavik.steven.houseinspector.bean.SuperiorOrderBean;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交商品订单界面
 */

public class SuperiorSubmitOrderActivity extends BaseActivity{
    private LinearLayout mBackLinearLayout;
    private LinearLayout mReceiptAddressll;
    private TextView mReceiptAddressNameTv;
    private TextView mReceiptAddressPhoneTv;
    private TextView mReceiptAddressDetailTv;
    private NetworkImageView mSuperiorNiv;
    private TextView mSuperiorTitleTv;
    private TextView mSuperiorPriceTv;
    private ImageView mSubtractIv;
    private ImageView mAddIv;
    private TextView mSuperiorCountTv;
    private TextView mActualPayAmountTv;
    private EditText mLeaveMessageEt;
    private TextView mSubmitOrderTv;

    /**
     * Request code used to start the address screen; onActivityResult matches on it to know the
     * result carries a "receiptAddress" extra.
     */
    private static final int ADDRESS_REQUEST_CODE = 0;
    /**
     * Rounded total (count times unit price), set only by calculatePayAmount and shown with a "￥"
     * prefix.
     */
    private double mTotalPayAmount;
    /**
     * Starts at 1. The subtract button never takes it below 1, and the add button has no upper
     * bound.
     */
    private int mTotalSuperiorCount = 1;
    /**
     * Stays null until a default address arrives with code 0 or one is returned from the address
     * screen. The submit click checks it, so submitOrder's getParams can read it without a null
     * check.
     */
    private ReceiptAddressBean mReceiptAddressBean;
    /**
     * Read from the "superior" extra in initData. showSuperiorData and calculatePayAmount
     * dereference it, so the extra must be present.
     */
    private SuperiorBean mCurrentSuperior;

    private String TAG = "SuperiorSubmitOrder";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_superior_submit_order;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mReceiptAddressll = byId(R.id.ll_activity_superior_submit_order_receipt_info);
        mReceiptAddressNameTv = byId(R.id.tv_activity_superior_submit_order_receipt_name);
        mReceiptAddressPhoneTv = byId(R.id.tv_activity_superior_submit_order_receipt_phone);
        mReceiptAddressDetailTv = byId(R.id.tv_activity_superior_submit_order_receipt_address);
        mSuperiorNiv = byId(R.id.niv_activity_superior_submit_order_goods_picture);
        mSuperiorTitleTv = byId(R.id.tv_activity_superior_submit_order_goods_title);
        mSubtractIv = byId(R.id.iv_activity_superior_submit_order_goods_subtract);
        mAddIv = byId(R.id.iv_activity_superior_submit_order_goods_add);
        mSuperiorCountTv = byId(R.id.tv_activity_superior_submit_order_goods_count);
        mSuperiorPriceTv = byId(R.id.tv_activity_superior_submit_order_goods_price);
        mLeaveMessageEt = byId(R.id.et_activity_superior_submit_order_buyer_message);
        mActualPayAmountTv = byId(R.id.tv_activity_superior_submit_order_actually_pay_amount);
        mSubmitOrderTv  = byId(R.id.tv_activity_superior_submit_order_submit);
    }

    @Override
    public void initData() {
        /**
         * 获取商品信息
         */
        mCurrentSuperior = getIntent().getParcelableExtra("superior");
        /**
         * 显示商品信息
         */
        showSuperiorData();
        getDefaultReceiptAddress();
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        /**
         * 点击收货信息跳转到收货地址界面
         */
        mReceiptAddressll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReceiptAddressManageActivity.class);
                intent.putExtra("from",1);
                // Starting for a result makes the chosen address come back to onActivityResult
                // under ADDRESS_REQUEST_CODE.
                startActivityForResult(intent,ADDRESS_REQUEST_CODE);
            }
        });
        mSubtractIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the quantity at least 1. At 1 a tap does nothing, so count and total stay
                // unchanged.
                if(mTotalSuperiorCount > 1){
                    mTotalSuperiorCount --;
                    // The total is recomputed before the labels are set, so the shown amount
                    // always matches the new count.
                    calculatePayAmount();
                    mSuperiorCountTv.setText(mTotalSuperiorCount + "");
                    mActualPayAmountTv.setText("￥" + mTotalPayAmount);
                }
            }
        });
        mAddIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTotalSuperiorCount++;
                calculatePayAmount();
                mSuperiorCountTv.setText(mTotalSuperiorCount + "");
                mActualPayAmountTv.setText("￥" + mTotalPayAmount);
            }
        });
        mSubmitOrderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks submission until an address is held, because submitOrder's getParams
                // reads its fields directly.
                if (mReceiptAddressBean == null) {
                    ToastUtil.showShort("请选择收货信息");
                } else {
                    // Both submitOrder listeners hide this dialog, so it closes on success, on
                    // failure and on a network error.
                    DialogUtil.showProgressDialog(mContext, "正在提交订单");
                    submitOrder();
                }
            }
        });
    }

    /**
     * 处理地址返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult" + requestCode + "," + resultCode + "," + data);
        switch (requestCode){
            case ADDRESS_REQUEST_CODE:
                // If the address screen is cancelled or returns no data, the previous address, if
                // any, stays in place.
                if(resultCode == RESULT_OK && data != null){
                    mReceiptAddressBean = data.getParcelableExtra("receiptAddress");
                    showReceiptAddressData();
                }
                break;
        }
    }

    /**
     * 计算要支付的金额总金额
     */
    public void calculatePayAmount(){
        // 按分取整，避免浮点乘法的尾数
        mTotalPayAmount = Math.round(mTotalSuperiorCount * mCurrentSuperior.getPrice() * 100) / 100.0;
    }

    /**
     * 获取默认收货地址
     */
    public void getDefaultReceiptAddress(){
        // Asynchronous POST on the shared Volley queue. Volley delivers the listeners on the main
        // thread, so they can touch views directly.
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/index.php?g=App&m=Servicev1&a=GetDefaultAddress", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    // Code 0 carries the address in "data" and is copied field by field into a new
                    // bean. Code 1 means the user has no default address, and any other code is
                    // treated as an error. A JSON parse failure is only printed, so the user sees
                    // no message.
                    if (code == 0){
                        JSONObject data = res.getJSONObject("data");
                        mReceiptAddressBean = new ReceiptAddressBean();
                        mReceiptAddressBean.setId(data.getLong("address_id"));
                        mReceiptAddressBean.setName(data.getString("address_name"));
                        mReceiptAddressBean.setPhone(data.getString("address_phone"));
                        mReceiptAddressBean.setProvince(data.getString("address_province"));
                        mReceiptAddressBean.setCity(data.getString("address_city"));
                        mReceiptAddressBean.setArea(data.getString("address_area"));
                        mReceiptAddressBean.setDetailAddress(data.getString("address_address"));
                        showReceiptAddressData();
                    }else if(code == 1){
                        ToastUtil.showShort("没有默认地址");
                    }else{
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // CommonUtil.isNet separates "no network connection" from other request failures,
                // so the user gets a more specific message.
                if(!CommonUtil.isNet()){
                    ToastUtil.showShort("网络未连接");
                }else{
                    ToastUtil.showShort("请求出错");
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<>();
                // Identifies the user from the global MyVariable.sUserBean. ApiUtil.encryptParams
                // transforms the map before Volley sends it as the form body.
                map.put("user_id",MyVariable.sUserBean.getId() + "");
                return ApiUtil.encryptParams(map);
            }

        };
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * 显示收货信息
     */
    public void showReceiptAddressData(){
        mReceiptAddressNameTv.setText(mReceiptAddressBean.getName());
        mReceiptAddressPhoneTv.setText(mReceiptAddressBean.getPhone());
        // Province, city, area and detail are joined with no separator. submitOrder builds the
        // same string for its "address_address" parameter.
        String address = mReceiptAddressBean.getProvince() + mReceiptAddressBean.getCity() +
                mReceiptAddressBean.getArea() + mReceiptAddressBean.getDetailAddress();
        mReceiptAddressDetailTv.setText(address);
    }

    /**
     * 显示商品信息
     */
    public void showSuperiorData(){
        // Uses the first banner image, so the product's banner list must not be empty.
        String superiorImgUrl = mCurrentSuperior.getBannerImgUrlList().get(0);
        // Shows the list_default drawable until the network image loads, or if it fails.
        mSuperiorNiv.setDefaultImageResId(R.drawable.list_default);
        mSuperiorNiv.setImageUrl(superiorImgUrl,MyVariable.sImageLoader);
        mSuperiorTitleTv.setText(mCurrentSuperior.getTitle());
        mSuperiorPriceTv.setText("￥" + mCurrentSuperior.getPrice());
        // Sets the initial total for the current count, which is 1 when first called from
        // initData.
        calculatePayAmount();
        mActualPayAmountTv.setText("￥" + mTotalPayAmount);


    }

    /**
     * 提交订单
     */
    public void submitOrder(){
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/index.php?g=App&m=Servicev1&a=OrderSubmit", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                // Hidden before parsing, so the dialog also closes when the response is malformed.
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    // Code 0 builds a SuperiorOrderBean from the server's order fields (number,
                    // price, contact, address, remark) and passes it to SuperiorPayActivity. This
                    // screen is not finished, so going back returns here. Codes 1 to 4 each get
                    // their own message, and any other code gets a generic one.
                    if (code == 0){
                        ToastUtil.showShort("提交订单成功");
                        JSONObject data = res.getJSONObject("data");
                        SuperiorOrderBean superiorOrderBean = new SuperiorOrderBean();
                        superiorOrderBean.setOrderNo(data.getString("order_unid"));
                        superiorOrderBean.setPayAmount(data.getDouble("order_price"));
                        superiorOrderBean.setName(data.getString("order_name"));
                        superiorOrderBean.setPhone(data.getString("order_phone"));
                        superiorOrderBean.setAddress(data.getString("order_address"));
                        superiorOrderBean.setRemark(data.getString("order_remark"));
                        Intent intent = new Intent(mContext,SuperiorPayActivity.class);
                        intent.putExtra("superiorOrder",superiorOrderBean);
                        startActivity(intent);
                    }else if(code == 1){
                        ToastUtil.showShort("提交订单失败");
                    }else if(code == 2){
                        ToastUtil.showShort("没有选择商品");
                    }else if(code == 3){
                        ToastUtil.showShort("提交订单失败");
                    }else if (code == 4){
                        ToastUtil.showShort("没有库存");
                    }else{
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    // Unlike getDefaultReceiptAddress, a parse failure here also shows a message,
                    // because the user is waiting on the order.
                    e.printStackTrace();
                    ToastUtil.showShort("请求结果出错");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
                if(!CommonUtil.isNet()){
                    ToastUtil.showShort("网络未连接");
                }else{
                    ToastUtil.showShort("请求出错");
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads these values when it builds the request body, so they reflect the
                // count, address and message at submit time.
                Map<String,String> map = new HashMap<>();
                map.put("user_id",MyVariable.sUserBean.getId() + "");
                map.put("product_id",mCurrentSuperior.getId() + "");
                // Sends the quantity rather than mTotalPayAmount; the amount to pay is taken from
                // the response's "order_price".
                map.put("product_number",mTotalSuperiorCount + "");
                map.put("address_name",mReceiptAddressBean.getName());
                map.put("address_phone",mReceiptAddressBean.getPhone());
                String address = mReceiptAddressBean.getProvince() + mReceiptAddressBean.getCity()
                        + mReceiptAddressBean.getArea() + mReceiptAddressBean.getDetailAddress();
                map.put("address_address",address);
                // The buyer message is trimmed and may be an empty string when left blank.
                String leaveMessage = mLeaveMessageEt.getText().toString().trim();
                map.put("product_remark",leaveMessage);
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }
}
