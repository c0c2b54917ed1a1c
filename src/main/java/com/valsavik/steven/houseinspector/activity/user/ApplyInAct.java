/*
 * Drives the screen where a user applies for, views or edits a service certification, choosing a
 * service type and attaching card, qualification and education images. The launching Intent
 * supplies a status, an application id and an apply mode, and the status decides whether fields
 * stay editable and what the save button does. RenZhengDetail fills the form from the server,
 * GetServiceSetting loads the selectable service types, and RenZhengEdit posts the form with every
 * picked image Base64-encoded. Image paths come back from three picker screens through
 * onActivityResult and are held in lists until submission. The apply mode also decides whether
 * leaving the screen first asks the user to log out.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.GsonBuilder;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.entities.EntityRenzhen;
import com.valsavik.steven.houseinspector.event.UpdateLoginStateEvent;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CacheUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.SPUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;
import com.valsavik.steven.houseinspector.utils.UtilMethord;
import com.valsavik.steven.houseinspector.utils.Variable;
import com.valsavik.steven.houseinspector.views.DialogProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order comes from BaseActivity: initView binds the views, initData reads the Intent
 * extras, and initEvent uses those extras to set up listeners and start the requests, so the
 * extras must be read before initEvent runs.
 */
public class ApplyInAct extends BaseActivity {


    private LinearLayout ll_layout_back_top_bar;

    private TextView mTopBarTitleTv;
    private ImageView iv_card_images;
    private ImageView iv_education_images;
    private ImageView iv_qualification_images;
    private TextView tv_service_type;
    private TextView tv_notice;
    private TextView tv_save;

    private LinearLayout ll_card_images;
    private LinearLayout ll_service_type;
    private LinearLayout ll_qualification_images;
    private LinearLayout ll_education_images;
    private EditText et_user_cardid;
    private EditText et_user_nicename;
    private EditText et_user_phone;


    /**
     * Application state from the Intent, -1 when absent: 0 is shown as under review, 1 as
     * certified, 2 as rejected and editable, and -1 as a new application.
     */
    private int status;

    /**
     * Request codes that tell onActivityResult which picker returned, so each result lands in its
     * own path list and preview.
     */
    private int to_card = 1001;
    private int to_qua = 1002;
    private int to_edu = 1003;
    //上传图片
    private ArrayList<String> listImageUrl = new ArrayList<>();
    private ArrayList<String> listImageUrlqua = new ArrayList<>();
    private ArrayList<String> listImageUrledu = new ArrayList<>();
    /**
     * Scratch list that imagelistto64list clears and refills on each call, so its contents only
     * hold for the call that is running.
     */
    private ArrayList<String> listImage64 = new ArrayList<>();

