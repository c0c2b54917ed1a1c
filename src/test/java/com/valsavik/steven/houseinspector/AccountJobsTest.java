/*
 * Robolectric tests that drive the account screens end to end against BackendStub. Each test
 * launches or follows activities, types into fields and taps buttons. It then waits for toasts,
 * finishing screens or newly started screens, because those results follow a backend reply. The
 * screen helpers such as launch, follow, login, type, click and waitUntil are inherited; the
 * static helpers at the bottom build on them. SMS codes are read back from BackendStub after a
 * successful send. Checks cover both the in-memory user in MyVariable and the saved "user"
 * preference.
 */
package com.valsavik.steven.houseinspector;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valsavik.steven.houseinspector.activity.MainActivity;
import com.valsavik.steven.houseinspector.activity.user.ApplyInAct;
import com.valsavik.steven.houseinspector.activity.user.BindPhoneFirstActivity;
import com.valsavik.steven.houseinspector.activity.user.UserLoginActivity;
import com.valsavik.steven.houseinspector.activity.user.UserSetActivity;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, register, reset and change password, log out, bind a phone. */
public class AccountJobsTest extends AppTestCase {

    @Before
    public void startApp() {
        // Runs before every test, after any @Before in the superclass, as JUnit orders them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void savedLoginIsRestoredAtNextStartAndTheGateRuns() {
        shadowOf(login("13800000003", PASSWORD)).clearNextStartedActivities(); // 赵强: pending, gate opened
        // the process ends; the next start reads the saved login
        MyVariable.sUserBean = null;
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("赵强", MyVariable.sUserBean.getName());

        // For a user still under review, MainActivity opens ApplyInAct. The form shows the saved
        // nickname, and the save button shows the under-review text.
        Activity apply = nextScreen(launch(MainActivity.class));
        assertTrue(apply instanceof ApplyInAct);
        waitForText(apply, R.id.et_user_nicename, "赵强");
        assertEquals("审核中", text(apply, R.id.tv_save));
    }

