/*
 * Shows the signed-in user's nickname, head photo, region and sex from the shared
 * MyVariable.sUserBean and MyVariable.sUserBitmap, and lets each one be changed. initData starts
 * loading region data on a background thread, reads the sex labels from resources, registers on
 * EventBus and fills the views. The click handlers set in initEvent open the nickname screen, a
 * popup for choosing a photo source, or picker dialogs. Each change is sent as a Volley POST to
 * the same ChangeUserInformation endpoint with encrypted form params. On a zero code the shared
 * user state is updated and an UpdateUserInfoEvent is posted, which this activity also receives so
 * it redraws through setUserInfo. Getting a photo goes through runtime permission checks, the
 * camera and a crop activity, tied together by request codes that onActivityResult and
 * onRequestPermissionsResult handle.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.activity.image.ImageSelectorActivity;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.AddressBean;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
    private TextView mTopBarTitleTv;
    private LinearLayout mBackLinearLayout;

    private LinearLayout mNicknamell, mHeadPhotoll, mLocationll, mSexll;
    private CircleImageView mHeadPhotoCiv;
    private TextView mNickNameTv, mLocationTv, mSexTv;

    /**
     * mProvinceList and mAllCityList are parallel lists filled by initAddressData: entry i of
     * mAllCityList holds the city names of province i, so the picker's first two indexes address
     * both lists the same way.
     */
    private ArrayList<String> mProvinceList = new ArrayList<>();
    private ArrayList<ArrayList<String>> mAllCityList = new ArrayList<>();
    /**
     * Sex labels in the order of R.array.sex_array; the picked position, not the label, is what
     * gets sent to the server.
     */
    private ArrayList<String> mSexList = new ArrayList<>();
    private AddressBean mAddressBean;

    /**
     * Each value is used by both startActivityForResult and requestPermissions, and its meaning
     * depends on the callback. In onActivityResult, CAMERA_REQUEST marks a finished capture and
     * CROP_REQUEST a finished crop. In onRequestPermissionsResult, CAMERA_REQUEST resumes the
     * album path and CROP_REQUEST resumes the camera path.
     */
    private static final int CAMERA_REQUEST = 1, CROP_REQUEST = 2;
    /**
     * A single file named from the user id, which both the camera and the crop write to, so
     * cutPhoto crops it in place and updateUserHeadPhoto reads the same path afterwards. It is
     * computed when the activity is constructed, so MyVariable.sUserBean must already be set by
     * then.
     */
    private final String mPhotoPath = MyVariable.sImagePath + File.separator + MyVariable.sUserBean.getId() + ".jpg";

    /**
     * Kept so that a second tap on the head photo row can dismiss the popup that is showing.
     */
    private PopupWindow mHeadPhotoPopupWindow;
    private OptionsPickerView<String> mAddressSelectDialog, mSexSelectDialog;

    private String TAG = "UserInfoActivity";

    /**
     * Message codes the region loader thread sends to mHandler.
     */
    private static final int INIT_ADDRESS_SUCCESS = 0, INIT_ADDRESS_ERROR = 1;
    // 地区数据读完才能打开选择框
    private boolean mAddressLoaded = false;

    /**
     * Created while the activity is constructed, so it handles messages on the main thread;
     * mAddressLoaded is therefore only changed there. On error the flag stays false and the region
     * row never responds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_ADDRESS_SUCCESS:
                    mAddressLoaded = true;
                    break;
                case INIT_ADDRESS_ERROR:
                    ToastUtil.showShort("地区初始化失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitleTv = byId(R.id.tv_layout_back_top_bar_title);
        // The top bar title comes from a string resource; the back area of the same bar also
        // serves as the popup anchor in showHeadPhotoPopupWindow.
        mTopBarTitleTv.setText(getString(R.string.personal_info));

        mNicknamell = byId(R.id.ll_activity_user_info_nickname);
        mNickNameTv = byId(R.id.tv_activity_user_info_nickname);

        mHeadPhotoll = byId(R.id.ll_activity_user_info_head_photo);
        mHeadPhotoCiv = byId(R.id.civ_activity_user_info_head_info);

        mLocationll = byId(R.id.ll_activity_user_info_location);
        mLocationTv = byId(R.id.tv_activity_user_info_location);

        mSexll = byId(R.id.ll_activity_user_info_sex);
        mSexTv = byId(R.id.tv_activity_user_info_sex);
    }

    @Override
    public void initData() {
        // This only starts the loader thread and returns at once, so the lists may still be empty
        // when the views are filled just below.
        initAddressData();  // 初始化地址数据
        initSexData();  // 初始化性别数据

        // Registered before setUserInfo so that update events posted later redraw this screen;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // 设置用户信息
        setUserInfo();
    }

    @Override
    public void initEvent() {
        mBackLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mNicknamell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, UserUpdateNicknameActivity.class));
            }
        });

        mHeadPhotoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHeadPhotoPopupWindow();
            }
        });

        mLocationll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the loader reports success are ignored without feedback; this keeps
                // the picker from getting empty or half-filled lists.
                if (mAddressLoaded) {
                    showAddressSelectDialog();
                }
            }
        });

        mSexll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSexSelectDialog();
            }
        });

    }

    /**************************************************************
     * 设置用户信息
     ***************************************************************/
    public void setUserInfo() {
        // Fills every row from the shared user state; onUpdateUserInfoEvent calls it again after
        // each successful change.
        mNickNameTv.setText(MyVariable.sUserBean.getName());

        // Falls back to the bundled default drawable when no head photo bitmap is cached.
        if (MyVariable.sUserBitmap != null) {
            mHeadPhotoCiv.setImageBitmap(MyVariable.sUserBitmap);
        } else {
            mHeadPhotoCiv.setImageResource(R.drawable.defalut_photo);
        }

        // Shows the province alone when it equals the city, and otherwise both joined by a space;
        // for example province A and city B show "A B", while A and A show "A".
        if (MyVariable.sUserBean.getProvince().equals(MyVariable.sUserBean.getCity())) {
            mLocationTv.setText(MyVariable.sUserBean.getProvince() + "");
        } else {
            mLocationTv.setText(MyVariable.sUserBean.getProvince() + " " + MyVariable.sUserBean.getCity());
        }
        mSexTv.setText(MyVariable.sUserBean.getSex());
    }

    /**************************************************************
     * 显示选择头像popupwindow
     ***************************************************************/
    public void showHeadPhotoPopupWindow() {
        // Acts as a toggle: a call while the popup is showing only dismisses it. Otherwise a new
        // layout, new listeners and a new PopupWindow are built each time.
        if (mHeadPhotoPopupWindow != null && mHeadPhotoPopupWindow.isShowing()) {
            mHeadPhotoPopupWindow.dismiss();
        } else {
            View layout = LayoutInflater.from(mContext).inflate(R.layout.popup_window_get_picture, null);

            TextView selectFromAlbumTv, takePhotoTv, cancelTv;
            selectFromAlbumTv = layout.findViewById(R.id.tv_popup_window_get_picture_from_album);
            takePhotoTv = layout.findViewById(R.id.tv_popup_window_get_picture_take_photo);
            cancelTv = layout.findViewById(R.id.tv_popup_window_get_picture_from_cancel);

            selectFromAlbumTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runtime permissions exist only from API 23; below that, permissions are
                    // granted at install and the selector opens directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        // 权限检查
                        int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                ToastUtil.showShort("请到设置-应用管理中开启此应用的读写权限");
                            } else {
                                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CAMERA_REQUEST);
                            }
                        } else {
                            int hasCameraPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.CAMERA)) {
                                    ToastUtil.showShort("请到设置-应用管理中开启此应用的相机权限");
                                } else {
                                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CAMERA_REQUEST);
                                }
                            } else {
                                // Both permissions are already held, so the image selector opens
                                // at once; its result is matched against
                                // ImageSelectorActivity.REQUEST_IMAGE in onActivityResult.
                                ImageSelectorActivity.start((Activity) mContext, 1, CROP_REQUEST, false, true, true);
                            }
                        }
                    } else {
                        ImageSelectorActivity.start((Activity) mContext, 1, CROP_REQUEST, false, true, true);
                    }
                    // The popup is dismissed whatever happened above, even when only a toast or
                    // the system permission dialog appeared.
                    if (null != mHeadPhotoPopupWindow && mHeadPhotoPopupWindow.isShowing())
                        mHeadPhotoPopupWindow.dismiss();
                }
            });

            takePhotoTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        // 权限检查
                        int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                ToastUtil.showShort("请到设置-应用管理中开启此应用的读写权限");
                            } else {
                                // The camera path requests the same two permissions under
                                // CROP_REQUEST, so onRequestPermissionsResult resumes the capture
                                // rather than the album.
                                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CROP_REQUEST);
                            }
                        } else {
                            int hasCameraPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.CAMERA)) {
                                    ToastUtil.showShort("请到设置-应用管理中开启此应用的相机权限");
                                } else {
                                    ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CROP_REQUEST);
                                }
                            } else {
                                // EXTRA_OUTPUT makes the camera write the full image to
                                // mPhotoPath; a CAMERA_REQUEST result then sends that file to
                                // cutPhoto.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
                                startActivityForResult(intent, CAMERA_REQUEST);
                            }
                        }
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
                        startActivityForResult(intent, CAMERA_REQUEST);
                    }

                    if (null != mHeadPhotoPopupWindow && mHeadPhotoPopupWindow.isShowing())
                        mHeadPhotoPopupWindow.dismiss();
                }
            });

            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mHeadPhotoPopupWindow && mHeadPhotoPopupWindow.isShowing())
                        mHeadPhotoPopupWindow.dismiss();
                }
            });

            // A full-screen, focusable popup. With NO_GRAVITY at offset 0,0 the anchor view only
            // supplies the window to attach to, not a position.
            mHeadPhotoPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mHeadPhotoPopupWindow.showAtLocation(mBackLinearLayout, Gravity.NO_GRAVITY, 0, 0);
            // A touch that reaches the root layout dismisses the popup. Returning false leaves the
            // event unconsumed.
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (null != mHeadPhotoPopupWindow && mHeadPhotoPopupWindow.isShowing())
                        mHeadPhotoPopupWindow.dismiss();
                    return false;
                }
            });
        }
    }

    /**************************************************************
     * 处理相册选图、拍照和裁剪的结果
     ***************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so cancelling the selector, camera or crop leaves
        // the head photo unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
            // The selector returns its chosen paths as a serializable list under outputList; only
            // the first path is uploaded.
            ArrayList<String> images = (ArrayList<String>) data.getSerializableExtra("outputList");
            Log.e(TAG, images.toString());
            updateUserHeadPhoto(images.get(0));
        } else if (resultCode == RESULT_OK && requestCode == CAMERA_REQUEST) {
            // The capture wrote to mPhotoPath, which is now cropped in place.
            cutPhoto(mPhotoPath);
        } else if (resultCode == RESULT_OK && requestCode == CROP_REQUEST) {
            Log.e(TAG, "onActivityResult:CROP_REQUEST");
            // The crop replaced the file at mPhotoPath, so the cropped image is what gets
            // uploaded.
            updateUserHeadPhoto(mPhotoPath);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults follows the order of the requested array, which both request calls give as
        // storage then camera. Index 0 is storage and index 1 is camera.
        if (requestCode == CAMERA_REQUEST) {    // 从相册获取照片权限请求
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort("请到设置-应用管理中打开应用的读写权限");
            } else {
                // Both permissions granted under CAMERA_REQUEST: the album selector opens, as on
                // the direct path.
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort("请到设置-应用管理中打开应用的相机权限");
                } else {
                    // 选择图片
                    ImageSelectorActivity.start((Activity) mContext, 1, CROP_REQUEST, true, true, true);
                }
            }

        } else if (requestCode == CROP_REQUEST) {
            // Under CROP_REQUEST the same two checks run; when both pass, the camera capture
            // starts into mPhotoPath, as on the direct path.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showShort("请到设置-应用管理中打开应用的读写权限");
            } else {
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort("请到设置-应用管理中打开应用的相机权限");
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mPhotoPath)));
                    startActivityForResult(intent, CAMERA_REQUEST);
                }
            }
        }
    }

    /**************************************************************
     * 裁剪照片
     ***************************************************************/
    public void cutPhoto(String photoPath) {

        File file = new File(photoPath);

        // The same file URI is used as both source and output, so the cropped image overwrites the
        // captured one.
        Uri photoUri = Uri.fromFile(file);  // 创建照片的uri

        // Uses the implicit crop action. The extras ask for a square JPEG scaled to 720 by 720
        // pixels and written to the output URI.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");// 可裁剪
        intent.putExtra("output", Uri.fromFile(file));
        // aspectX aspectY 是宽高的比例，这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
        //outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // With return-data false the bitmap is not put in the result Intent; only the file at
        // mPhotoPath is used afterwards.
        intent.putExtra("return-data", false);
        // A RESULT_OK for CROP_REQUEST in onActivityResult uploads the cropped file.
        startActivityForResult(intent, CROP_REQUEST);    // 开始裁剪图片
    }

    /**************************************************************
     * 更新修改用户头像
     ***************************************************************/
    public void updateUserHeadPhoto(final String photoPath) {

        // Decodes a downsampled bitmap aimed at an 80dp square, with the pixel size truncated to
        // int, so the upload stays far smaller than the 720 pixel crop. This same bitmap later
        // becomes the shared head photo.
        final Bitmap photo = ImageUtil.decodeSampledBitmapByPath(photoPath, (int) DisplayUtil.dpToPx(80), (int) DisplayUtil.dpToPx(80));

        // 图片转化成base64
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The JPEG at quality 100 is Base64 encoded with DEFAULT flags, which insert line breaks,
        // and the result is sent as the user_img form field.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        final String photoStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=ChangeUserInformation",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mJsonObject = new JSONObject(response);
                            int code = mJsonObject.getInt("code");
                            // Code 0 means success. Codes 1 and 2 both show the failure toast, and
                            // any other code shows a generic error.
                            if (code == 0) {
                                ToastUtil.showShort("修改头像成功");
                                // The downsampled bitmap becomes the shared head photo for other
                                // screens, while this view loads the full file through Glide.
                                MyVariable.sUserBitmap = photo;
                                Glide.with(mContext).load(new File(photoPath)).into(mHeadPhotoCiv);
                                EventBus.getDefault().post(new UpdateUserInfoEvent());  // 通知界面更新
                            } else if (code == 1) {
                                ToastUtil.showShort("修改头像失败");
                            } else if (code == 2) {
                                ToastUtil.showShort("修改头像失败");
                            } else {
                                ToastUtil.showShort("请求出错");
                            }
                        } catch (JSONException mE) {
                            mE.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // CommonUtil.isNet decides whether the failure is shown as no network or as a
                // general request error.
                if (!CommonUtil.isNet()) {
                    ToastUtil.showShort("网络未连接");
                } else {
                    ToastUtil.showShort("请求出错");
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                params.put("user_img", photoStr);
                return ApiUtil.encryptParams(params);
            }
        };
        // The request goes onto the shared queue held in MyVariable, and its listeners run when
        // Volley delivers the response.
        MyVariable.sRequestQueue.add(stringRequest);
    }


    /**************************************************************
     * 显示选择城市的对话框
     ***************************************************************/
    public void showAddressSelectDialog() {
        // A new picker is built on each open, so the selection always starts at the first province
        // and its first city.
        mAddressSelectDialog = new OptionsPickerView<>(mContext);
        mAddressSelectDialog.setTitle("选择城市");
        // Because mAllCityList is indexed by province, the city column follows the chosen
        // province.
        mAddressSelectDialog.setPicker(mProvinceList, mAllCityList, true);
        mAddressSelectDialog.setCyclic(false, false, false);
        mAddressSelectDialog.setSelectOptions(0, 0);
        //监听确定选择按钮
        mAddressSelectDialog.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String province = mProvinceList.get(options1);
                // option2 indexes the chosen province's city list. For municipalities and for
                // provinces without cities the only entry is an empty string, which
                // updateUserAddress replaces with the province.
                String city = mAllCityList.get(options1).get(option2);
                // The progress dialog opens before the request; both response listeners of
                // updateUserAddress hide it.
                DialogUtil.showProgressDialog(mContext, "正在修改地区");
                updateUserAddress(province, city);
            }
        });

        mAddressSelectDialog.show();
    }

    /**************************************************************
     * 显示性别对话框
     ***************************************************************/
    public void showSexSelectDialog() {
        mSexSelectDialog = new OptionsPickerView<>(mContext);
        mSexSelectDialog.setTitle("选择性别");
        mSexSelectDialog.setPicker(mSexList);

        mSexSelectDialog.setCyclic(false, false, false);
        mSexSelectDialog.setSelectOptions(0);

        //监听确定选择按钮
        mSexSelectDialog.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String sexName = mSexList.get(options1);
                // The position is sent unchanged as user_sex, so the order of R.array.sex_array
                // must match the 0, 1, 2 mapping in updateUserSex.
                int sexIndex = options1;
                DialogUtil.showProgressDialog(mContext, "正在修改性别");
                updateUserSex(sexIndex);
            }

        });

        mSexSelectDialog.show();
    }

    /**************************************************************
     * 初始化性别数据
     ***************************************************************/
    public void initSexData() {
        // Appends to mSexList, which only initData fills; another call would duplicate every label
        // in the picker.
        String[] sexStrings = getResources().getStringArray(R.array.sex_array);
        for (int i = 0; i < sexStrings.length; i++) {
            mSexList.add(sexStrings[i]);
        }
    }


    /**************************************************************
     * 初始化地区数据
     ***************************************************************/
    public void initAddressData() {
        // Reading the asset and parsing the JSON run off the main thread. The lists are filled
        // here and only read after mHandler has set mAddressLoaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder stringBuilder = new StringBuilder();

                    // Expected shape: a top-level areaList array whose objects hold the province
                    // name under p and an optional array c of objects with the city name under n.
                    InputStream inputStream = getAssets().open("area_data.json");
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    // 先读取全部字节再整体按GBK编码解码，避免双字节字符被缓冲区截断
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    inputStream.close();
                    stringBuilder.append(new String(outputStream.toByteArray(), "gbk"));

                    JSONObject mJsonObject = new JSONObject(stringBuilder.toString());
                    JSONArray mJSONArray = mJsonObject.getJSONArray("areaList");

                    int provinceLength = mJSONArray.length();

                    for (int i = 0; i < provinceLength; i++) {
                        JSONObject provinceObject = mJSONArray.getJSONObject(i);
                        String province = provinceObject.getString("p");
                        mProvinceList.add(province);

                        JSONArray cityArray;
                        try {
                            // A missing or non-array c becomes an empty array instead of ending
                            // the whole load.
                            cityArray = provinceObject.getJSONArray("c");
                        } catch (Exception e) {
                            cityArray = new JSONArray();
                        }
                        ArrayList<String> cityList = new ArrayList<>();
                        // A province without cities gets one empty entry, so the city column is
                        // never empty and index 0 is always valid.
                        if (cityArray.length() == 0) {
                            cityList.add("");
                        }
                        int cityLength = cityArray.length();
                        // For the four listed municipality names, any cities under c are ignored
                        // and an empty entry stands in for them.
                        if (province.equals("北京") | province.equals("天津") | province.equals("上海") | province.equals("重庆")) {
                            cityList.add("");
                        } else {
                            for (int j = 0; j < cityLength; j++) {
                                JSONObject cityObject = cityArray.getJSONObject(j);
                                String city = cityObject.getString("n");
                                cityList.add(city);
                            }
                        }
                        // Added once per province, including the empty-entry cases, so
                        // mAllCityList stays aligned with mProvinceList.
                        mAllCityList.add(cityList);
                    }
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

    /**************************************************************
     * 跟新用户地区
     ***************************************************************/
    public void updateUserAddress(final String province, final String city) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=ChangeUserInformation",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject mJsonObject = new JSONObject(response);
                            int code = mJsonObject.getInt("code");
                            if (code == 0) {
                                ToastUtil.showShort("修改地区成功");
                                // On success the local user takes the chosen province and city,
                                // which may be empty. The user is serialized to Base64 and stored
                                // under the key user, and the event then redraws the screens
                                // listening for it.
                                MyVariable.sUserBean.setProvince(province);
                                MyVariable.sUserBean.setCity(city);
                                String userBase64 = CommonUtil.objectToBase64(MyVariable.sUserBean);
                                SPUtil.put("user",userBase64);
                                EventBus.getDefault().post(new UpdateUserInfoEvent());
                            } else if (code == 1) {
                                ToastUtil.showShort("修改地区失败");
                            } else if (code == 2) {
                                ToastUtil.showShort("修改地区失败");
                            } else {
                                ToastUtil.showShort("请求出错");
                            }
                        } catch (JSONException mE) {
                            mE.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                params.put("user_province", province);
                // An empty city is replaced by the province, so a municipality A is sent as
                // province A and city A; setUserInfo later shows it as A alone.
                if (city.equals("")) {
                    params.put("user_city", province);
                } else {
                    params.put("user_city", city);
                }
                // Logs the params before encryption.
                Log.e(TAG, params.toString());
                return ApiUtil.encryptParams(params);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**************************************************************
     * 跟新用户性别
     ***************************************************************/
    public void updateUserSex(final int sexIndex) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=Servicev1&a=ChangeUserInformation",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        DialogUtil.hideProgressDialog();
                        try {
                            JSONObject mJsonObject = new JSONObject(response);
                            int code = mJsonObject.getInt("code");
                            if (code == 0) {
                                ToastUtil.showShort("修改性别成功");
                                // Maps the index sent to the server back to one of three fixed
                                // labels. Any other index leaves the stored sex as it was, but the
                                // user is still saved and the event still posted.
                                if (sexIndex == 0) {
                                    MyVariable.sUserBean.setSex("保密");
                                } else if (sexIndex == 1) {
                                    MyVariable.sUserBean.setSex("男");
                                } else if (sexIndex == 2) {
                                    MyVariable.sUserBean.setSex("女");
                                }
                                String userBase64 = CommonUtil.objectToBase64(MyVariable.sUserBean);
                                SPUtil.put("user", userBase64);
                                EventBus.getDefault().post(new UpdateUserInfoEvent());  // 通知界面更新
                            } else if (code == 1) {
                                ToastUtil.showShort("修改性别失败");
                            } else if (code == 2) {
                                ToastUtil.showShort("修改性别失败");
                            } else {
                                ToastUtil.showShort("请求结果出错");
                            }
                        } catch (JSONException mE) {
                            mE.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", MyVariable.sUserBean.getId() + "");
                // The picker position is sent as a decimal string, for example position 2 becomes
                // "2".
                params.put("user_sex", sexIndex + "");
                return ApiUtil.encryptParams(params);
            }
        };
        MyVariable.sRequestQueue.add(stringRequest);
    }

    /**
     * Runs on the main thread for any UpdateUserInfoEvent, including those posted by this
     * activity's own successful updates, and redraws all rows from the shared state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUserInfoEvent(UpdateUserInfoEvent event) {
        setUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData; it happens after super.onDestroy, so events can
        // still arrive until this line.
        EventBus.getDefault().unregister(this);
    }
}