    /**
     * Reuses the field name, but the picker offers service types, not addresses.
     */
    private OptionsPickerView<String> mAddressSelectDialog;
    /**
     * Parallel to ERenzList: GetServiceSetting appends to both in the same order, so index i gives
     * a display name in one list and its type id in the other.
     */
    private ArrayList<String> mRenzhenList = new ArrayList<>();
    private ArrayList<EntityRenzhen> ERenzList = new ArrayList<>();
    /**
     * Stays -1 when the Intent has no application id, and then RenZhengDetail and RenZhengEdit
     * leave renzheng_id out of their parameters.
     */
    private int renzheng_id = 0;
    /**
     * Selected service type id; 0 means none chosen, which the save handler for status -1 rejects
     * with a toast.
     */
    private int renzheng_type = 0;
    private int renzheng_status = 0;
    /**
     * 1 makes both the hardware back key and the top-bar back button open the logout confirmation
     * instead of closing the screen.
     */
    private int applytype = 0;
    /**
     * Created in RenZhengEdit and set back to null by both request callbacks once the progress
     * dialog is dismissed.
     */
    private DialogProcess dialogProcess = null;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_apply_in;
    }

    @Override
    public void initView() {

        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitleTv.setText("申请加入");
        ll_card_images = byId(R.id.ll_card_images);
        ll_service_type = byId(R.id.ll_service_type);

        ll_qualification_images = byId(R.id.ll_qualification_images);
        ll_education_images = byId(R.id.ll_education_images);
        et_user_cardid = byId(R.id.et_user_cardid);
        et_user_nicename = byId(R.id.et_user_nicename);
        et_user_phone = byId(R.id.et_user_phone);
        iv_card_images = byId(R.id.iv_card_images);
        iv_qualification_images = byId(R.id.iv_qualification_images);
        iv_education_images = byId(R.id.iv_education_images);
        tv_service_type = byId(R.id.tv_service_type);
        tv_notice = byId(R.id.tv_notice);
        tv_save = byId(R.id.tv_save);
        ll_layout_back_top_bar = byId(R.id.ll_layout_back_top_bar);


    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        status = intent.getIntExtra("status", -1);
        renzheng_id = intent.getIntExtra("renzheng_id", -1);
        applytype = intent.getIntExtra("applytype", -1);
        renzheng_type = intent.getIntExtra("renzheng_type", 0);
        // Shows the type name passed by the caller; for an existing application RenZhengDetail may
        // later replace it with the name from the server.
        tv_service_type.setText(intent.getStringExtra("renzheng_type2"));



    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == to_card && resultCode == Activity.RESULT_OK) {
            // Replaces the previous selection instead of adding to it, so picking again discards
            // the paths chosen before.
            listImageUrl = data.getStringArrayListExtra("select_result");
            if (listImageUrl.size() != 0) {
                // Only the first path is decoded, at 180 by 120, as a preview; the full list is
                // still what gets uploaded.
                iv_card_images.setImageBitmap(UtilMethord.decodeBitmap(listImageUrl.get(0), 180, 120));
            }
        } else if (requestCode == to_qua && resultCode == Activity.RESULT_OK) {
            listImageUrlqua = data.getStringArrayListExtra("select_result");
            if (listImageUrlqua.size() != 0) {
                iv_qualification_images.setImageBitmap(UtilMethord.decodeBitmap(listImageUrlqua.get(0), 180, 120));
            }
        } else if (requestCode == to_edu && resultCode == Activity.RESULT_OK) {
            listImageUrledu = data.getStringArrayListExtra("select_result");
            if (listImageUrledu.size() != 0) {
                iv_education_images.setImageBitmap(UtilMethord.decodeBitmap(listImageUrledu.get(0), 180, 120));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the top-bar back button in initEvent, so both ways out behave the same.
        if (applytype == 1) {
            showPopSelect();
        } else {
            finish();
        }
    }

    @Override
    public void initEvent() {
        ll_layout_back_top_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (applytype == 1) {
                    showPopSelect();
                } else {
                    finish();
                }

            }
        });
        // Every branch calls RenZhengDetail to fill the form, but only -1 and 2 give the save
        // button a listener; for 0 and 1 it just shows a state label and tapping it does nothing.
        switch (status) {
            case -1:
                RenZhengDetail();
                tv_notice.setVisibility(View.GONE);
                tv_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A new application needs a type chosen either from the Intent or from the
                        // picker before it can be submitted.
                        if (renzheng_type != 0) {
                            RenZhengEdit();
                        } else {
                            Toast.makeText(ApplyInAct.this, "请选择认证类型!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case 0:
                RenZhengDetail();
                tv_notice.setVisibility(View.VISIBLE);
                tv_notice.setText("提示：您的信息正在审核，请耐心等待审核结果。");
                tv_save.setText("审核中");
                tv_save.setBackgroundResource(R.drawable.bg_solid_gray_coners_30);
                // Removing focus keeps the keyboard from opening on these fields while the
                // application is under review or already certified.
                tv_service_type.setFocusable(false);
                et_user_nicename.setFocusable(false);
                et_user_phone.setFocusable(false);
                et_user_cardid.setFocusable(false);
                break;
            case 1:
                RenZhengDetail();
                tv_notice.setVisibility(View.GONE);
                tv_save.setText("已认证");
                tv_save.setFocusable(false);
                tv_save.setBackgroundResource(R.drawable.bg_solid_gray_coners_30);
                tv_service_type.setFocusable(false);
                et_user_nicename.setFocusable(false);
                et_user_phone.setFocusable(false);
                et_user_cardid.setFocusable(false);
                break;
            case 2:
                RenZhengDetail();
                tv_notice.setVisibility(View.VISIBLE);
                tv_notice.setText("提示：您的信息未通过审核，请点击修改后重新申请。");
                tv_save.setText("修改");
                tv_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RenZhengEdit();
                    }
                });
                break;
        }
        // Runs for every status so the type picker has options; until its response arrives both
        // lists are empty and the picker has nothing to show.
        GetServiceSetting();
        ll_card_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Image pickers and the type picker open only for status -1 or 2, which keeps
                // submitted and approved applications read-only.
                if ((status != 1) & (status != 0)) {
                    Intent intent = new Intent(ApplyInAct.this, CardImguploadAct.class);
                    startActivityForResult(intent, to_card);
                }
            }
        });
        ll_education_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((status != 1) & (status != 0)) {
                    Intent intent1 = new Intent(ApplyInAct.this, EduuploadAct.class);
                    startActivityForResult(intent1, to_edu);
                }
            }
        });
        ll_qualification_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((status != 1) & (status != 0)) {
                    Intent intent2 = new Intent(ApplyInAct.this, QuauploadAct.class);
                    startActivityForResult(intent2, to_qua);
                }
            }
        });

        ll_service_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((status != 1) & (status != 0)) {
                    showAddressSelectDialog();
                }
            }
        });
        // A user who already holds a certification and starts a new application only picks a type
        // and qualification images; name, phone, ID card, card and education images and their
        // divider views are hidden, and RenZhengEdit leaves the matching parameters out.
        if ((boolean) SPUtil.get("haverenzhen", false) && status == -1) {
            ll_card_images.setVisibility(View.GONE);
            ll_education_images.setVisibility(View.GONE);
            findViewById(R.id.ll_name).setVisibility(View.GONE);
            findViewById(R.id.ll_phone).setVisibility(View.GONE);
            findViewById(R.id.ll_card).setVisibility(View.GONE);

            findViewById(R.id.v_view1).setVisibility(View.GONE);
            findViewById(R.id.v_view2).setVisibility(View.GONE);
            findViewById(R.id.v_view3).setVisibility(View.GONE);
            findViewById(R.id.v_view4).setVisibility(View.GONE);
            findViewById(R.id.v_view5).setVisibility(View.GONE);

        }

        // Runs last, after the requests have been queued; it sets the shared disk cache path and a
        // memory cache that other screens read through CacheUtil and Variable.
        initCache();//初始化缓存路径和大小

    }

    /**
     * Builds a new picker each time it opens, so it always shows the current contents of
     * mRenzhenList.
     */
    public void showAddressSelectDialog() {
        mAddressSelectDialog = new OptionsPickerView<String>(mContext);
        mAddressSelectDialog.setTitle(""); //设置title
        mAddressSelectDialog.setPicker(mRenzhenList); //一级选择器
        mAddressSelectDialog.setCyclic(false);// 不循环
        mAddressSelectDialog.setSelectOptions(0); // 默认选择第一个
        mAddressSelectDialog.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // Works only because both lists share indices; for example, choosing option 2
                // shows mRenzhenList[2] and stores the type_id kept in ERenzList[2].
                tv_service_type.setText(mRenzhenList.get(options1));
                renzheng_type = ERenzList.get(options1).getId();
            }
        });
        mAddressSelectDialog.show();


    }

    /**
     * Turns local image paths into a pretty-printed JSON array of Base64 strings, one per path in
     * the same order; an empty list gives "[]".
     */
    private String imagelistto64list(ArrayList<String> list) {
        // Clearing first matters because getParams calls this up to three times in a row on the
        // same scratch list; without it the education array would also hold the card images.
        listImage64.clear();
        for (int i = 0; i < list.size(); i++) {
            listImage64.add(UtilMethord.path2Base6450per(list.get(i)));
        }
        GsonBuilder gb = new GsonBuilder();
        String s2 = gb.setPrettyPrinting().create().toJson(listImage64);
        return s2;
    }

    /**
     * Sends the application with a blocking progress dialog; on success the screen switches to its
     * under-review look without reloading.
     */
    public void RenZhengEdit() {
        dialogProcess = new DialogProcess(this);
        dialogProcess.show();

        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=RenZhengEdit", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialogProcess.dismiss();
                dialogProcess = null;

                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        tv_notice.setVisibility(View.VISIBLE);
                        tv_notice.setText("提示：您的信息正在审核，请耐心等待审核结果。");
                        tv_save.setText("审核中");
                        tv_save.setBackgroundResource(R.drawable.bg_solid_gray_coners_30);
                        // Swapping in an empty listener stops a second submission after the server
                        // has accepted one; the status field is left as it was.
                        tv_save.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                    } else {
                        // A reply with a nonzero code or unreadable JSON only shows a toast, and
                        // the form stays as it was so the user can try again.
                        ToastUtil.showShort("请求结果出错");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showShort("请求结果出错");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogProcess.dismiss();
                dialogProcess = null;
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
                map.put("service_type", renzheng_type + "");
                if (renzheng_id != -1) {
                    map.put("renzheng_id", renzheng_id + "");
                }
                map.put("qualification_images", imagelistto64list(listImageUrlqua));
                // Mirrors the field hiding in initEvent: when those fields are hidden, their
                // values and images are not sent.
                if (((boolean) SPUtil.get("haverenzhen", false)) && (status == -1)) {

                } else {
                    map.put("user_nicename", et_user_nicename.getText().toString());
                    map.put("user_cardid", et_user_cardid.getText().toString());
                    map.put("card_images", imagelistto64list(listImageUrl));
                    map.put("education_images", imagelistto64list(listImageUrledu));
                }

                // The map with every form value is passed through ApiUtil.encryptParams, and its
                // result becomes the request body.
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * Fetches the service types the user can pick from.
     */
    public void GetServiceSetting() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=GetServiceSetting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        // Both lists are cleared together before refilling so they stay the same
                        // length and index-aligned even if this runs again.
                        mRenzhenList.clear();
                        ERenzList.clear();
                        JSONObject jsonObject1 = res.getJSONObject("data");
                        // Each entry of data.service_types supplies type_name for display and
                        // type_id for submission; a missing key throws JSONException, leaving the
                        // lists filled only up to that entry.
                        JSONArray jsonArrayservice_types = jsonObject1.getJSONArray("service_types");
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
        }, new Response.ErrorListener() {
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
     * Loads the stored application and fills the form; images are fetched only when status is 0 or
     * 1, so a rejected or new application starts with empty previews.
     */
    public void RenZhengDetail() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=RenZhengDetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    int code = res.getInt("code");
                    if (code == 0) {
                        JSONObject jsonObject1 = res.getJSONObject("data");
                        // A new application keeps the type passed in through the Intent; only an
                        // existing one is overwritten with the type saved on the server.
                        if (renzheng_id != -1) {//新申请保留已选的类型
                            renzheng_type = jsonObject1.getInt("renzheng_type");
                            tv_service_type.setText(jsonObject1.getString("renzheng_type2"));
                        }
                        et_user_nicename.setText(jsonObject1.getString("user_nicename"));
                        et_user_phone.setText(jsonObject1.getString("user_phone"));
                        et_user_cardid.setText(jsonObject1.getString("user_cardid"));
                        // Non-short-circuit OR; both sides are plain comparisons, so the result
                        // matches the usual logical OR.
                        if ((status == 1) | (status == 0)) {
                            JSONArray jsonArraycardimg = jsonObject1.getJSONArray("card_image");
                            if (jsonArraycardimg.length() != 0) {
                                // Only the first stored path of each array is shown, prefixed with
                                // ApiUtil.imageUrl; max width and height of 0 make Volley decode
                                // without scaling, and RGB_565 uses two bytes per pixel.
                                ImageRequest imageRequest = new ImageRequest(ApiUtil.imageUrl + jsonArraycardimg.get(0).toString(),
                                        new Response.Listener<Bitmap>() {
                                            @Override
                                            public void onResponse(Bitmap response) {
                                                iv_card_images.setImageBitmap(response);
                                            }

                                        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                    // A failed image load is dropped silently, leaving the preview
                                    // as it was.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });
                                MyVariable.sRequestQueue.add(imageRequest);

                            }
                            JSONArray jsonArrayqualification_image = jsonObject1.getJSONArray("qualification_image");
                            if (jsonArrayqualification_image.length() != 0) {
                                ImageRequest imageRequest = new ImageRequest(ApiUtil.imageUrl + jsonArrayqualification_image.get(0).toString(),
                                        new Response.Listener<Bitmap>() {
                                            @Override
                                            public void onResponse(Bitmap response) {
                                                iv_qualification_images.setImageBitmap(response);
                                            }

                                        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });
                                MyVariable.sRequestQueue.add(imageRequest);
                            }

                            JSONArray jsonArrayeducation_image = jsonObject1.getJSONArray("education_image");
                            if (jsonArrayeducation_image.length() != 0) {
                                ImageRequest imageRequest = new ImageRequest(ApiUtil.imageUrl + jsonArrayeducation_image.get(0).toString(),
                                        new Response.Listener<Bitmap>() {
                                            @Override
                                            public void onResponse(Bitmap response) {
                                                iv_education_images.setImageBitmap(response);
                                            }

                                        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                    }
                                });
                                MyVariable.sRequestQueue.add(imageRequest);
                            }


                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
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
                // Without an application id the request carries only user_id, and the reply then
                // fills the form with whatever the server returns for that user.
                if (renzheng_id != -1) {
                    map.put("renzheng_id", renzheng_id + "");
                }
                return ApiUtil.encryptParams(map);
            }
        };
        MyVariable.sRequestQueue.add(request);
    }

    /**
     * 退出登录确认弹窗
     */

    private void showPopSelect() {

        // The popup layout is reused from another screen, so its title is overwritten below with a
        // logout question.
        View view = LayoutInflater.from(this).inflate(R.layout.update_select_sort_pop, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(view);
        window.setFocusable(true);
        // An ARGB color whose alpha byte is B0 gives a partly see-through black backdrop over the
        // whole screen.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        window.setBackgroundDrawable(dw);

        // The window is MATCH_PARENT in both directions, so BOTTOM gravity with zero offsets puts
        // it over the full screen.
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        TextView tvAddVideo = view.findViewById(R.id.tv_ok);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText("是否退出?");

        tvAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the in-memory user and bitmap and the stored "user" entry and
                // posts UpdateLoginStateEvent, then opens the login screen and finishes this one.
                SPUtil.put("wantexit", 1);
                MyVariable.sUserBean = null;
                MyVariable.sUserBitmap = null;
                SPUtil.remove("user");
                EventBus.getDefault().post(new UpdateLoginStateEvent());
                startActivity(new Intent(ApplyInAct.this, UserLoginActivity.class));
                finish();
                window.dismiss();
            }
        });
        TextView tvTakeVideo = view.findViewById(R.id.tv_cancel);
        tvTakeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    /**
     * 初始化缓存器
     */
    private void initCache() {
        // A fixed path under the app's private data directory; mkdirs creates any missing parent
        // directories, and the result is not checked.
        File cache = new File("/data/data/com.valsavik.steven.houseinspector/nado_cache");//cache
        if (!cache.exists()) {
            cache.mkdirs();
        }

        CacheUtil.cacheUri = "/data/data/com.valsavik.steven.houseinspector/nado_cache/";

        // 获取应用程序最大可用内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // maxMemory is in bytes, so a 256 MB heap gives a 64 MB limit; sizeOf returns each
        // bitmap's byte count so entries are measured in the same unit.
        int cacheSize = maxMemory / 4;
        // 设置图片缓存大小为程序最大可用内存的1/4
        Variable.cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measuring by bytes rather than by entry count lets a few large bitmaps evict
                // many small ones once the limit is reached.
                return value.getByteCount();
            }
        };
    }
}
