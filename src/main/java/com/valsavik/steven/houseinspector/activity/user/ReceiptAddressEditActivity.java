/*
 * Shows a form for adding or editing a delivery address and saves it to the server. initData
 * starts a background thread that parses the bundled area JSON into three index-aligned lists of
 * provinces, cities and areas. The main-thread handler sets mAddressLoaded once parsing finishes,
 * and that flag gates the province, city and area picker. When the intent's type is 1, the form
 * and the selected region are filled from a ReceiptAddressBean. Saving validates the fields, then
 * submitReceiptAddress posts them through Volley; a zero response code broadcasts
 * UpdateReceiptAddressEvent over EventBus and closes the screen.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bigkoo.pickerview.OptionsPickerView;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.ReceiptAddressBean;
import com.valsavik.steven.houseinspector.event.UpdateReceiptAddressEvent;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:收货地址编辑
 */
public class ReceiptAddressEditActivity extends BaseActivity {
    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitleTv;
    private TextView mSaveTv;

    private EditText mNameEt;
    private EditText mPhoneEt;
    private LinearLayout mAddressll;
    private TextView mAddressTv;
    private EditText mDetailAddressEt;

    /**
     * Rebuilt on every tap of the address row, so it always opens at the first province.
     */
    private OptionsPickerView<String> mAddressSelectDialog;

    /* 所有地区列表 */
    private ArrayList<String> mAllProvinceList = new ArrayList<String>();
    /**
     * Cities per province: index i matches mAllProvinceList index i. A province without cities
     * gets a single empty string so the picker still has one entry.
     */
    private ArrayList<ArrayList<String>> mAllCityList = new ArrayList<ArrayList<String>>();
    /**
     * Areas per city per province, indexed [province][city][area] in step with the two lists
     * above; a city or province without areas holds a single empty string.
     */
    private ArrayList<ArrayList<ArrayList<String>>> mAllAreaList = new ArrayList<ArrayList<ArrayList<String>>>();

    /* 地址 */
    private String mProvince="";
    /**
     * The chosen region, filled from the picker or from the edited bean and read on save. Only
     * mProvince is checked for emptiness, so city and area may be sent as empty strings.
     */
    private String mCity="";
    private String mArea="";

    /* 数据类型，1代表编辑，其他代表新增 */
    private int mType = 0;

    /**
     * Set only when editing (mType 1); getParams reads its id under the same condition.
     */
    private ReceiptAddressBean mReceiptAddressBean;

    private String TAG = "ReceiptAddressEdit";

