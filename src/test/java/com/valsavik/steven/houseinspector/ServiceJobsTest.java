/*
 * Exercises the service tab against BackendStub: order lists by status, paging, the filter popups,
 * the order detail with its fee text, and the proof and case-study screens that an order's button
 * leads to. Lists are compared as the texts each row shows, built by asking the adapter for a
 * fresh view per position. Screens backed by the network are awaited with waitUntil rather than
 * idled. Writes are checked by reading BackendStub's rows after the screen reports success and
 * closes. Most tests log in first; the filter test and the unused-screen test start without
 * logging in.
 */
package com.valsavik.steven.houseinspector;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valsavik.steven.houseinspector.activity.MainActivity;
import com.valsavik.steven.houseinspector.activity.service.OrderDetialAct;
import com.valsavik.steven.houseinspector.activity.service.ServiceAllCaseActivity;
import com.valsavik.steven.houseinspector.activity.service.ServiceDetailActivity;
import com.valsavik.steven.houseinspector.activity.service.ServiceEvaluateActivity;
import com.valsavik.steven.houseinspector.activity.service.ServiceSubmitOrderActivity;
import com.valsavik.steven.houseinspector.activity.service.UploadAnAct;
import com.valsavik.steven.houseinspector.activity.service.UploadZmAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Service tab: orders by status, order detail, proof of service, case study. */
public class ServiceJobsTest extends AppTestCase {

    /**
     * Each constant is the toString of rows(): one bracketed list of shown texts per row, newest
     * date first. To-serve rows have three texts. To-confirm and done rows add a fourth, the
     * button label their status gives, such as 查看证明 or 上传证明.
     */
    private static final String TO_SERVE = "[[王女士, 装修监理, 2024-05-04 10:00:00], "
            + "[陈先生, 精装房验房, 2024-05-02 10:00:00], [王女士, 毛坯房验房, 2024-05-01 10:00:00]]";
    private static final String TO_CONFIRM = "[[陈先生, 室内环境检测, 2024-05-07 10:00:00, 查看证明], "
            + "[刘女士, 精装房验房, 2024-05-06 10:00:00, 上传证明]]";
    private static final String DONE = "[[陈先生, 装修监理, 2024-05-05 10:00:00, 生成案例], "
            + "[刘女士, 毛坯房验房, 2024-05-03 10:00:00, 查看案例]]";

