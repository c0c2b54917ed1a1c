/*
 * Exercises the My tab and the screens behind it through Robolectric. It covers the header's login
 * state, settings rows that send a logged-out user to login, and feedback. It also covers the
 * nickname, the avatar from the gallery and from the camera, the region and sex pickers, the
 * rating list, the self-introduction and receipt addresses. Each test taps views, waits for
 * asynchronous results with waitUntil or waitForToast, and checks both the screen and the rows
 * BackendStub holds. restart clears MyVariable's cached user and bitmap and reruns the
 * application's onCreate, so the checks after it show what the app restores on its own. The picker
 * helpers turn the NumberPicker wheels of the latest AlertDialog, and row and swipeDelete scroll a
 * list before touching a child view.
 */
package com.valsavik.steven.houseinspector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.valsavik.steven.houseinspector.activity.MainActivity;
import com.valsavik.steven.houseinspector.activity.user.ReceiptAddressEditActivity;
import com.valsavik.steven.houseinspector.activity.user.UserLoginActivity;
import com.valsavik.steven.houseinspector.global.MyVariable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The My tab: profile header, settings, feedback, profile fields, avatar, addresses, rating, introduction. */
public class MyTabJobsTest extends AppTestCase {

    @Test
    public void profileHeaderShowsTheLoggedInUser() {
        // Logged out: the header shows the login prompt, hides the sex icon and sends a tap on the
        // info area to login.
        MainActivity main = myTab();
        assertEquals("点击头像登录！", text(main, R.id.tv_fragment_my_nickname));
        assertEquals(View.GONE, main.findViewById(R.id.iv_fragment_my_sex).getVisibility());
        assertOpensLogin(main, R.id.ll_fragment_my_info);

        login(INSPECTOR_PHONE, PASSWORD);
        // The same MainActivity updates its header after login without being relaunched.
        waitUntil("the header to show the user", () -> text(main, R.id.tv_fragment_my_nickname).equals("张工"));
        assertEquals("广东省深圳市", text(main, R.id.tv_fragment_my_address));
        assertEquals(R.drawable.man, drawableRes(main, R.id.iv_fragment_my_sex));
        // Both the round avatar and its blurred copy show the starting avatar's colour at their
        // centre, within the per-channel tolerance of shows.
        assertTrue(shows(main, R.id.civ_fragment_my_head_photo, 0xff3f7fbf));
        assertTrue(shows(main, R.id.iv_fragment_my_blur_head_photo, 0xff3f7fbf));
    }

    @Test
    public void settingsSendALoggedOutUserToLogin() {
        Activity set = settings(myTab());
        // The version row works without login, and the logout entry stays hidden while logged out.
        click(set, R.id.ll_activity_user_set_version_info);
        assertEquals("当前版本：v1.0", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, set.findViewById(R.id.tv_activity_user_set_logout).getVisibility());
        // Each of these five rows opens login instead of its own screen while logged out.
        for (int row : new int[]{R.id.ll_activity_user_set_personal_info, R.id.ll_activity_user_set_receipt_address,
                R.id.ll_activity_user_set_update_password, R.id.ll_activity_user_set_feedback,
                R.id.ll_activity_user_set_about_us}) {
            assertOpensLogin(set, row);
        }
        // After login, the same settings screen opens About us, which shows the version name.
        login(INSPECTOR_PHONE, PASSWORD);
        click(set, R.id.ll_activity_user_set_about_us);
        assertEquals("v1.0", text(follow(set), R.id.tv_versionname));
    }