    @Test
    public void backOnTheForcedLoginClosesTheApp() {
        // setup() takes MainActivity through create, start and resume. follow then opens the
        // forced login screen that it started.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Activity login = follow(main.get());
        // MainActivity is paused and stopped as it would be behind the login screen. It is
        // restarted after back is pressed, so its return path is the one under test.
        main.pause().stop();
        login.onBackPressed();
        main.restart().resume();
        assertTrue(login.isFinishing());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void logInFromSettingsSavesTheUserAndFetchesTheAvatar() {
        UserSetActivity set = launch(UserSetActivity.class);
        // Without a login, the logout entry stays hidden.
        assertEquals(View.GONE, set.findViewById(R.id.tv_activity_user_set_logout).getVisibility());
        click(set, R.id.ll_activity_user_set_personal_info);
        Activity login = follow(set);

        int phone = R.id.et_activity_user_login_phone, ok = R.id.tv_activity_user_login_login;
        // The refusals are checked in order: empty phone, ten digits, then a valid phone with an
        // empty password. Each toast appears at once, without a backend call.
        refused(login, phone, "", ok, "请输入手机号码");
        refused(login, phone, "1380000000", ok, "请求输入正确的手机号码");
        refused(login, phone, INSPECTOR_PHONE, ok, "请输入密码");
        type(login, R.id.et_activity_user_login_password, "654321");
        click(login, ok);
        // The wrong password is rejected by the backend, so this waits for the toast instead of
        // asserting it straight away.
        waitForToast("密码错误");

        type(login, R.id.et_activity_user_login_password, PASSWORD);
        click(login, ok);
        waitFinishing(login);
        assertTrue(ShadowToast.showedToast("登陆成功"));
        // A certified inspector gets no follow-up screen, so nothing is queued after the login
        // finishes.
        assertNull("certified: no gate", shadowOf(login).peekNextStartedActivity());
        assertEquals("张工", MyVariable.sUserBean.getName());
        assertTrue(((String) SPUtil.get("user", "")).length() > 0);
        // The avatar must be both held in memory and written as 1.jpg under the app's image path.
        assertTrue(MyVariable.sUserBitmap != null && new File(MyVariable.sImagePath, "1.jpg").isFile());
        assertEquals(View.VISIBLE, set.findViewById(R.id.tv_activity_user_set_logout).getVisibility());
    }

    @Test
    public void aFailedAvatarDownloadStillEndsTheLogin() {
        // Points the img field of users entry 1 at a path that does not exist, so the avatar
        // download fails while the login itself succeeds.
        BackendStub.set("users", 1, "img", "data/seed/gone.png");
        login(INSPECTOR_PHONE, PASSWORD);
        assertTrue(ShadowToast.showedToast("获取头像异常"));
        assertNull(MyVariable.sUserBitmap);
    }

    @Test
    public void registerWithAnSmsCodeThenLogIn() {
        Activity login = launch(UserLoginActivity.class);
        click(login, R.id.ll_activity_user_login_register_account);
        Activity first = follow(login);
        int field = R.id.et_activity_register_first_phone, send = R.id.tv_activity_register_first_send_code;
        refused(first, field, "", R.id.tv_activity_register_first_next, "请输入手机号码");
        // A phone with a non-digit is refused by the send button; an empty phone is refused by the
        // next button.
        refused(first, field, "1370000000x", send, "请输入正确的手机号码");
        type(first, field, INSPECTOR_PHONE);
        click(first, send);
        waitForToast("该手机号已注册");

        String phone = "13700000009";
        // A fresh phone passes the phone check, but next without a code is refused.
        refused(first, field, phone, R.id.tv_activity_register_first_next, "请输入验证码");
        String code = sendCode(first, R.id.tv_activity_register_first_send_code, phone);
        type(first, R.id.et_activity_register_first_code, wrong(code));
        click(first, R.id.tv_activity_register_first_next);
        waitForToast("验证码错误");
        type(first, R.id.et_activity_register_first_code, code);
        click(first, R.id.tv_activity_register_first_next);
        Activity second = nextScreen(first);

        // Five and nineteen characters both fall outside the 6–18 range; the eight-character
        // password that follows is accepted.
        for (String bad : new String[]{"12345", "1234567890123456789"}) {
            refused(second, R.id.et_activity_user_register_second, bad, R.id.tv_activity_register_second_complete,
                    "密码必须是在6-18位之间");
        }
        type(second, R.id.et_activity_user_register_second, "abc12345");
        click(second, R.id.tv_activity_register_second_complete);
        waitFinishing(second);
        // A successful registration finishes both registration steps.
        assertTrue(ShadowToast.showedToast("注册成功") && first.isFinishing());

        // The new account is not certified, so its login leads to ApplyInAct.
        assertTrue(follow(login("13700000009", "abc12345")) instanceof ApplyInAct);
    }

    @Test
    public void resetAForgottenPasswordThenLogIn() {
        Activity login = launch(UserLoginActivity.class);
        click(login, R.id.ll_activity_user_login_forget_pwd);
        Activity first = follow(login);
        type(first, R.id.et_activity_forget_password_first_phone, "13700000009");
        click(first, R.id.tv_activity_forget_password_first_send_code);
        // Password reset is the reverse of registration: an unregistered phone is refused at the
        // send step.
        waitForToast("该手机号未注册");

        String phone = "13800000002";
        type(first, R.id.et_activity_forget_password_first_phone, phone);
        String code = sendCode(first, R.id.tv_activity_forget_password_first_send_code, phone);
        type(first, R.id.et_activity_forget_password_first_code, wrong(code));
        click(first, R.id.tv_activity_forget_password_first_next);
        waitForToast("验证码错误");
        type(first, R.id.et_activity_forget_password_first_code, code);
        click(first, R.id.tv_activity_forget_password_first_next);
        Activity second = nextScreen(first);

        refused(second, R.id.et_activity_forget_password_second_password, "12345",
                R.id.tv_activity_forget_password_second_complete, "密码必须是在6-18位之间");
        type(second, R.id.et_activity_forget_password_second_password, "newpass1");
        click(second, R.id.tv_activity_forget_password_second_complete);
        waitFinishing(second);
        assertTrue(ShadowToast.showedToast("修改成功") && first.isFinishing());

        // Logging in with the new password is the final check that the reset reached the backend.
        login(phone, "newpass1");
    }

    @Test
    public void changePasswordWithAnSmsCodeLogsOut() {
        login(INSPECTOR_PHONE, PASSWORD);
        UserSetActivity set = launch(UserSetActivity.class);
        click(set, R.id.ll_activity_user_set_update_password);
        Activity update = follow(set);
        type(update, R.id.et_activity_user_update_password_phone, INSPECTOR_PHONE);
        refused(update, R.id.et_activity_user_update_password_password, "12345",
                R.id.tv_activity_user_update_password_confirm, "密码必须是在6-18位之间");

        // The password field already holds a short value here. The first confirm supplies a wrong
        // code together with a valid password, so only the code check can fail.
        String code = sendCode(update, R.id.tv_activity_user_update_password_send_code, INSPECTOR_PHONE);
        type(update, R.id.et_activity_user_update_password_code, wrong(code));
        type(update, R.id.et_activity_user_update_password_password, "newpass1");
        click(update, R.id.tv_activity_user_update_password_confirm);
        waitForToast("验证码错误");
        type(update, R.id.et_activity_user_update_password_code, code);
        click(update, R.id.tv_activity_user_update_password_confirm);
        waitFinishing(update);
        assertTrue(ShadowToast.showedToast("修改密码成功"));
        // A successful change logs the user out: the in-memory user is cleared, the saved login is
        // emptied, settings hides logout, and the login screen is started.
        assertNull(MyVariable.sUserBean);
        assertEquals("", SPUtil.get("user", ""));
        assertEquals(View.GONE, set.findViewById(R.id.tv_activity_user_set_logout).getVisibility());
        assertTrue(follow(update) instanceof UserLoginActivity);

        login(INSPECTOR_PHONE, "newpass1");
    }

    @Test
    public void logOutFromSettings() {
        login(INSPECTOR_PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.vp_activity_main)).setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张工", text(main, R.id.tv_fragment_my_nickname));
        click(main, R.id.ll_fragment_my_set);
        Activity set = follow(main);
        click(set, R.id.tv_activity_user_set_logout);
        // Logout asks for confirmation, and pressing the positive button triggers it. The next
        // idle runs whatever the button queued.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(MyVariable.sUserBean);
        assertEquals("", SPUtil.get("user", ""));
        assertEquals(View.GONE, set.findViewById(R.id.tv_activity_user_set_logout).getVisibility());
        assertEquals("点击头像登录！", text(main, R.id.tv_fragment_my_nickname));
    }