    /** Opens the service tab on a status tab and waits until its rows are the expected ones. */
    private static ListView serviceTab(MainActivity main, int tabId, final String expected) {
        // The status tabs belong to the service tab, so it is opened first; tabId then selects
        // ll_left, ll_middle or ll_right.
        click(main, R.id.ll_widget_main_tab_service);
        click(main, tabId);
        final ListView list = main.findViewById(R.id.listview_fragment_service);
        try {
            // Rows arrive asynchronously, so the comparison is polled until the adapter exists and
            // its texts match exactly.
            waitUntil("rows " + expected, new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter() != null && rows(list).toString().equals(expected);
                }
            });
        } catch (AssertionError e) {
            // On timeout, comparing once more gives a message showing both expected and actual
            // rows. If they happen to match by now, the original timeout error is still thrown.
            assertEquals(expected, String.valueOf(rows(list)));
            throw e;
        }
        return list;
    }

    private static MainActivity loggedInMain() {
        login(INSPECTOR_PHONE, PASSWORD);
        return launch(MainActivity.class);
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new row view each time, so reading or
        // clicking it does not depend on the list having laid out that position.
        return list.getAdapter().getView(i, null, list);
    }

    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(shownTexts(row(list, i)));
        }
        return rows;
    }

    /** The row's button (as the row shows it) is tapped; returns the screen it opens. */
    private static Activity tapButton(MainActivity main, ListView list, int i) {
        // tv_cancel is the row's action button whatever label it shows; clicking it on the fresh
        // view runs the listener the adapter attached.
        row(list, i).findViewById(R.id.tv_cancel).performClick();
        return follow(main);
    }

    private static Map<String, Object> order(String unid) {
        // A linear search by unid; an unknown unid fails the test instead of returning null.
        for (Map<String, Object> o : BackendStub.rows("orders")) {
            if (unid.equals(o.get("unid"))) {
                return o;
            }
        }
        throw new AssertionError("no order " + unid);
    }

    /** The order detail once ServiceDetail has answered. */
    private static Activity loaded(final Activity detail) {
        waitUntil("order detail", new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends when tv_service_unid starts with 订单号, the prefix the filled detail
                // shows, as in 订单号：S20240501006.
                return text(detail, R.id.tv_service_unid).startsWith("订单号");
            }
        });
        return detail;
    }

    private static Activity detail(String unid) {
        return loaded(launch(new Intent(RuntimeEnvironment.getApplication(), OrderDetialAct.class).putExtra("service_unid", unid)));
    }

    /** Taps the photo grid's tile and picks photos; returns the grid. */
    private static GridView pick(Activity screen, int count) {
        GridView grid = screen.findViewById(R.id.gv_activity_question);
        // Position 0 is the tile that starts picking. Afterwards the grid's adapter must report
        // exactly count items.
        grid.performItemClick(null, 0, 0);
        pickPhotos(screen, count);
        assertEquals(count, grid.getAdapter().getCount());
        return grid;
    }

    /** Types the text, saves, and waits for the toast and for the screen to close. */
    private static void save(final Activity screen, String content, String toast) {
        type(screen, R.id.et_renzheng_info, content);
        // Clearing earlier toasts keeps waitForToast from matching one shown before this save.
        ShadowToast.reset();
        click(screen, R.id.tv_save);
        waitForToast(toast);
        // Success is judged by both the toast and the screen finishing. A refused save leaves the
        // screen open, as emptyProofOrCaseIsRefusedAndTheScreenStays checks.
        waitUntil("screen to close", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    @Test
    public void ordersAreListedByStatusWithTheButtonTheStatusGives() {
        MainActivity main = loggedInMain();
        ListView list = serviceTab(main, R.id.ll_left, TO_SERVE);
        // Tapping the row itself, not its button, opens the detail; the first to-serve row is
        // order S20240503004.
        list.performItemClick(null, 0, 0);
        Activity next = follow(main);
        assertTrue(next instanceof OrderDetialAct);
        assertEquals("S20240503004", next.getIntent().getStringExtra("service_unid"));

        list = serviceTab(main, R.id.ll_middle, TO_CONFIRM);
        // In the to-confirm tab the button depends on the row: 查看证明 opens the order detail, and
        // 上传证明 opens a screen titled 上传证明.
        next = tapButton(main, list, 0);
        assertEquals(OrderDetialAct.class, next.getClass());
        assertEquals("S20240502007", next.getIntent().getStringExtra("service_unid"));
        next = tapButton(main, list, 1);
        assertEquals("上传证明", text(next, R.id.tv_layout_back_top_bar_title));
        assertEquals("S20240501006", next.getIntent().getStringExtra("service_unid"));

        list = serviceTab(main, R.id.ll_right, DONE);
        assertEquals("生成案例", text(tapButton(main, list, 0), R.id.tv_layout_back_top_bar_title));
        next = tapButton(main, list, 1);
        assertEquals("查看案例", text(next, R.id.tv_layout_back_top_bar_title));
        // 查看案例 passes service_anli 1. The default 0 makes the check fail if the extra is missing.
        assertEquals(1, next.getIntent().getIntExtra("service_anli", 0));
    }

    @Test
    public void anotherStatusStartsFromItsFirstPageAfterALoadMore() {
        // Together with the three to-serve orders already there, eight more give 11. That is one
        // more than the 10 rows of the first page, so a load-more brings exactly one row.
        for (int i = 0; i < 8; i++) {
            BackendStub.bookOrder(1);
        }
        MainActivity main = loggedInMain();
        click(main, R.id.ll_widget_main_tab_service);
        final ListView list = main.findViewById(R.id.listview_fragment_service);
        waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        loadMore(list, main.findViewById(R.id.mpl_fragment_service));
        waitUntil("the second page", () -> list.getAdapter().getCount() == 11);

        // Switching to another status and back must reload from the first page, so the count drops
        // back from 11 to 10.
        serviceTab(main, R.id.ll_middle, TO_CONFIRM);
        click(main, R.id.ll_left);
        waitUntil("the first page again", () -> list.getAdapter().getCount() == 10);

        // a next page lost to the network is asked for again by the next pull
        View pull = main.findViewById(R.id.mpl_fragment_service);
        // A load-more that fails offline must not advance the page. The next pull asks for the
        // same second page, so the count reaches 11 and no row is skipped.
        loadMoreOffline(list, pull);
        loadMore(list, pull);
        waitUntil("the second page again", () -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void filterPopupsOpenAndClose() {
        MainActivity main = launch(MainActivity.class);
        int[] filters = {R.id.ll_fragment_service_city_category, R.id.ll_fragment_service_type_category,
                R.id.ll_fragment_my_service_sort_category};
        String[] seconds = {"苏州", "房屋检测", "评分"};
        // For each of the three filters: open its popup, check the second item's text and tap it
        // to close. Then open the popup again and tap the filter itself to close it.
        for (int f = 0; f < 3; f++) {
            click(main, filters[f]);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            ListView items = popup.getContentView().findViewById(R.id.listview_category_popupwindow);
            // A standalone view of item 1 from the adapter; its click still has to dismiss the
            // popup.
            View second = items.getAdapter().getView(1, null, items);
            assertEquals(Arrays.asList(seconds[f]), shownTexts(second));
            second.performClick();
            assertFalse(popup.isShowing());
            click(main, filters[f]);
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            click(main, filters[f]);
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void orderDetailShowsTheOrderAndItsFeeFormula() {
        MainActivity main = loggedInMain();
        // Opens the detail of the second to-confirm row, 刘女士's order S20240501006.
        serviceTab(main, R.id.ll_middle, TO_CONFIRM).performItemClick(null, 1, 0);
        Activity detail = loaded(follow(main));
        assertEquals("刘女士", text(detail, R.id.tv_customer_nicename));
        assertEquals("订单号：S20240501006", text(detail, R.id.tv_service_unid));
        assertEquals("深圳市南山区碧水湾1栋1503", text(detail, R.id.tv_service_address));
        assertEquals("3室2厅1卫", text(detail, R.id.tv_room_number));
        assertEquals("126.5", text(detail, R.id.tv_house_area));
        // The area 126.5 appears as 127 in the formula: (127 - 100) × 5 = 135, plus 800 gives 935.
        assertEquals("总价=(127-100)X5+800=935元", text(detail, R.id.tv_totalfee));
        assertEquals("￥900", text(detail, R.id.tv_service_price));
        assertEquals("￥35", text(detail, R.id.tv_service_discount));
        assertEquals("支付宝支付", text(detail, R.id.tv_service_paytype));
        assertEquals("订单状态: 待确认", text(detail, R.id.tv_service_status));
        assertEquals("上传证明", text(detail, R.id.tv_save));
        // On a to-confirm order the save button reads 上传证明 and opens UploadZmAct with the same
        // unid.
        click(detail, R.id.tv_save);
        Activity upload = follow(detail);
        assertTrue(upload instanceof UploadZmAct);
        assertEquals("S20240501006", upload.getIntent().getStringExtra("service_unid"));
    }

    @Test
    public void orderDetailFollowsAreaServiceTypeAndStatus() {
        login(INSPECTOR_PHONE, PASSWORD);
        Activity small = detail("S20240501001");
        // This order shows the total without a formula and hides ll_more; its status text keeps a
        // trailing space.
        assertEquals("总价= 800元", text(small, R.id.tv_totalfee));
        assertEquals("订单状态: 待发货 ", text(small, R.id.tv_service_status));
        assertEquals(View.GONE, small.findViewById(R.id.ll_more).getVisibility());

        Activity points = detail("S20240502007");
        // Five items are listed at 200元/个, and the total is 5 × 200 = 1000.
        assertEquals("甲醛、苯、甲苯、二甲苯、TVOC", text(points, R.id.tv_total_price));
        assertEquals("200元/个", text(points, R.id.tv_unit_price));
        assertEquals("室内环境检测", text(points, R.id.tv_bot1));
        assertEquals("总价= 1000元", text(points, R.id.tv_totalfee));
        assertEquals("查看证明", text(points, R.id.tv_save));
        click(points, R.id.tv_save);
        Activity proof = follow(points);
        // 查看证明 passes the stored proof text to the next screen in the renzheng_info extra.
        assertEquals("已完成五个点位的检测，报告已交给业主。", proof.getIntent().getStringExtra("renzheng_info"));

        Activity done = detail("S20240501003");
        assertEquals("订单状态: 已完成", text(done, R.id.tv_service_status));
        assertEquals("查看案例", text(done, R.id.tv_save));
        click(done, R.id.tv_save);
        assertEquals(1, follow(done).getIntent().getIntExtra("service_anli", 0));

        // an order with no measured area shows the total alone
        BackendStub.set("orders", 6, "house_area", "");
        Activity unmeasured = detail("S20240501006");
        assertEquals("总价= 935元", text(unmeasured, R.id.tv_totalfee));
        assertEquals("上传证明", text(unmeasured, R.id.tv_save));
    }

    @Test
    public void proofOfServiceIsUploadedThenShownReadOnly() {
        MainActivity main = loggedInMain();
        // Row 1 of to-confirm is S20240501006 with the 上传证明 button, which opens UploadZmAct.
        UploadZmAct upload = (UploadZmAct) tapButton(main, serviceTab(main, R.id.ll_middle, TO_CONFIRM), 1);
        pick(upload, 2);
        save(upload, "验房完成，业主已签字。", "上传成功");
        // The backend row holds the typed text and one image entry per picked photo.
        Map<String, Object> order = order("S20240501006");
        assertEquals("验房完成，业主已签字。", order.get("renzheng_info"));
        assertEquals(2, ((List<?>) order.get("renzheng_image")).size());

        // After the upload the same row reads 查看证明, and the detail's save button then opens
        // UploadZmAct read-only.
        ListView list = serviceTab(main, R.id.ll_middle, TO_CONFIRM.replace("上传证明", "查看证明"));
        Activity detail = loaded(tapButton(main, list, 1));
        click(detail, R.id.tv_save);
        final UploadZmAct view = (UploadZmAct) follow(detail);
        assertEquals("查看证明", text(view, R.id.tv_layout_back_top_bar_title));
        assertEquals("验房完成，业主已签字。", text(view, R.id.et_renzheng_info));
        // Read-only means the text cannot take focus and the save button is gone. The two photos
        // load asynchronously, hence the wait.
        assertFalse(view.findViewById(R.id.et_renzheng_info).isFocusable());
        assertEquals(View.GONE, view.findViewById(R.id.tv_save).getVisibility());
        final GridView images = view.findViewById(R.id.gv_activity_question);
        waitUntil("proof photos", new Callable<Boolean>() {
            public Boolean call() {
                return images.getAdapter().getCount() == 2;
            }
        });
    }

    @Test
    public void caseStudyIsCreatedThenEdited() {
        MainActivity main = loggedInMain();
        UploadAnAct create = (UploadAnAct) tapButton(main, serviceTab(main, R.id.ll_right, DONE), 0);
        GridView grid = pick(create, 4);
        for (int i = 0; i < 4; i++) {
            // iv_loc must be visible on each of the four picked tiles before saving.
            assertEquals(View.VISIBLE, grid.getAdapter().getView(i, null, grid).findViewById(R.id.iv_loc).getVisibility());
        }
        save(create, "翠湖居竣工验收，门窗问题已整改。", "生成成功");
        // Creating the case sets the order's service_anli to 2. The new case is cases row 1, after
        // the one row the backend starts with.
        assertEquals(2, ((Number) order("S20240503005").get("service_anli")).intValue());
        Map<String, Object> created = BackendStub.rows("cases").get(1);
        assertEquals("翠湖居竣工验收，门窗问题已整改。", created.get("content"));
        List<?> images = (List<?>) created.get("images");
        assertEquals(4, images.size());

        // Replacing 生成 with 查看 in DONE gives both done rows the 查看案例 button. Row 0 now opens the
        // saved case for editing, titled 查看案例, with a 修改案例 button.
        final UploadAnAct edit = (UploadAnAct) tapButton(main, serviceTab(main, R.id.ll_right, DONE.replace("生成", "查看")), 0);
        assertEquals("查看案例", text(edit, R.id.tv_layout_back_top_bar_title));
        assertEquals("修改案例", text(edit, R.id.tv_save));
        // The existing case text loads asynchronously, so the wait ends once the field is
        // non-empty.
        waitUntil("case prefilled", new Callable<Boolean>() {
            public Boolean call() {
                return text(edit, R.id.et_renzheng_info).length() > 0;
            }
        });
        assertEquals("翠湖居竣工验收，门窗问题已整改。", text(edit, R.id.et_renzheng_info));
        save(edit, "翠湖居竣工验收，问题均已整改。", "生成成功");
        // 不重新选图时保留原图
        assertEquals("翠湖居竣工验收，问题均已整改。", BackendStub.rows("cases").get(1).get("content"));
        assertEquals(images, BackendStub.rows("cases").get(1).get("images"));
    }

    @Test
    public void emptyProofOrCaseIsRefusedAndTheScreenStays() {
        login(INSPECTOR_PHONE, PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadZmAct.class).putExtra("service_unid", "S20240501006");
        UploadZmAct proof = launch(intent);
        // With nothing typed or picked, saving shows 上传失败 and leaves the screen open.
        click(proof, R.id.tv_save);
        waitForToast("上传失败");
        assertFalse(proof.isFinishing());
        // The same intent, retargeted to UploadAnAct with service_anli 0, opens a blank case form.
        // Its refused save adds no row, so cases still holds its single starting row.
        UploadAnAct anli = launch(intent.setClass(RuntimeEnvironment.getApplication(), UploadAnAct.class).putExtra("service_anli", 0));
        click(anli, R.id.tv_save);
        waitForToast("生成失败");
        assertFalse(anli.isFinishing());
        assertEquals(1, BackendStub.rows("cases").size());
    }

    @Test
    public void unusedServiceScreensOpenWithTheirShells() {
        // Each screen is started from its own intent, and its back control must finish it.
        // ServiceDetailActivity's head-photo view must also already hold a drawable.
        ServiceDetailActivity detail = launch(ServiceDetailActivity.class);
        assertNotNull(((ImageView) detail.findViewById(R.id.iv_activity_service_detail_blur_head_photo)).getDrawable());
        click(detail, R.id.ll_activity_service_detail_back);
        assertTrue(detail.isFinishing());
        ServiceEvaluateActivity evaluate = launch(ServiceEvaluateActivity.class);
        assertEquals("评价", text(evaluate, R.id.tv_layout_back_top_bar_title));
        click(evaluate, R.id.ll_layout_back_top_bar);
        assertTrue(evaluate.isFinishing());
        ServiceAllCaseActivity cases = launch(ServiceAllCaseActivity.class);
        assertEquals("全部案例", text(cases, R.id.tv_layout_back_top_bar_title));
        click(cases, R.id.ll_layout_back_top_bar);
        assertTrue(cases.isFinishing());
        ServiceSubmitOrderActivity submit = launch(ServiceSubmitOrderActivity.class);
        click(submit, R.id.ll_layout_back_top_bar);
        assertTrue(submit.isFinishing());
    }
}
