/*
 * Drives the certification gate and the list of my certifications through the real screens, then
 * checks the rows BackendStub keeps for them. Each action is followed by idling the main looper,
 * because Volley delivers its answers there. upload and choose act on whatever screen or dialog
 * was started or opened last, so they must follow directly on the tap that opens it.
 * waitForAnswers runs before a second tap on the list screen's save, so that no request is still
 * queued when the option picker opens.
 */
package com.valsavik.steven.houseinspector;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.valsavik.steven.houseinspector.activity.user.MyRenzhenAct;
import com.valsavik.steven.houseinspector.activity.user.UserLoginActivity;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendStub;

import static com.valsavik.steven.houseinspector.AccountJobsTest.assertToast;
import static com.valsavik.steven.houseinspector.AccountJobsTest.waitFinishing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The certification gate after login, and my certifications. */
public class CertificationJobsTest extends AppTestCase {

    /**
     * Runs before each test. upload opens the picture picker from the camera tile, so both
     * permissions are granted for every test.
     */
    @Before
    public void grantPhotoPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @Test
    public void theGateTakesAnApplicationAndLetsTheUserInOnceApproved() {
        // An account with no certification: follow picks up the screen that the finished login
        // started, which is the application form rather than the main screen.
        Activity apply = follow(login("13800000002", PASSWORD)); // 李明, no certification
        waitForText(apply, R.id.et_user_nicename, "李明");
        // Saving with no service type chosen must be refused with a toast before anything is sent.
        click(apply, R.id.tv_save);
        assertToast("请选择认证类型!");
        click(apply, R.id.ll_service_type);
        choose(0);
        assertEquals("房屋检测", text(apply, R.id.tv_service_type));
        type(apply, R.id.et_user_cardid, "440106199001011111");
        // The card row is filled twice, first with 1 photo and then with 2. The stored list at the
        // end holds 2 entries, so the second upload replaces the first.
        upload(apply, R.id.ll_card_images, 1);
        upload(apply, R.id.ll_card_images, 2);
        upload(apply, R.id.ll_education_images, 1);
        upload(apply, R.id.ll_qualification_images, 1);
        click(apply, R.id.tv_save);
        waitForText(apply, R.id.tv_save, "审核中");
        // User 2's row for type 1, as BackendStub stored it from the submitted form.
        Map<String, Object> cert = certification(2, 1);
        assertEquals("440106199001011111", cert.get("cardid"));
        assertEquals("[2, 1, 1]", Arrays.toString(new int[]{((List<?>) cert.get("card_image")).size(),
                ((List<?>) cert.get("education_image")).size(), ((List<?>) cert.get("qualification_image")).size()}));

        // 离开认证页只能退出登录；换已认证的账号登录则进入应用
        apply.onBackPressed();
        // Going back from the gate shows a popup; its OK logs the user out, which clears both the
        // in-memory user and the saved "user" preference.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_ok).performClick();
        assertNull(MyVariable.sUserBean);
        assertEquals("", SPUtil.get("user", ""));
        // The logout started the login screen, which is now driven by hand so its finish can be
        // awaited with waitFinishing.
        UserLoginActivity login = (UserLoginActivity) follow(apply);
        type(login, R.id.et_activity_user_login_phone, INSPECTOR_PHONE);
        type(login, R.id.et_activity_user_login_password, PASSWORD);
        click(login, R.id.tv_activity_user_login_login);
        waitFinishing(login);
        // A wantexit of 0 after the certified login means the main screen was entered and kept
        // open.
        assertEquals("MainActivity stays open", 0, SPUtil.get("wantexit", 1));

        // 审核通过后，下次登录进入应用
        BackendStub.approveCertification(((Number) cert.get("id")).intValue());
        // Clears what the earlier login started, so the peek below sees only what the new login
        // starts; a null result means no gate screen was opened.
        shadowOf(login).clearNextStartedActivities();
        assertNull("no gate", shadowOf(login("13800000002", PASSWORD)).peekNextStartedActivity());
    }

