/*
 * Builds the "my" profile page: the avatar and its blurred backdrop, name, address, gender icon,
 * the bound phone or WeChat nickname, the customer service number, and menu rows that open other
 * screens. Most rows send a user to the login screen when no user is set. The page draws from
 * shared static state in MyVariable (sUserBean, sUserBitmap). setUserInfo and setBindStyle redraw
 * from that state whenever an UpdateLoginStateEvent or UpdateUserInfoEvent arrives. initData
 * registers with EventBus and onDestroy unregisters. GetUserinfo asks the server for the user's
 * image URL, and when it differs, savePhoto downloads it, caches it and posts UpdateUserInfoEvent,
 * which makes this page redraw itself.
 */
package com.valsavik.steven.houseinspector.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.activity.knowledge.CollectedKnowledgeActivity;
import com.valsavik.steven.houseinspector.activity.superior.CollectedSuperiorActivity;
import com.valsavik.steven.houseinspector.activity.user.MyIntroductionAct;
import com.valsavik.steven.houseinspector.activity.user.MyRankAct;
import com.valsavik.steven.houseinspector.activity.user.MyRenzhenAct;
import com.valsavik.steven.houseinspector.activity.user.SuperiorOrderActivity;
import com.valsavik.steven.houseinspector.activity.user.UserLoginActivity;
import com.valsavik.steven.houseinspector.activity.user.UserSetActivity;
import com.valsavik.steven.houseinspector.base.BaseFragment;
import com.valsavik.steven.houseinspector.event.UpdateLoginStateEvent;
import com.valsavik.steven.houseinspector.event.UpdateUserInfoEvent;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.DisplayUtil;
import com.valsavik.steven.houseinspector.utils.ImageUtil;
import com.valsavik.steven.houseinspector.utils.SPUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;
import com.valsavik.steven.houseinspector.widget.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseFragment {
    private String TAG = "MyFragment";
    private ImageView mBlurHeadPhotoIv;
    private CircleImageView mHeadPhotoCiv;
    private LinearLayout mSetll;
    private LinearLayout mUserInfoll;
    private LinearLayout mUserNameAddressSexll;
    private TextView mUserNameTv;
    private TextView mAddressTv;
    private ImageView mSexImageView;
    private LinearLayout mServiceOrderll;
    private LinearLayout mSuperiorOrderll;
    private LinearLayout mCollectedKnowledgell;
    private LinearLayout mCollectedSuperiorll;
    private LinearLayout mBindPhoneNumll;
    private TextView mBindPhoneNumTv;
    private LinearLayout mBindWechatNumll;
    private TextView mBindWechatNicknameTv;
    private LinearLayout mCustomerServicePhonell;
    private TextView mCustomerServicePhoneTv;
    private ImageView iv_fragment_my_set;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_my;
    }

    //初始化view
    @Override
    public void initView() {
        //顶部背景的模糊头像
        mBlurHeadPhotoIv = byId(R.id.iv_fragment_my_blur_head_photo);
        //顶部个人信息的头像
        mHeadPhotoCiv = byId(R.id.civ_fragment_my_head_photo);
        // The default photo is blurred into the header backdrop at once, so the page has a
        // backdrop before setUserInfo applies any user data; setUserInfo later replaces it in
        // every branch.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defalut_photo);
            mBlurHeadPhotoIv.setImageBitmap(ImageUtil.blurBitmap(bitmap));
        //设置
        mSetll = byId(R.id.ll_fragment_my_set);
        //个人信息
        mUserInfoll = byId(R.id.ll_fragment_my_info);
        //个人个人名称、地址和性别
        mUserNameAddressSexll = byId(R.id.ll_fragment_my_name_address_sex);
        //个人名称
        mUserNameTv = byId(R.id.tv_fragment_my_nickname);
        //个人地址
        mAddressTv = byId(R.id.tv_fragment_my_address);
        //个人性别
        mSexImageView = byId(R.id.iv_fragment_my_sex);
        //服务订单
        mServiceOrderll = byId(R.id.ll_layout_fragment_my_main_menu_service_order);
        //上门订单
        mSuperiorOrderll = byId(R.id.ll_layout_fragment_my_main_menu_superior_order);
        //收藏知识库条目
        mCollectedKnowledgell = byId(R.id.ll_layout_fragment_my_main_menu_collected_knowledge);
        //收藏专家条目
        mCollectedSuperiorll = byId(R.id.ll_layout_fragment_my_main_menu_collected_superior);
        //绑定手机
        mBindPhoneNumll = byId(R.id.ll_layout_fragment_my_secondary_menu_bind_mobile_phone);
        //手机号码
        mBindPhoneNumTv = byId(R.id.tv_layout_fragment_my_secondary_menu_bind_mobile_phone);
        //绑定微信
        mBindWechatNumll = byId(R.id.ll_layout_fragment_my_secondary_menu_bind_wechat);
        //微信昵称
        mBindWechatNicknameTv = byId(R.id.tv_layout_fragment_my_secondary_menu_bind_wechat_nickname);
        //客服电话
        mCustomerServicePhonell = byId(R.id.ll_layout_fragment_my_secondary_menu_customer_service_phone);
        //客服电话号码
        mCustomerServicePhoneTv = byId(R.id.tv_layout_fragment_my_secondary_menu_customer_service_phone);
        iv_fragment_my_set =  byId(R.id.iv_fragment_my_set);
    }
    @Override
    public void onResume() {
        super.onResume();
        // A stored wantexit value of 1 makes this page finish its host activity when it resumes.
        // The flag is written back to 0 before finishing, so a later resume does not close the
        // activity again.
        if(SPUtil.get("wantexit",0)==Integer.valueOf(1)){
            Log.e("tag","wantexit1");
            SPUtil.put("wantexit",0);
            getActivity().finish();
        }else{
            Log.e("tag","wantexit0");
        }
        if(MyVariable.sUserBean != null){
        }
    }
    //初始化数据
    @Override
    public void initData() {
        //根据当前登录状态设置绑定方式样式
        setBindStyle();
        //订阅登录状态和用户信息更新事件，在onDestroy中取消订阅
        EventBus.getDefault().register(this);
        // The cached user state is drawn first, so the page shows something at once; GetUserinfo
        // then refreshes the avatar. Registering with EventBus before GetUserinfo runs lets the
        // UpdateUserInfoEvent posted by savePhoto reach this fragment. initView must already have
        // filled the view fields, because setBindStyle and setUserInfo use them here.
        setUserInfo();
        GetUserinfo();
    }
    //添加监听
    @Override
    public void initEvent() {
        //设置
        mSetll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, UserSetActivity.class));
            }
        });
        //点击用户信息
        mUserInfoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyVariable.sUserBean == null) {
                    //如果未登录，则跳转到登录界面
                    startActivity(new Intent(mActivity, UserLoginActivity.class));
                }
            }
        });
        //服务订单
        mServiceOrderll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This row only shows a toast and opens no screen, whether or not a user is logged
                // in.
                ToastUtil.showShort("服务订单");
            }
        });
        //上门订单
        mSuperiorOrderll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyVariable.sUserBean == null) {
                    //如果未登录，则跳转到登录界面
                    startActivity(new Intent(mActivity, UserLoginActivity.class));
                } else {
                    //如果已经登录，则跳转到上门订单
                    startActivity(new Intent(mActivity, SuperiorOrderActivity.class));
                }
            }
        });
        //收藏知识库条目
        mCollectedKnowledgell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyVariable.sUserBean == null) {
                    //如果未登录，则跳转到登录界面
                    startActivity(new Intent(mActivity, UserLoginActivity.class));
                } else {
                    //如果已经登录，则跳转到收藏知识库条目
                    startActivity(new Intent(mActivity, CollectedKnowledgeActivity.class));
                }
            }
        });
        //收藏专家条目
        mCollectedSuperiorll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyVariable.sUserBean == null) {
                    //如果未登录，则跳转到登录界面
                    startActivity(new Intent(mActivity, UserLoginActivity.class));
                } else {
                    //如果已经登录，则跳转到收藏专家条目
                    startActivity(new Intent(mActivity, CollectedSuperiorActivity.class));
                }
            }
        });
        //客服电话条目
        mCustomerServicePhonell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyVariable.sUserBean == null) {
                    //如果未登录，则跳转到登录界面
                    startActivity(new Intent(mActivity, UserLoginActivity.class));
                } else {
                    //如果已经登录，则跳转到认证页面
                    startActivity(new Intent(mActivity, MyRenzhenAct.class));
                }
            }
        });
        //绑定微信条目：已登录跳转到个人介绍，未登录跳转到登录界面
        mBindWechatNumll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.sUserBean != null){
                    startActivity(new Intent(mActivity,MyIntroductionAct.class));
                }else{
                    startActivity(new Intent(mActivity,UserLoginActivity.class));
                }
            }
        });
    }
    //根据用户登录信息展示用户昵称和头像,地址及性别和客服电话显示
    public void setUserInfo() {
        // Called on start and again on every login or user info event, so each branch sets the
        // avatar, backdrop, name and phone text again rather than relying on earlier state.
        if (MyVariable.sUserBean != null) {
            //头像
            if (MyVariable.sUserBitmap != null) {
                Log.e("tag","bitmap!=null");
                mHeadPhotoCiv.setImageBitmap(MyVariable.sUserBitmap);
                    mBlurHeadPhotoIv.setImageBitmap(ImageUtil.blurBitmap(MyVariable.sUserBitmap));
            } else {
                Log.e("tag","bitmap=null");
                mHeadPhotoCiv.setImageResource(R.drawable.defalut_photo);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defalut_photo);
                mBlurHeadPhotoIv.setImageBitmap(ImageUtil.blurBitmap(bitmap));
            }
            //用户昵称及地址和性别布局显示
            mUserNameAddressSexll.setVisibility(View.VISIBLE);
            //用户昵称
            mUserNameTv.setText(MyVariable.sUserBean.getName());
            //地址
            mAddressTv.setVisibility(View.VISIBLE);
            // Equal province and city are shown once, so a province "A" with city "A" shows "A".
            // Otherwise the two are joined with no separator, so "A" and "B" show "AB".
            if(MyVariable.sUserBean.getProvince().equals(MyVariable.sUserBean.getCity())){
                mAddressTv.setText(MyVariable.sUserBean.getProvince());
            }else{
                mAddressTv.setText(MyVariable.sUserBean.getProvince()+MyVariable.sUserBean.getCity());
            }
            //性别
            String sex=MyVariable.sUserBean.getSex();
            // An empty or null sex leaves the icon's visibility as it was, such as GONE from an
            // earlier logged-out redraw. A value other than the two matched strings hides the
            // icon.
            if(!TextUtils.isEmpty(sex)){
                if(sex.equals("男")){
                    mSexImageView.setVisibility(View.VISIBLE);
                    mSexImageView.setImageResource(R.drawable.man);
                }else if (sex.equals("女")){
                    mSexImageView.setVisibility(View.VISIBLE);
                    mSexImageView.setImageResource(R.drawable.woman);
                }else{
                    mSexImageView.setVisibility(View.GONE);
                }
            }
            //客服电话
            mCustomerServicePhoneTv.setText(MyVariable.sUserBean.getCustomerServicePhone());
        } else {
            //未登录状态显示
            mUserNameTv.setText("点击头像登录！");
            mAddressTv.setVisibility(View.GONE);
            mSexImageView.setVisibility(View.GONE);
            mHeadPhotoCiv.setImageResource(R.drawable.defalut_photo);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.defalut_photo);
                mBlurHeadPhotoIv.setImageBitmap(ImageUtil.blurBitmap(bitmap));
            // Clearing the number means a logout event leaves no previous user's customer service
            // phone on screen.
            mCustomerServicePhoneTv.setText("");
        }
    }
    //根据当前登录状态设置绑定方式样式
    public void setBindStyle() {
        // Only the phone row's text and listener are changed here. The WeChat row keeps its
        // listener from initEvent, and only its nickname text is set, for login type 1.
        if (MyVariable.sUserBean == null) {
            //未登录
            mBindPhoneNumTv.setText("未绑定");
            // setOnClickListener replaces the previous listener, so the wechat row is left to the
            // one from initEvent, which itself sends a logged-out user to login.
            mBindPhoneNumll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mActivity, UserLoginActivity.class));
                }
            });
        } else {
            //已登录
            if (MyVariable.sUserBean.getLoginType() == 0) {
                //手机号登录
                // 用户手机号展示
                mBindPhoneNumTv.setText(MyVariable.sUserBean.getPhone());
                //点击跳转至等级页面
                mBindPhoneNumll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mActivity,MyRankAct.class));
                    }
                });
            } else if (MyVariable.sUserBean.getLoginType() == 1) {
                //微信登录
                //微信用户昵称
                mBindWechatNicknameTv.setText(MyVariable.sUserBean.getWechatNickname());
            }
        }
    }

    //接收到更新登录状态事件之后要执行的代码
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateLoginStateEvent(UpdateLoginStateEvent updateLoginStateEvent) {
        // Both events redraw the same way. The events carry no data; the handlers read the current
        // MyVariable state.
        setUserInfo();
        setBindStyle();
    }
    //接收到更新用户信息事件之后要执行的代码
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent updateUserInfoEvent) {
        setUserInfo();
        setBindStyle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in initData. After it, events posted by savePhoto or
        // by other screens no longer reach this fragment's views.
        EventBus.getDefault().unregister(this);
    }
    /**
     * Refreshes the avatar from the server. The response is compared with the cached photo URL,
     * and only a changed URL triggers a download through savePhoto.
     */
    public void GetUserinfo() {
        //未登录时没有用户id可查询
        if (MyVariable.sUserBean == null) {
            // With no user there is no id to send, and both getParams and onResponse read
            // sUserBean, so no request is made.
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "http://api.example/index.php?g=App&m=Servicev1&a=GetUserinfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The shared progress dialog is hidden on success and on error alike.
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject res=new JSONObject(response);
                            int code =res.getInt("code");
                            // A code of 0 is treated as success; any other code is ignored and
                            // nothing is redrawn.
                            if(code==0){
                                String user_img=res.getJSONObject("data").getString("user_img");
                                // Equal URLs only log. A different URL is downloaded. sUserBean's
                                // stored photo URL is not changed here, so a later call compares
                                // against the same old value.
                                if(user_img.equals(MyVariable.sUserBean.getPhotoUrl())){
                                    Log.e("tag","头像跟本地一样");
                                }else{
                                    savePhoto(user_img);
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON, or a missing data or user_img key, lands here: the
                            // stack trace is printed and nothing else changes.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                if (!CommonUtil.isNet()) {
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The id is sent as text through string concatenation, so 42 becomes "42". The map
                // is passed through ApiUtil.encryptParams before Volley sends it.
                params.put("user_id",MyVariable.sUserBean.getId()+"");
                return ApiUtil.encryptParams(params);
            }
        };
        // The request goes on the shared queue. Volley delivers both listeners on the main thread,
        // so they can touch views.
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * Downloads the image at photoUrl, decoded to fit an 80 dp square with CENTER_CROP in
     * ARGB_8888. On success it caches and saves the image, and on failure it clears the cache.
     */
    private void savePhoto(String photoUrl) {
        ImageRequest imageRequest = new ImageRequest(photoUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        DialogUtil.hideProgressDialog();
                        // The bitmap is stored before the event is posted, so the setUserInfo call
                        // that the event triggers finds the new image in sUserBitmap.
                        MyVariable.sUserBitmap = bitmap;
                        //把bitmap转成Jpeg文件写入本地存储
                        ImageUtil.saveBitmapToPath(bitmap, MyVariable.sImagePath + File.separator +
                                MyVariable.sUserBean.getId() + ".jpg");

                        // Posting the event redraws this fragment through onUpdateUserInfoEvent,
                        // and any other subscriber as well.
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                    }
                }, (int) (DisplayUtil.dpToPx(80)), (int) (DisplayUtil.dpToPx(80)),
                ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        DialogUtil.hideProgressDialog();
                        // The cached bitmap is cleared, so the next setUserInfo shows the default
                        // photo. No event is posted, so the screen keeps its current avatar until
                        // the next redraw.
                        MyVariable.sUserBitmap = null;
                        ToastUtil.showShort("获取头像异常");
                    }
                });
        MyVariable.sRequestQueue.add(imageRequest);
    }
}