    @Test
    public void feedbackIsSentAndStored() {
        login(INSPECTOR_PHONE, PASSWORD);
        Activity set = settings(myTab());
        click(set, R.id.ll_activity_user_set_feedback);
        Activity advice = follow(set);
        // An empty submission is refused with a toast, and the screen stays open.
        click(advice, R.id.tv_activity_advice_back_submit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(advice, R.id.et_activity_advice_back, "希望能导出报告");
        click(advice, R.id.tv_activity_advice_back_submit);
        waitForToast("提交成功");
        assertTrue(advice.isFinishing());
        // Reading row 0 relies on this submission being the only feedback row; user_id is stored
        // as a Long.
        Map<String, Object> row = BackendStub.rows("feedback").get(0);
        assertEquals("希望能导出报告", row.get("content"));
        assertEquals(1L, row.get("user_id"));
    }

    @Test
    public void nicknameChangeIsKeptAfterARestart() {
        login(INSPECTOR_PHONE, PASSWORD);
        MainActivity main = myTab();
        Activity info = userInfo(main);
        click(info, R.id.ll_activity_user_info_nickname);
        Activity nickname = follow(info);
        // Saving with an empty field is refused before any request.
        click(nickname, R.id.tv_layout_back_top_bar_operate);
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        type(nickname, R.id.et_activity_user_update_nickname, "张大工");
        click(nickname, R.id.tv_layout_back_top_bar_operate);
        waitForToast("修改成功");
        assertTrue(nickname.isFinishing());
        // The new name reaches three places: the info screen, the main header and the server's
        // user row.
        assertEquals("张大工", text(info, R.id.tv_activity_user_info_nickname));
        assertEquals("张大工", text(main, R.id.tv_fragment_my_nickname));
        assertEquals("张大工", user(1).get("nicename"));

        // After the restart, the header's name comes from what the app kept, not from the
        // activities above.
        restart();
        assertEquals("张大工", text(myTab(), R.id.tv_fragment_my_nickname));
    }

    @Test
    public void avatarFromTheGalleryIsUploadedAndShown() {
        login(INSPECTOR_PHONE, PASSWORD);
        MainActivity main = myTab();
        Activity info = userInfo(main);
        click(info, R.id.ll_activity_user_info_head_photo);
        // Picks the album entry in the popup that the head-photo row opens.
        popupClick(R.id.tv_popup_window_get_picture_from_album);
        // 第一次用：系统询问权限，用户允许
        String[] asked = shadowOf(info).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        info.onRequestPermissionsResult(shadowOf(info).getLastRequestedPermission().requestCode, asked, new int[]{0, 0});
        pickPhotos(info, 1);
        waitForToast("修改头像成功");
        // The server stores the uploaded avatar under a path beginning data/upload/avatar.
        assertTrue(user(1).get("img").toString().startsWith("data/upload/avatar"));
        // The header no longer shows the old avatar colour.
        assertFalse(shows(main, R.id.civ_fragment_my_head_photo, 0xff3f7fbf));

        // 下次启动先显示本地旧头像，GetUserinfo 发现地址变了就下载新的
        restart();
        final MainActivity again = myTab();
        // The new avatar arrives by download after the restart, so it is polled.
        waitUntil("the new avatar", () -> !shows(again, R.id.civ_fragment_my_head_photo, 0xff3f7fbf));
    }

    @Test
    public void avatarFromTheCameraIsCroppedAndKeptUnderTheUsersId() {
        login(INSPECTOR_PHONE, PASSWORD);
        MainActivity main = myTab();
        Activity set = settings(main);
        // Personal info is opened and closed once as the inspector, leaving the settings screen on
        // top for the logout that follows.
        click(set, R.id.ll_activity_user_set_personal_info);
        follow(set).finish();
        logout(set);
        // User 4 is approved through the stub and then logged in, so the photo file below is named
        // after id 4.
        BackendStub.approveCertification(4);
        login("13800000004", PASSWORD);

        // Granting storage and camera up front means no permission request interrupts the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        installCamera();
        Activity info = userInfo(set);
        click(info, R.id.ll_activity_user_info_head_photo);
        popupClick(R.id.tv_popup_window_get_picture_take_photo);
        // The camera is told to write to a file named after the user's id under
        // MyVariable.sImagePath, so user 4 gets /4.jpg.
        Uri shot = shadowOf(info).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(MyVariable.sImagePath + "/4.jpg", shot.getPath());
        answerCamera(info);
        // 系统裁剪：把裁好的图写回 output
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra("output");
        writePhoto(new File(output.getPath()), 0xffc04020);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitForToast("修改头像成功");
        assertTrue(user(4).get("img").toString().startsWith("data/upload/avatar"));
        // The header shows the cropped photo's colour, within the tolerance that allows for JPEG.
        assertTrue(shows(main, R.id.civ_fragment_my_head_photo, 0xffc04020));
    }

    @Test
    public void regionAndSexArePickedSentShownAndKept() {
        login(INSPECTOR_PHONE, PASSWORD);
        MainActivity main = myTab();
        final Activity info = userInfo(main);
        // Retries the tap until the picker is open with regions loaded.
        openRegions(info, R.id.ll_activity_user_info_location);
        // 直辖市没有市一级：城市也发省名
        pick("北京", "");
        waitForToast("修改地区成功");
        // For a municipality, the city field is stored with the province name.
        assertEquals("北京", user(1).get("city"));
        assertEquals("北京", text(main, R.id.tv_fragment_my_address));

        click(info, R.id.ll_activity_user_info_location);
        pick("浙江省", "宁波市");
        // The info screen separates province and city with a space, while the header and the
        // server's two fields join them without one.
        waitUntil("the region to change", () -> text(info, R.id.tv_activity_user_info_location).equals("浙江省 宁波市"));
        assertEquals("浙江省宁波市", user(1).get("province") + "" + user(1).get("city"));

        click(info, R.id.ll_activity_user_info_sex);
        pick("女");
        waitForToast("修改性别成功");
        // 女 is stored as sex 2.
        assertEquals(2L, user(1).get("sex"));
        assertEquals("女", text(info, R.id.tv_activity_user_info_sex));
        assertEquals(R.drawable.woman, drawableRes(main, R.id.iv_fragment_my_sex));

        // After the restart, both the address and the sex icon come from the restored user.
        restart();
        MainActivity again = myTab();
        assertEquals("浙江省宁波市", text(again, R.id.tv_fragment_my_address));
        assertEquals(R.drawable.woman, drawableRes(again, R.id.iv_fragment_my_sex));
    }

    @Test
    public void myRatingListsReviewsPageByPage() throws Exception {
        // Ten reviews are added to the inspector's existing ones; the expected total of 13 means
        // the first page holds ten rows and the second holds three.
        for (int i = 1; i <= 10; i++) {
            customerReview("inspector", 1, "第" + i + "条好评");
        }
        login(INSPECTOR_PHONE, PASSWORD);
        MainActivity main = myTab();
        // This menu row opens the rating screen.
        click(main, R.id.ll_layout_fragment_my_secondary_menu_bind_mobile_phone);
        final Activity rank = follow(main);
        final ListView list = rank.findViewById(R.id.listview_fragment_service);
        waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // The counts load separately from the list, so they are polled on their own.
        waitUntil("the counts", () -> text(rank, R.id.tv_comment_count).equals("评论数 13"));
        assertEquals("下单数 7", text(rank, R.id.tv_order_count));
        // The newest review, number 10, is first.
        assertTrue(rowTexts(list, 0).contains("第10条好评"));

        // a next page lost to the network is asked for again by the next pull
        View pull = rank.findViewById(R.id.mpl_fragment_service);
        loadMoreOffline(list, pull);
        loadMore(list, pull);
        // 13 rows: the three older reviews follow the ten new ones, the last being row 12.
        waitUntil("the second page", () -> list.getAdapter().getCount() == 13);
        assertTrue(rowTexts(list, 12).contains("张工非常专业，问题找得很细。"));
    }

    @Test
    public void selfIntroductionIsShownAndSaved() {
        login(INSPECTOR_PHONE, PASSWORD);
        MainActivity main = myTab();
        logout(settings(main));
        login(INSPECTOR_PHONE, PASSWORD);
        // This menu row opens the self-introduction screen.
        click(main, R.id.ll_layout_fragment_my_secondary_menu_bind_wechat);
        final Activity intro = follow(main);
        // The field is filled from the server first; typing before then could be overwritten.
        waitUntil("the introduction", () -> text(intro, R.id.et_user_info).startsWith("从事房屋检测"));
        type(intro, R.id.et_user_info, "十年验房经验。");
        click(intro, R.id.tv_save);
        waitForToast("提交成功");
        assertTrue(intro.isFinishing());
        assertEquals("十年验房经验。", user(1).get("info"));
    }

    @Test
    public void receiptAddressesAddEditMakeDefaultAndDelete() {
        login(INSPECTOR_PHONE, PASSWORD);
        Activity set = settings(myTab());
        click(set, R.id.ll_activity_user_set_receipt_address);
        final Activity manage = follow(set);
        final ListView list = manage.findViewById(R.id.slv_activity_receipt_address_manage);
        // The inspector starts with two addresses.
        waitUntil("the seed addresses", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // New addresses go to the end of the list, so the second addition is at position 3.
        add(manage, "王五", "江苏省", "苏州市", "吴中区", "东吴北路1号");
        waitUntil("the first new address", () -> list.getAdapter().getCount() == 3);
        add(manage, "赵六", "浙江省", "杭州市", "西湖区", "文三路2号");
        waitUntil("the second new address", () -> list.getAdapter().getCount() == 4);
        assertTrue(rowTexts(list, 3).contains("浙江省杭州市西湖区文三路2号"));

        // Position 2 is the first added address; the edit screen shows its region with spaces
        // between the parts.
        row(list, 2).performClick();
        Activity edit = follow(manage);
        assertEquals("江苏省 苏州市 吴中区", text(edit, R.id.tv_activity_receipt_address_edit_address));
        type(edit, R.id.et_activity_receipt_address_edit_detail_address, "东吴北路9号");
        click(edit, R.id.tv_layout_back_top_bar_operate);
        // List rows join region and street without spaces.
        waitUntil("the edited address", () -> rowTexts(list, 2).contains("江苏省苏州市吴中区东吴北路9号"));

        // Making row 2 the default moves the 默认地址 label to it, and the former default at row 0 now
        // offers 设为默认.
        row(list, 2).findViewById(R.id.ll_item_activity_receipt_address_manage_set_default).performClick();
        waitForToast("设置默认地址成功");
        assertTrue(rowTexts(list, 2).contains("默认地址"));
        assertTrue(rowTexts(list, 0).contains("设为默认"));

        // Deleting the last added address succeeds, but the default row is refused.
        swipeDelete(list, 3);
        waitForToast("删除地址成功");
        assertEquals(3, list.getAdapter().getCount());
        swipeDelete(list, 2);
        waitForToast("默认地址不能删除");
        // A trailing * marks the default, so the expected list shows the two starting rows, the
        // edited address as the only default, and no 文三路2号.
        List<String> streets = new ArrayList<>();
        for (Map<String, Object> a : BackendStub.rows("addresses")) {
            streets.add(a.get("address") + (a.get("is_default").equals(1L) ? "*" : ""));
        }
        assertEquals("[科技园南路88号, 深南大道1001号, 东吴北路9号*]", streets.toString());
    }

    @Test
    public void addressEditRefusesIncompleteInput() {
        login(INSPECTOR_PHONE, PASSWORD);
        // The edit screen checks fields in order (name, phone present, phone format, region,
        // detail) and stops at the first problem. The fields are therefore filled one at a time to
        // reach each refusal in turn.
        Activity edit = launch(new Intent(RuntimeEnvironment.getApplication(), ReceiptAddressEditActivity.class).putExtra("type", 0));
        save(edit, "请输入收货人姓名");
        type(edit, R.id.et_activity_receipt_address_edit_name, "王五");
        save(edit, "请输入手机号");
        // Ten digits are refused as a phone number; the eleven-digit number below passes.
        type(edit, R.id.et_activity_receipt_address_edit_phone, "1380000000");
        save(edit, "请输入正确的手机号");
        type(edit, R.id.et_activity_receipt_address_edit_phone, "13800000009");
        save(edit, "请选择省、市、区");
        region(edit, "北京", "北京市", "海淀区");
        assertEquals("北京 北京市 海淀区", text(edit, R.id.tv_activity_receipt_address_edit_address));
        save(edit, "请输入详细地址");
    }

    // ---- helpers ----

    private static MainActivity myTab() {
        // Launches the main screen and switches to the My tab.
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.ll_widget_main_tab_my);
        return main;
    }

    private static Activity settings(Activity main) {
        click(main, R.id.ll_fragment_my_set);
        return follow(main);
    }

    private static Activity userInfo(Activity from) {
        // From MainActivity it goes through settings first; from any other activity it assumes
        // that activity is the settings screen.
        Activity set = from instanceof MainActivity ? settings(from) : from;
        click(set, R.id.ll_activity_user_set_personal_info);
        return follow(set);
    }

    private static void logout(Activity set) {
        click(set, R.id.tv_activity_user_set_logout);
        // Logout asks for confirmation; idling the main looper runs the work posted by the confirm
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertOpensLogin(Activity from, int id) {
        click(from, id);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Unlike a null-safe check, a missing start intent here throws a NullPointerException.
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private static Map<String, Object> user(long id) {
        for (Map<String, Object> u : BackendStub.rows("users")) {
            // Ids are compared with Long.equals; when no row matches it returns null, and callers
            // that call get on the result then throw.
            if (u.get("id").equals(id)) return u;
        }
        return null;
    }

    /** The process ends and starts again: MyApplication restores the login from its preferences. */
    private static void restart() {
        // Clearing both statics makes onCreate rebuild the user and the avatar from what the app
        // stored, not from memory.
        MyVariable.sUserBean = null;
        MyVariable.sUserBitmap = null;
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Whether the image view shows, in its middle, about this colour (photos go through JPEG). */
    private static boolean shows(Activity activity, int id, int colour) {
        Drawable d = ((ImageView) activity.findViewById(id)).getDrawable();
        // Any drawable that is not a bitmap, such as a placeholder, counts as not showing the
        // colour.
        if (!(d instanceof BitmapDrawable)) return false;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Checks all four bytes (blue, green, red, alpha) against a tolerance of 6. For example,
        // pixel 0xff427cbf against 0xff3f7fbf differs by 3 in red and 3 in green, so it matches.
        for (int shift = 0; shift <= 24; shift += 8) {
            if (Math.abs((c >>> shift & 0xff) - (colour >>> shift & 0xff)) > 6) return false;
        }
        return true;
    }

    private static int drawableRes(Activity activity, int id) {
        ImageView view = activity.findViewById(id);
        // A hidden icon fails here instead of returning a leftover drawable.
        assertEquals(View.VISIBLE, view.getVisibility());
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void popupClick(int id) {
        // The popup is found through the application's shadow as the latest one shown; idling
        // afterwards runs the work the tap posts.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Wheel i of the open picker dialog (its view is a row of NumberPickers). */
    private static NumberPicker wheel(int i) {
        ViewGroup custom = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom);
        // The dialog's custom view holds one container whose children are the wheels, left to
        // right.
        return (NumberPicker) ((ViewGroup) custom.getChildAt(0)).getChildAt(i);
    }

    /** Turns each wheel of the open picker to the label given, then taps 确定. */
    private static void pick(String... labels) {
        for (int i = 0; i < labels.length; i++) {
            // Labels must match a displayed value exactly; each wheel's values are read only after
            // the wheels before it are set.
            wheel(i).setValue(Arrays.asList(wheel(i).getDisplayedValues()).indexOf(labels[i]));
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen lay itself out again, as the next frame does. */
    private static void frame() {
        // Fifty milliseconds of main-looper time lets pending layout run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static List<String> rowTexts(ListView list, int position) {
        // Builds a fresh row view from the adapter, so it also works for positions that are off
        // screen.
        return shownTexts(list.getAdapter().getView(position, null, list));
    }

    private static void add(Activity manage, String name, String province, String city, String area, String street) {
        click(manage, R.id.tv_activity_receipt_address_manage_add_new);
        Activity edit = follow(manage);
        type(edit, R.id.et_activity_receipt_address_edit_name, name);
        type(edit, R.id.et_activity_receipt_address_edit_phone, "13900000009");
        region(edit, province, city, area);
        type(edit, R.id.et_activity_receipt_address_edit_detail_address, street);
        click(edit, R.id.tv_layout_back_top_bar_operate);
        // Saving is asynchronous; the toast is checked only after the edit screen finishes.
        waitUntil("the address to be saved", edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    private static void region(Activity edit, String... labels) {
        openRegions(edit, R.id.ll_activity_receipt_address_edit_address);
        pick(labels);
    }

    /** Opens the region picker once the screen has read area_data.json (on a thread of its own). */
    private static void openRegions(final Activity screen, final int row) {
        // While the region data is still loading, a tap may show no picker or an empty one.
        // Tapping again on each poll stops once the first wheel offers more than one value.
        waitUntil("the regions to load", () -> {
            click(screen, row);
            AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
            return picker != null && picker.isShowing() && wheel(0).getMaxValue() > 0;
        });
    }

    private static void save(Activity edit, String refusal) {
        click(edit, R.id.tv_layout_back_top_bar_operate);
        // Compares only the latest toast, so each call must raise a new one.
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
    }

    /** The row on the screen, scrolled to. */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        frame();
        // ListView children are only the rows on screen, so the child index is the position minus
        // the first visible position.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Swipes the row to the left and taps the 删除 that shows. */
    private static void swipeDelete(ListView list, int position) {
        View row = row(list, position);
        // Drags 300 pixels left across the middle of the row, in list coordinates, to reveal the
        // row's right-hand panel.
        drag(list, row.getTop() + row.getHeight() / 2f, -300, 0);
        row.findViewById(R.id.ll_item_receipt_address_manage_right).performClick();
    }
}