    @Test
    public void myCertificationsShowOpenResendAndApplyForAnotherType() {
        login(INSPECTOR_PHONE, PASSWORD);
        MyRenzhenAct mine = launch(MyRenzhenAct.class);
        // rows returns every shown text, so two rows give four strings: a type and its status per
        // row.
        assertEquals(Arrays.asList("房屋检测", "已认证 ", "工程监理", "已认证 "), rows(mine, 2));

        // 已认证的只能查看
        ((ListView) mine.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
        Activity view = follow(mine);
        waitForText(view, R.id.tv_service_type, "房屋检测");
        assertEquals("已认证", text(view, R.id.tv_save));
        assertFalse(view.findViewById(R.id.et_user_cardid).isFocusable());
        // Started screens are cleared first, so a null peek after the tap proves that a certified
        // row opens no upload screen.
        shadowOf(view).clearNextStartedActivities();
        click(view, R.id.ll_card_images);
        assertNull(shadowOf(view).peekNextStartedActivityForResult());

        // 申请另一种服务：只列出还没有认证的类型
        waitForAnswers();
        click(mine, R.id.tv_save);
        // A max value of 0 means the wheel holds a single option, the only type this user has not
        // yet applied for.
        assertEquals(0, picker().getMaxValue());
        choose(0);
        Activity apply = follow(mine);
        waitForText(apply, R.id.et_user_phone, INSPECTOR_PHONE);
        assertEquals("环境检测", text(apply, R.id.tv_service_type));
        // This service type's form hides the card photo row; only the qualification photos are
        // uploaded.
        assertEquals(View.GONE, apply.findViewById(R.id.ll_card_images).getVisibility());
        upload(apply, R.id.ll_qualification_images, 1);
        click(apply, R.id.tv_save);
        waitForText(apply, R.id.tv_save, "审核中");
        int id = ((Number) certification(1, 2).get("id")).intValue();

        // 未通过的改后重新提交
        BackendStub.rejectCertification(id);
        mine = launch(MyRenzhenAct.class);
        // With three rows of two texts each, index 5 is the third row's status, the rejected
        // application.
        assertEquals("未通过", rows(mine, 3).get(5));
        ((ListView) mine.findViewById(R.id.lv_list)).performItemClick(null, 2, 2);
        Activity fix = follow(mine);
        waitForText(fix, R.id.tv_service_type, "环境检测");
        assertEquals("修改", text(fix, R.id.tv_save));
        type(fix, R.id.et_user_cardid, "440301198801019999");
        click(fix, R.id.tv_save);
        waitForText(fix, R.id.tv_save, "审核中");
        // Resubmitting the rejected application sets its status on the server back to 0.
        assertEquals(0, ((Number) certification(1, 2).get("status")).intValue());
        assertEquals("440301198801019999", certification(1, 2).get("cardid"));

        // 每种服务都已申请过
        waitForAnswers();
        click(mine, R.id.tv_save);
        assertToast("暂无其他服务可申请！");
    }

    /** Idles until every request the app has sent is answered (Volley keeps each until it is delivered). */
    private static void waitForAnswers() {
        // Counts the queued requests by offering each one to a filter that never agrees to cancel
        // it. A count of 0 means every answer has been delivered.
        waitUntil("the answers", new Callable<Boolean>() {
            public Boolean call() {
                // A one-element array, so the anonymous filter can add to a counter that lives
                // outside it.
                final int[] open = {0};
                MyVariable.sRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                    public boolean apply(Request<?> request) {
                        open[0]++;
                        return false;
                    }
                });
                return open[0] == 0;
            }
        });
    }

    /** The wheel of the option picker now open. */
    private static NumberPicker picker() {
        // The option dialog's custom view is a group whose first child is the wheel.
        return (NumberPicker) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
    }

    /** The texts of the list rows once `count` rows are shown. */
    private static List<String> rows(Activity activity, final int count) {
        final ListView list = activity.findViewById(R.id.lv_list);
        waitUntil(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // Counts laid-out children, not adapter items, so the texts read below are the
                // ones actually on screen.
                return list.getChildCount() == count;
            }
        });
        return shownTexts(list);
    }

    /** The server's certification of a user for a service type. */
    private static Map<String, Object> certification(int userId, int typeId) {
        // Scans every certification row on the server; the first one matching both user and type
        // is returned.
        for (Map<String, Object> c : BackendStub.rows("certifications")) {
            if (((Number) c.get("user_id")).intValue() == userId && ((Number) c.get("type_id")).intValue() == typeId) {
                return c;
            }
        }
        throw new AssertionError("no certification of user " + userId + " for type " + typeId);
    }

    /** Turns the wheel of the open option picker to `index` and confirms. */
    private static void choose(int index) {
        // Sets the wheel directly, then presses the dialog's positive button so the screen
        // receives the choice as it would from a user.
        picker().setValue(index);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills a photo row of the form: its upload screen, the picker from the camera tile, then 保存. */
    private static void upload(Activity apply, int row, int count) {
        // A tap on the row starts its upload screen for a result. That screen is launched by hand
        // and its result is later handed back to the form.
        click(apply, row);
        ShadowActivity.IntentForResult started = shadowOf(apply).getNextStartedActivityForResult();
        Activity screen = launch(started.intent);
        ((GridView) screen.findViewById(R.id.gv_activity_question)).performItemClick(null, 0, 0);
        pickPhotos(screen, count);
        click(screen, R.id.tv_save);
        // the screen hands back the picked photos, not its camera tile
        assertEquals(count, shadowOf(screen).getResultIntent().getStringArrayListExtra("select_result").size());
        // Delivers the upload screen's result to the form as the system would, then idles so the
        // form shows the photos.
        shadowOf(apply).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