    @Test
    public void bindANewPhone() {
        login(INSPECTOR_PHONE, PASSWORD);
        Activity first = launch(BindPhoneFirstActivity.class);
        type(first, R.id.et_activity_bind_phone_first_phone, "13800000002");
        click(first, R.id.tv_activity_bind_phone_first_send_code);
        // The new phone must be unused, so a phone already in the system is refused at the send
        // step.
        waitForToast("该手机已注册");
        String phone = "13700000008";
        type(first, R.id.et_activity_bind_phone_first_phone, phone);
        sendCode(first, R.id.tv_activity_bind_phone_first_send_code, phone);
        Activity second = nextScreen(first);
        // The prompt masks the middle four digits of the phone number.
        assertEquals("验证码已发送到137****0008请输入验证码", text(second, R.id.tv_activity_bind_phone_second_send_code_prompt));
        click(second, R.id.tv_activity_bind_phone_second_confirm);
        // Confirming with empty boxes is refused at once, so the latest toast is checked without
        // waiting.
        assertToast("请填写完整的验证码");

        String code = sendCode(second, R.id.tv_activity_bind_phone_second_resend_code, phone);
        assertNull("resend stays on this screen", shadowOf(second).peekNextStartedActivity());
        int[] boxes = {R.id.et_activity_bind_phone_second_code_1, R.id.et_activity_bind_phone_second_code_2,
                R.id.et_activity_bind_phone_second_code_3, R.id.et_activity_bind_phone_second_code_4};
        // Each code is typed one character per box across the four boxes, with the wrong code
        // first and the right one second. This relies on codes having at least four characters.
        for (String digits : new String[]{wrong(code), code}) {
            for (int i = 0; i < 4; i++) {
                type(second, boxes[i], digits.substring(i, i + 1));
            }
            click(second, R.id.tv_activity_bind_phone_second_confirm);
            waitForToast(digits.equals(code) ? "绑定成功" : "验证码错误");
        }
        assertTrue(second.isFinishing());
        // The users entry at index 0 must now hold the new phone.
        assertEquals(phone, BackendStub.rows("users").get(0).get("phone"));
    }

    // ---- helpers ----

    /** Taps "send code" and waits for "发送成功"; returns the code the stand-in texted. */
    static String sendCode(Activity screen, int sendId, String phone) {
        // Clearing old toasts first means the wait cannot be satisfied by a success toast from an
        // earlier send.
        ShadowToast.reset();
        click(screen, sendId);
        waitForToast("发送成功");
        return BackendStub.lastCode(phone);
    }

    /**
     * Returns a four-character code that always differs from the given one.
     */
    static String wrong(String code) {
        return code.equals("0000") ? "1111" : "0000";
    }

    /**
     * Reads only the latest toast, with no waiting, so it fits refusals that the screen shows
     * without a backend call.
     */
    static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Types the value, taps the button and finds the screen's refusal. */
    static void refused(Activity screen, int field, String value, int button, String toast) {
        type(screen, field, value);
        click(screen, button);
        assertToast(toast);
    }

    static void waitFinishing(final Activity activity) {
        // The label names the condition being waited for; the callable is polled until the
        // activity reports it is finishing.
        waitUntil(activity.getLocalClassName() + " to finish", new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /** Waits until `from` (or an answer it gets) starts a screen, and starts that screen. */
    static Activity nextScreen(final Activity from) {
        waitUntil("a screen to start", new Callable<Boolean>() {
            public Boolean call() {
                // peek only looks at the queued start without consuming it, so follow can still
                // take it afterwards.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return follow(from);
    }
}
