/*
 * Settings screen for the user section, driven by the static login state in MyVariable.sUserBean.
 * Every row except version info opens its own screen when sUserBean is set and UserLoginActivity
 * otherwise. The logout row is visible only while sUserBean is set. Logging out clears the shared
 * user fields and the stored "user" entry, then posts UpdateLoginStateEvent. This activity is
 * subscribed to that event from initData until onDestroy, so it hides its own logout row when the
 * event arrives, and any other subscribers can react too.
 */
package com.valsavik.steven.houseinspector.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.event.UpdateLoginStateEvent;
import com.valsavik.steven.houseinspector.global.MyApplication;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.SPUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserSetActivity extends BaseActivity {

    private LinearLayout mBackLinearLayout;
    private TextView mTopBarTitle;
    private LinearLayout mPersonalInfoll;
    private LinearLayout mReceiptAddressll;
    private LinearLayout mUpdatePasswordll;
    private LinearLayout mFeedBackll;
    private LinearLayout mAboutUsll;
    private LinearLayout mVersionInfoll;
    private TextView mLogoutTextView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_set;
    }

    @Override
    public void initView() {
        mBackLinearLayout = byId(R.id.ll_layout_back_top_bar);
        mTopBarTitle = byId(R.id.tv_layout_back_top_bar_title);
        mTopBarTitle.setText(getString(R.string.set));
        mPersonalInfoll = byId(R.id.ll_activity_user_set_personal_info);
        mReceiptAddressll = byId(R.id.ll_activity_user_set_receipt_address);
        mUpdatePasswordll = byId(R.id.ll_activity_user_set_update_password);
        mFeedBackll = byId(R.id.ll_activity_user_set_feedback);
        mAboutUsll = byId(R.id.ll_activity_user_set_about_us);
        mVersionInfoll = byId(R.id.ll_activity_user_set_version_info);

        mLogoutTextView = byId(R.id.tv_activity_user_set_logout);
    }

    @Override
    public void initData() {
        // This registration is paired with the unregister in onDestroy. Both calls must use the
        // same mContext object, and EventBus rejects registering one object twice.
        EventBus.getDefault().register(mContext);
        // Sets the starting visibility. Later changes arrive through onUpdateLoginStateEvent.
        if (MyVariable.sUserBean != null){
            mLogoutTextView.setVisibility(View.VISIBLE);
        }else {
            mLogoutTextView.setVisibility(View.GONE);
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

        // Each guarded row checks sUserBean when it is clicked, not when the screen is built, so
        // logging out here affects the very next tap.
        mPersonalInfoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.sUserBean != null) {
                    startActivity(new Intent(mContext, UserInfoActivity.class));
                } else {
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                }
            }
        });

        mReceiptAddressll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.sUserBean != null) {
                    Intent intent = new Intent(mContext, ReceiptAddressManageActivity.class);
                    // The int extra "from" is read by ReceiptAddressManageActivity; this entry
                    // point passes 0.
                    intent.putExtra("from", 0);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                }
            }
        });

        mUpdatePasswordll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.sUserBean != null) {
                    startActivity(new Intent(mContext, UserUpdatePasswordActivity.class));
                } else {
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                }
            }
        });

        mFeedBackll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.sUserBean != null) {
                    startActivity(new Intent(mContext, AdviceBackAct.class));
                } else {
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                }
            }
        });

        mAboutUsll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyVariable.sUserBean != null) {
                    startActivity(new Intent(mContext, AboutUsAct.class));
                } else {
                    startActivity(new Intent(mContext, UserLoginActivity.class));
                }
            }
        });

        mVersionInfoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs no login. The version name gets a "v" prefix, so a sVersionName of "1.2"
                // is shown as "v1.2".
                ToastUtil.showShort("当前版本：v" + MyApplication.sVersionName);
            }
        });

        mLogoutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first listener changes state. The second one is empty, so declining
                // leaves the user logged in.
                DialogUtil.showPNDialog(mContext, "您确定要退出登录!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The in-memory fields and the stored entry are cleared before the event
                        // is posted, so subscribers that read sUserBean already see null.
                        MyVariable.sUserBean = null;
                        MyVariable.sUserBitmap = null;
                        SPUtil.remove("user");
                        //发送登录状态更新事件
                        EventBus.getDefault().post(new UpdateLoginStateEvent());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
            }
        });
    }

    /**
     * Delivered on the main thread, so changing the view's visibility is allowed even if the event
     * was posted from another thread. It repeats the check in initData so the row follows the
     * current login state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateLoginStateEvent(UpdateLoginStateEvent updateLoginStateEvent){
        if (MyVariable.sUserBean != null){
            mLogoutTextView.setVisibility(View.VISIBLE);
        }else {
            mLogoutTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the destroyed activity and keep calling
        // its subscriber.
        EventBus.getDefault().unregister(mContext);
    }
}