    /**
     * Message codes posted from the parsing thread to mHandler.
     */
    private static final int INIT_ADDRESS_SUCCESS = 0;
    private static final int INIT_ADDRESS_ERROR = 1;
    /* 地区数据读完才能打开选择框 */
    private boolean mAddressLoaded = false;
    /**
     * Created in a field initializer on the main thread, so it uses the main looper and
     * handleMessage runs on the UI thread, where the flag and the toast can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_ADDRESS_SUCCESS:
                    mAddressLoaded = true;
                    // Logs the whole parsed area tree at error level.
                    Log.e(TAG, mAllAreaList.toString());
                    break;

                case INIT_ADDRESS_ERROR:
                    ToastUtil.showShort("地区初始化失败");
                    break;
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_receipt_address_edit;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText(getString(R.string.receipt_info));

        mSaveTv = byId(R.id.tv_layout_back_top_bar_operate);
        mSaveTv.setText(getString(R.string.save));

        mNameEt = byId(R.id.et_activity_receipt_address_edit_name);
        mPhoneEt = byId(R.id.et_activity_receipt_address_edit_phone);
        mAddressll = byId(R.id.ll_activity_receipt_address_edit_address);
        mAddressTv = byId(R.id.tv_activity_receipt_address_edit_address);
        mDetailAddressEt = byId(R.id.et_activity_receipt_address_edit_detail_address);
    }

    @Override
    public void initData() {
        // The region lists load asynchronously, so the rest of initData runs before they are
        // ready; the prefilled region strings do not depend on them.
        initAddressData();
        // Defaults to 0, meaning add, when no type extra is passed.
        mType = getIntent().getIntExtra("type", 0);
        if (mType == 1) {
            // In edit mode the bean extra must be present, since its getters are called directly.
            ReceiptAddressBean receiptAddressBean = getIntent().getParcelableExtra("receiptAddressBean");
            mReceiptAddressBean = receiptAddressBean;
            // Copying the region into the fields lets an edited address pass the province check
            // without reopening the picker.
            mProvince = receiptAddressBean.getProvince();
            mCity = receiptAddressBean.getCity();
            mArea = receiptAddressBean.getArea();

            mNameEt.setText(receiptAddressBean.getName());
            mPhoneEt.setText(receiptAddressBean.getPhone());
            mAddressTv.setText(mProvince + " " + mCity + " " + mArea);
            mDetailAddressEt.setText(receiptAddressBean.getDetailAddress());
        }
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAddressll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before loading finishes, or after loading failed, do nothing, because the
                // picker needs the full lists.
                if (mAddressLoaded) {
                    showAddressSelectDialog();
                }
            }
        });

        mSaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toast appears on every tap, before validation.
                ToastUtil.showShort("保存");
                String name = mNameEt.getText().toString().trim();
                String phone = mPhoneEt.getText().toString().trim();
                String province = mProvince;
                String city = mCity;
                String area = mArea;
                String detailAddress = mDetailAddressEt.getText().toString().trim();

                // Checks run in order and only the first failure is reported; the phone format
                // check is delegated to CommonUtil.isPhone.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showShort("请输入收货人姓名");
                } else if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort("请输入手机号");
                } else if (!CommonUtil.isPhone(phone)) {
                    ToastUtil.showShort("请输入正确的手机号");
                } else if (TextUtils.isEmpty(province)) {
                    ToastUtil.showShort("请选择省、市、区");
                } else if (TextUtils.isEmpty(detailAddress)) {
                    ToastUtil.showShort("请输入详细地址");
                } else {
                    // The progress dialog is hidden by both the success and the error listener of
                    // the request.
                    DialogUtil.showProgressDialog(mContext, "正在保存数据");
                    submitReceiptAddress(name, phone, province, city, area, detailAddress);
                }
            }
        });
    }

    /**
     * 初始化所有地区数据
     */
    public void initAddressData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    InputStream is = getAssets().open("area_data.json");
                    byte[] buf = new byte[1024];
                    int len;
                    // 先读取全部字节再整体解码，避免多字节字符被缓冲区截断
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // Copies the stream in 1024-byte chunks until read returns -1 at end of
                    // stream.
                    while ((len = is.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                    }
                    is.close();
                    // The file is decoded as GBK, so it must be stored in that encoding.
                    stringBuilder.append(new String(outputStream.toByteArray(), "gbk"));

                    JSONObject data = new JSONObject(stringBuilder.toString());
                    // Expected shape: an areaList array of provinces with name p and cities c,
                    // each city with name n and areas a, each area with name s.
                    JSONArray addressList = data.getJSONArray("areaList");

                    int provinceLength = addressList.length();
                    for (int i = 0; i < provinceLength; i++) {
                        JSONObject provinceItem = addressList.getJSONObject(i);
                        String province = provinceItem.getString("p");
                        mAllProvinceList.add(province);

                        JSONArray cityArray;
                        // A province without a c array is treated as having no cities instead of
                        // aborting the whole parse.
                        try {
                            cityArray = provinceItem.getJSONArray("c");
                        } catch (Exception e) {
                            cityArray = new JSONArray();
                        }

                        ArrayList<String> cityList = new ArrayList<String>();
                        // An empty placeholder city keeps the picker's second column non-empty for
                        // this province.
                        if (cityArray.length() == 0) {
                            cityList.add("");
                        }

                        int cityLength = cityArray.length();
                        ArrayList<ArrayList<String>> mProvinceAreaList = new ArrayList<ArrayList<String>>();
                        for (int j = 0; j < cityLength; j++) {
                            JSONObject cityItem = cityArray.getJSONObject(j);
                            String city = cityItem.getString("n");
                            cityList.add(city);

                            JSONArray areaArray;
                            try {
                                // A missing a array likewise becomes an empty list, and then a
                                // single empty area.
                                areaArray = cityItem.getJSONArray("a");
                            } catch (JSONException e) {
                                areaArray = new JSONArray();
                            }

                            ArrayList<String> cityAreaList = new ArrayList<String>();
                            if (areaArray.length() == 0) {
                                cityAreaList.add("");
                            }

                            for (int k = 0; k < areaArray.length(); k++) {
                                JSONObject areaItem = areaArray.getJSONObject(k);
                                String area = areaItem.getString("s");
                                cityAreaList.add(area);
                            }

                            mProvinceAreaList.add(cityAreaList);
                        }
                        // 没有城市的省份，对应唯一的空城市给一个空区
                        if (cityLength == 0) {
                            // Example: a province with no c array ends with cityList [""] and area
                            // list [[""]], so picker indices 0, 0, 0 resolve to an empty city and
                            // area.
                            ArrayList<String> noAreaList = new ArrayList<String>();
                            noAreaList.add("");
                            mProvinceAreaList.add(noAreaList);
                        }

                        mAllCityList.add(cityList);
                        mAllAreaList.add(mProvinceAreaList);
                    }

                    // Success is posted only after every province has been added; any exception,
                    // such as a missing file or a missing required key, posts the error code
                    // instead and leaves mAddressLoaded false.
                    Message msg = mHandler.obtainMessage();
                    msg.what = INIT_ADDRESS_SUCCESS;
                    mHandler.sendMessage(msg);

                } catch (Exception e) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = INIT_ADDRESS_ERROR;
                    mHandler.sendMessage(msg);

                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void showAddressSelectDialog() {
        mAddressSelectDialog = new OptionsPickerView<String>(mContext);
        // The true flag links the columns so the city and area columns follow the chosen province
        // and city.
        mAddressSelectDialog.setPicker(mAllProvinceList, mAllCityList, mAllAreaList, true);
        mAddressSelectDialog.setTitle("选择城市");
        mAddressSelectDialog.setCyclic(false, false, false);
        mAddressSelectDialog.setSelectOptions(0, 0, 0);
        mAddressSelectDialog.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3) {
                // The three indices address the same nested lists, so a selection always maps to
                // an existing entry, possibly an empty placeholder string.
                mProvince = mAllProvinceList.get(option1);
                mCity = mAllCityList.get(option1).get(option2);
                mArea = mAllAreaList.get(option1).get(option2).get(option3);

                // The label uses the same space-separated format as the edit prefill.
                mAddressTv.setText(mProvince + " " + mCity + " " + mArea);
            }
        });
        mAddressSelectDialog.show();
    }

    /**
     * 提交收货地址
     */
    public void submitReceiptAddress(final String name, final String phone, final String province,
                                     final String city, final String area, final String detailAddress) {
        // POSTs the address to the server; Volley delivers both listeners on the main thread.
        StringRequest saveAddressRequest = new StringRequest(Request.Method.POST,
                "https://app-server.example/index.php?g=App&m=Servicev1&a=EditAddress",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            int code = responseObject.getInt("code");
                            // Only code 0 counts as saved; other codes show an error toast and
                            // keep the screen open, and unparseable responses are only printed.
                            if (code == 0) {
                                ToastUtil.showShort("保存成功");
                                // Posted before finish so subscribers learn the address list
                                // changed.
                                EventBus.getDefault().post(new UpdateReceiptAddressEvent());

                                finish();
                            } else {
                                ToastUtil.showShort("请求结果出错");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.hideProgressDialog();
                // Uses the current connection state to tell a missing network apart from other
                // request failures.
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
                // Only edits send address_id, so an add request carries none.
                if (mType == 1) {
                    map.put("address_id", mReceiptAddressBean.getId() + "");
                }
                // Reads the user id from MyVariable.sUserBean, which must be set by this point.
                map.put("user_id", MyVariable.sUserBean.getId() + "");
                map.put("address_name", name);
                map.put("address_phone", phone);
                map.put("address_province", province);
                map.put("address_city", city);
                map.put("address_area", area);
                map.put("address_address", detailAddress);
                // The request body is whatever ApiUtil.encryptParams returns for this map, not the
                // raw map.
                return ApiUtil.encryptParams(map);
            }
        };
        // Queued on the shared request queue; the call returns at once and the listeners run
        // later.
        MyVariable.sRequestQueue.add(saveAddressRequest);
    }
}
