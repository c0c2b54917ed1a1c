/*
 * Shows a order passed in as the "superiorOrder" parcelable, lets the user choose between two
 * payment methods, and offers cancel and pay actions. mPayMethod holds the choice (0 for Alipay, 1
 * for WeChat), and setCurrentPayStyle redraws the selection icons from it. Paying with method 0
 * runs two steps: zhifubaoGetSign asks the server for a signed order string, then zhifubaoPay
 * passes it to the Alipay SDK on a background thread. The SDK result is posted to mHandler on the
 * main thread, where resultStatus picks the toast shown. Cancelling asks for confirmation, then
 * posts the user id and order number.
 */
package com.valsavik.steven.houseinspector.activity.superior;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.SuperiorOrderBean;
import com.valsavik.steven.houseinspector.bean.ZhifubaoPayResultBean;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperiorPayActivity extends BaseActivity {

    private LinearLayout mBackLinearLayout;
    private TextView mCancelOrderTv;
    private TextView mPayAmountTv;
    private TextView mOrderNoTv;
    private TextView mReceiptName;
    private TextView mReceiptPhone;
    private TextView mReceiptAddress;
    private LinearLayout mAlipayPayll;
    private ImageView mAlipayPaySelectIv;
    private LinearLayout mWechatPayll;
    private ImageView mWechatPaySelectIv;
    private TextView mPayNowTv;

    /**
     * Read from the intent in initData and used by showOrderData, cancelOrder and zhifubaoGetSign.
     */
    private SuperiorOrderBean mSuperiorOrder;
    /**
     * Starts at 0, so Alipay is highlighted until the user picks the other method.
     */
    private int mPayMethod = 0;
    private String TAG = "SuperiorPayActivity";

    @Override
    protected int getContentViewId() {
        return R.layout.activity_superior_pay;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mCancelOrderTv = byId(R.id.tv_layout_back_top_bar_operate);
        // The top bar's generic action text is reused as the cancel-order button.
        mCancelOrderTv.setText(getString(R.string.cancel_order));
        mPayAmountTv = byId(R.id.tv_activity_superior_pay_order_amount);
        mOrderNoTv = byId(R.id.tv_activity_superior_pay_order_no);
        mReceiptName = byId(R.id.tv_activity_superior_pay_receipt_name);
        mReceiptPhone = byId(R.id.tv_activity_superior_pay_receipt_phone);
        mReceiptAddress = byId(R.id.tv_activity_superior_pay_receipt_address);
        mAlipayPayll = byId(R.id.ll_layout_payment_menthod_alipay);
        mAlipayPaySelectIv = byId(R.id.iv_layout_payment_method_alipay_select);
        mWechatPayll = byId(R.id.ll_layout_payment_menthod_wechat);
        mWechatPaySelectIv = byId(R.id.iv_layout_payment_method_wechat_select);
        mPayNowTv = byId(R.id.tv_activity_superior_pay_now);
    }

    @Override
    public void initData() {
        mSuperiorOrder = getIntent().getParcelableExtra("superiorOrder");

        showOrderData();

        setCurrentPayStyle(mPayMethod);
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCancelOrderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button starts cancelling; the negative listener is empty, so
                // that choice just closes the dialog.
                DialogUtil.showPNDialog(mContext, "您确定要取消订单", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog opened here is hidden by both cancelOrder callbacks.
                        DialogUtil.showProgressDialog(mContext, "正在取消订单");
                        cancelOrder();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });

        mAlipayPayll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPayMethod = 0;
                setCurrentPayStyle(mPayMethod);
            }
        });

        mWechatPayll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPayMethod = 1;
                setCurrentPayStyle(mPayMethod);
            }
        });

        mPayNowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Method 0 starts the Alipay flow; no progress dialog is shown while the sign
                // request runs.
                if (mPayMethod == 0) {//支付宝
                    zhifubaoGetSign();
                } else if (mPayMethod == 1) {//微信

                }
            }
        });
    }

    public void showOrderData() {
        // The amount is shown as returned by getPayAmount, after a yuan sign.
        mPayAmountTv.setText("￥" + mSuperiorOrder.getPayAmount());
        mOrderNoTv.setText(mSuperiorOrder.getOrderNo());
        mReceiptName.setText(mSuperiorOrder.getName());
        mReceiptPhone.setText(mSuperiorOrder.getPhone());
        mReceiptAddress.setText(mSuperiorOrder.getAddress());
    }

    /**
     * Setting both icons gray first means that, after setCurrentPayStyle, only the chosen icon is
     * blue.
     */
    public void setDefaultPayStyle() {
        mAlipayPaySelectIv.setImageResource(R.drawable.select_gray);
        mWechatPaySelectIv.setImageResource(R.drawable.select_gray);
    }

    public void setCurrentPayStyle(int payMethod) {
        // Values other than 0 and 1 leave both icons as they were.
        switch (payMethod) {
            case 0:
                setDefaultPayStyle();
                mAlipayPaySelectIv.setImageResource(R.drawable.select_blue);
                break;
            case 1:
                setDefaultPayStyle();
                mWechatPaySelectIv.setImageResource(R.drawable.select_blue);

                break;
        }

    }

    public void cancelOrder() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.example/index.php?g=App&m=Servicev1&a=OrderCancel",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject res = new JSONObject(response);
                            int code = res.getInt("code");
                            // On success only a toast is shown; the activity stays open.
                            if (code == 0) {
                                ToastUtil.showShort("订单已取消");

                            } else if (code == 1) {
                                ToastUtil.showShort("没有数据");
                            } else {
                                ToastUtil.showShort("请求结果出错");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Unparseable responses show the same message as an unexpected code.
                            ToastUtil.showShort("请求结果出错");
                        }
                    }
                },
                new Response.ErrorListener() {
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
                // MyVariable.sUserBean must already hold the logged-in user when this request is
                // built.
                map.put("user_id", "" + MyVariable.sUserBean.getId());
                map.put("order_unid", mSuperiorOrder.getOrderNo());
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }


    public void zhifubaoGetSign() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.example/index.php?g=App&m=Servicev1&a=GetSign",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, response);

                        try {
                            JSONObject res = new JSONObject(response);
                            int code = res.getInt("code");
                            if (code == 0) {
                                // The "data" field is passed unchanged to the SDK as its order
                                // string.
                                String orderInfo = res.getString("data");
                                Log.e(TAG, orderInfo);
                                zhifubaoPay(orderInfo);
                            } else if (code == 1) {
                                ToastUtil.showShort("订单不存在");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showShort("请求结果出错");
                        }
                    }
                },
                new Response.ErrorListener() {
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
                map.put("user_id", "" + MyVariable.sUserBean.getId());
                map.put("order_unid", "" + mSuperiorOrder.getOrderNo());
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    //支付宝支付
    private static final int ZHIFUBAO_SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ZHIFUBAO_SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    ZhifubaoPayResultBean payResult = new ZhifubaoPayResultBean((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.e(TAG, resultInfo.toString());
                    // Only status "9000" is reported as success; every other status, including a
                    // cancelled payment, shows the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.showShort("支付成功");

                    } else {
                        ToastUtil.showShort("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付业务
     */
    private void zhifubaoPay(String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask needs an Activity, so mContext is cast to one.
                PayTask alipay = new PayTask((Activity)mContext);
                // payV2 blocks until the payment UI finishes, which is why it runs on its own
                // thread; the true argument asks the SDK to show its loading view.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = ZHIFUBAO_SDK_PAY_FLAG;
                msg.obj = result;
                // The result map is handed back to the main thread because toasts are shown from
                // mHandler.
                mHandler.sendMessage(msg);
            }
        };

        // Each pay tap that gets a signed order string starts a new thread.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

}
