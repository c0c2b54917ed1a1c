/*
 * Drives the shop screens end to end under Robolectric against the rows held by BackendStub. Each
 * test logs in, then opens a screen either by launching it or by following the activity the
 * previous screen started. It waits for the asynchronous loads to put text on screen, then checks
 * the views and, where an action writes data, the stub's tables such as favourites, products and
 * product_orders. The class has no fields. The private helpers at the end open the my tab, build
 * the product detail intent, reach the order screen through buy now, and report which order tab is
 * underlined.
 */
package com.valsavik.steven.houseinspector;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valsavik.steven.houseinspector.activity.MainActivity;
import com.valsavik.steven.houseinspector.activity.superior.CollectedSuperiorActivity;
import com.valsavik.steven.houseinspector.activity.superior.SuperiorDetailActivity;
import com.valsavik.steven.houseinspector.activity.superior.SuperiorDetailEvaluateActivity;
import com.valsavik.steven.houseinspector.activity.superior.SuperiorPayActivity;
import com.valsavik.steven.houseinspector.activity.superior.SuperiorSubmitOrderActivity;
import com.valsavik.steven.houseinspector.activity.user.ReceiptAddressManageActivity;
import com.valsavik.steven.houseinspector.activity.user.SuperiorOrderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop — collected products, product detail, evaluations, order, pay, my orders. */
public class ShopJobsTest extends AppTestCase {

    @Test
    public void collectedProductsOpenTheirDetail() {
        login(INSPECTOR_PHONE, PASSWORD);
        Activity main = myTab();
        click(main, R.id.ll_layout_fragment_my_main_menu_collected_superior);
        Activity collected = follow(main);
        assertTrue(collected instanceof CollectedSuperiorActivity);
        ListView list = collected.findViewById(R.id.listview_activity_collected_superior);
        // The list fills asynchronously, so the test waits for three rows before reading row 1.
        // getView with a null convertView builds that row afresh, so its texts can be read without
        // scrolling.
        waitForRows(list, 3);
        View second = list.getAdapter().getView(1, null, list);
        // The row's shown texts in layout order: title, price, time, view label and view count.
        assertEquals("[空鼓检测锤, ￥58.5, 2024-03-02 10:00:00, 浏览 , 45]", shownTexts(second).toString());
        second.performClick();
        Activity detail = follow(collected);
        assertTrue(detail instanceof SuperiorDetailActivity);
        waitForText(detail, R.id.tv_layout_superior_detail_introduce_title, "空鼓检测锤");
    }

    @Test
    public void productDetailShowsProductAndTogglesCollect() {
        login(INSPECTOR_PHONE, PASSWORD);
        // Product 1 of the stub, so its title, price, sale count and the other fields below are
        // fixed by that data.
        final SuperiorDetailActivity detail = launch(detailIntent(1));
        waitForText(detail, R.id.tv_layout_superior_detail_introduce_title, "激光测距仪");
        assertEquals("￥299.0", text(detail, R.id.tv_layout_superior_detail_introduce_price));
        assertEquals("35", text(detail, R.id.tv_layout_superior_detail_introduce_sale_num));
        assertEquals("(3)", text(detail, R.id.tv_layout_activity_superior_detail_comment_num));
        ViewGroup banner = detail.findViewById(R.id.bl_layout_superior_detail_introduce);
        // The banner's first child is its ViewPager, and two pages are expected for product 1.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        // The introduction reaches the WebView through loadDataWithBaseURL, so the shadow's last
        // call holds the HTML. The check wants both the product text and the max-width style on
        // images.
        String html = shadowOf((WebView) detail.findViewById(R.id.wb_activity_superior_detail))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("测量范围0.05-40米") && html.contains("style=\"max-width:100%;height:auto\""));
        final ViewGroup evaluations = detail.findViewById(R.id.ll_layout_activity_superior_detail_comment_container);
        // The label reads (3), but the detail screen previews only two evaluations.
        waitUntil("evaluation preview", new Callable<Boolean>() {
            public Boolean call() {
                return evaluations.getChildCount() == 2;
            }
        });
        assertTrue(shownTexts(evaluations).contains("包装完好。"));

        ImageView collect = detail.findViewById(R.id.iv_layout_superior_detail_introduce_collect);
        // getCreatedFromResId tells which drawable resource the ImageView holds; product 1 starts
        // as favourited, so the solid icon shows first.
        assertEquals(R.drawable.collect_solid, shadowOf(collect.getDrawable()).getCreatedFromResId());
        click(detail, R.id.iv_layout_superior_detail_introduce_collect);
        waitForToast("已取消收藏");
        assertEquals(R.drawable.collect, shadowOf(collect.getDrawable()).getCreatedFromResId());
        // favourited reads the stub's favourites table, so each toggle is checked in the backend
        // and not only by its icon.
        assertFalse(favourited(1));
        click(detail, R.id.iv_layout_superior_detail_introduce_collect);
        waitForToast("收藏成功");
        assertEquals(R.drawable.collect_solid, shadowOf(collect.getDrawable()).getCreatedFromResId());
        assertTrue(favourited(1));
    }

    @Test
    public void allEvaluationsArePaged() {
        login(INSPECTOR_PHONE, PASSWORD);
        SuperiorDetailActivity detail = launch(detailIntent(1));
        waitForText(detail, R.id.tv_layout_superior_detail_introduce_title, "激光测距仪");
        click(detail, R.id.ll_layout_activity_superior_detail_comment_more);
        Activity all = follow(detail);
        assertTrue(all instanceof SuperiorDetailEvaluateActivity);
        waitForText(all, R.id.tv_layout_back_top_bar_title, "评价(3)");
        ListView list = all.findViewById(R.id.listview_activity_superior_detail_evaluate);
        assertTrue(shownTexts(list.getAdapter().getView(0, null, list)).contains("包装完好。"));
        // 上拉加载第 2 页（空），已有的 3 条保留
        final View pullLayout = all.findViewById(R.id.mpl_activity_superior_detail_evaluate);
        // Direction -1 drags 400dp upward from mid-height (see pull), the load-more gesture.
        pull(pullLayout, -1);
        // The footer shows the loading text at once, before the page request answers.
        assertTrue(shownTexts(pullLayout).contains("加载中"));
        // The footer's idle prompt coming back marks the end of the page 2 request.
        waitUntil("page 2", new Callable<Boolean>() {
            public Boolean call() {
                return shownTexts(pullLayout).contains("上拉加载更多");
            }
        });
        // The title counts the evaluations loaded so far, so an empty page leaves it and the three
        // rows unchanged.
        assertEquals("评价(3)", text(all, R.id.tv_layout_back_top_bar_title));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void anEvaluationPageLostToTheNetworkIsAskedForAgain() throws Exception {
        // Ten more reviews on top of product 1's three make thirteen. The title then reads 10
        // after the first page and 13 only once the second page has loaded.
        for (int i = 1; i <= 10; i++) {
            customerReview("product", 1, "第" + i + "条评价");
        }
        login(INSPECTOR_PHONE, PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuperiorDetailEvaluateActivity.class);
        // The evaluate screen is launched directly; superiorId must be a long extra, hence 1L.
        Activity all = launch(intent.putExtra("superiorId", 1L));
        waitForText(all, R.id.tv_layout_back_top_bar_title, "评价(10)");
        ListView list = all.findViewById(R.id.listview_activity_superior_detail_evaluate);
        View pullLayout = all.findViewById(R.id.mpl_activity_superior_detail_evaluate);
        // One load-more attempt is made to fail. The following loadMore must still bring in the
        // three remaining rows, or the title would stay at 10.
        loadMoreOffline(list, pullLayout);
        loadMore(list, pullLayout);
        waitForText(all, R.id.tv_layout_back_top_bar_title, "评价(13)");
    }

    @Test
    public void orderWithPickedAddressQuantityAndRemark() {
        login(INSPECTOR_PHONE, PASSWORD);
        // Product 2 is 空鼓检测锤 at ¥58.5 (see the collected list above). The default address loads
        // first.
        Activity submit = submitScreen(2);
        waitForText(submit, R.id.tv_activity_superior_submit_order_receipt_address, "广东省深圳市南山区科技园南路88号");
        assertEquals("空鼓检测锤", text(submit, R.id.tv_activity_superior_submit_order_goods_title));

        click(submit, R.id.ll_activity_superior_submit_order_receipt_info);
        // Robolectric only records an activity started for result, so the test launches the
        // address screen itself. The from extra of 1 is what the submit screen sends.
        ShadowActivity.IntentForResult started = shadowOf(submit).getNextStartedActivityForResult();
        assertEquals(1, started.intent.getIntExtra("from", 0));
        Activity addresses = launch(started.intent);
        assertTrue(addresses instanceof ReceiptAddressManageActivity);
        ListView list = addresses.findViewById(R.id.slv_activity_receipt_address_manage);
        waitForRows(list, 2);
        // Tapping row 1 picks that address and finishes the screen. Its result is then handed back
        // to the submit screen by hand, as the system would do.
        list.getAdapter().getView(1, null, list).performClick();
        assertTrue(addresses.isFinishing());
        shadowOf(submit).receiveResult(started.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertEquals("广东省深圳市福田区深南大道1001号", text(submit, R.id.tv_activity_superior_submit_order_receipt_address));

        click(submit, R.id.iv_activity_superior_submit_order_goods_subtract);
        click(submit, R.id.iv_activity_superior_submit_order_goods_add);
        click(submit, R.id.iv_activity_superior_submit_order_goods_add);
        click(submit, R.id.iv_activity_superior_submit_order_goods_subtract);
        assertEquals("2", text(submit, R.id.tv_activity_superior_submit_order_goods_count));
        // The amount is count times unit price: 2 × ¥58.5 = ¥117.0.
        assertEquals("￥117.0", text(submit, R.id.tv_activity_superior_submit_order_actually_pay_amount));
        type(submit, R.id.et_activity_superior_submit_order_buyer_message, "请周末送达");
        click(submit, R.id.tv_activity_superior_submit_order_submit);
        waitForToast("提交订单成功");

        Activity pay = follow(submit);
        assertTrue(pay instanceof SuperiorPayActivity);
        assertEquals("￥117.0", text(pay, R.id.tv_activity_superior_pay_order_amount));
        // The stub's first product_orders row is the order just made; the pay screen must show its
        // order_unid.
        Map<String, Object> order = BackendStub.rows("product_orders").get(0);
        assertEquals(text(pay, R.id.tv_activity_superior_pay_order_no), order.get("order_unid"));
        // Address, number and remark are joined with bars so one assertion checks all three.
        assertEquals("广东省深圳市福田区深南大道1001号|2|请周末送达",
                order.get("address") + "|" + order.get("number") + "|" + order.get("remark"));
        // Row 1 is product 2; ordering two leaves a stock of one, so the row held three before.
        assertEquals(1L, BackendStub.rows("products").get(1).get("stock"));
    }

    @Test
    public void orderWithoutAddressOrBeyondStockIsRefused() {
        login(INSPECTOR_PHONE, PASSWORD);
        Activity submit = submitScreen(2);
        waitForText(submit, R.id.tv_activity_superior_submit_order_receipt_name, "张工");
        // Three taps on add take the count past product 2's stock of three, so submitting must be
        // refused with no order written.
        for (int i = 0; i < 3; i++) {
            click(submit, R.id.iv_activity_superior_submit_order_goods_add);
        }
        click(submit, R.id.tv_activity_superior_submit_order_submit);
        waitForToast("没有库存");
        assertTrue(BackendStub.rows("product_orders").isEmpty());

        // 用户 3 没有收货地址
        login("13800000003", PASSWORD);
        submit = submitScreen(2);
        // For a user with no address, the missing-default toast shows as soon as the order screen
        // opens.
        waitForToast("没有默认地址");
        click(submit, R.id.tv_activity_superior_submit_order_submit);
        // This refusal is read straight from the latest toast, without waiting, and no order row
        // is written.
        assertEquals("请选择收货信息", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendStub.rows("product_orders").isEmpty());
    }

    @Test
    public void payFailsThenOrderIsCancelled() {
        login(INSPECTOR_PHONE, PASSWORD);
        Activity submit = submitScreen(1);
        waitForText(submit, R.id.tv_activity_superior_submit_order_receipt_name, "张工");
        click(submit, R.id.tv_activity_superior_submit_order_submit);
        waitForToast("提交订单成功");
        Activity pay = follow(submit);

        // The PayTask stub answers every payment with resultStatus 6001, so paying fails and the
        // order keeps status 0.
        click(pay, R.id.tv_activity_superior_pay_now);
        waitForToast("支付失败");
        assertEquals(0L, BackendStub.rows("product_orders").get(0).get("status"));

        // The top bar's operate button asks for confirmation; the positive button cancels the
        // order, after which its status reads 4.
        click(pay, R.id.tv_layout_back_top_bar_operate);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("订单已取消");
        assertEquals(4L, BackendStub.rows("product_orders").get(0).get("status"));
        assertEquals(20L, BackendStub.rows("products").get(0).get("stock"));
        // Cancelling updates the order but leaves the pay screen open.
        assertFalse(pay.isFinishing());
    }

    @Test
    public void myProductOrderTabsSwitchByTapAndSwipe() {
        login(INSPECTOR_PHONE, PASSWORD);
        Activity main = myTab();
        click(main, R.id.ll_layout_fragment_my_main_menu_superior_order);
        Activity orders = follow(main);
        assertTrue(orders instanceof SuperiorOrderActivity);
        assertEquals(0, underlined(orders));
        // Direction -1 drags leftward across the pager, moving from tab 0 to tab 1; later,
        // direction 1 moves back from tab 3 to tab 2.
        swipe(orders.findViewById(R.id.vp_activity_superior_order), -1);
        assertEquals(1, underlined(orders));
        click(orders, R.id.rl_activity_superior_order_completed);
        assertEquals(3, underlined(orders));
        swipe(orders.findViewById(R.id.vp_activity_superior_order), 1);
        assertEquals(2, underlined(orders));
        click(orders, R.id.rl_activity_superior_order_no_paid);
        assertEquals(0, underlined(orders));
    }

    // ---- helpers ----

    private static Activity myTab() {
        // The same MainActivity is returned, since it is the activity that starts the screens
        // reached from the my tab.
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.ll_widget_main_tab_my);
        return main;
    }

    private static android.content.Intent detailIntent(long id) {
        return new android.content.Intent(RuntimeEnvironment.getApplication(), SuperiorDetailActivity.class)
                .putExtra("superiorId", id);
    }

    /** The order screen for a product, reached by "buy now" once its detail has loaded. */
    private static Activity submitScreen(long id) {
        SuperiorDetailActivity detail = launch(detailIntent(id));
        // Only ids 1 and 2 have a known title; any other id would wait for product 2's title.
        waitForText(detail, R.id.tv_layout_superior_detail_introduce_title, id == 1 ? "激光测距仪" : "空鼓检测锤");
        click(detail, R.id.tv_activity_superior_detail_buy_now);
        Activity submit = follow(detail);
        assertTrue(submit instanceof SuperiorSubmitOrderActivity);
        return submit;
    }

    private static boolean favourited(long productId) {
        for (Map<String, Object> f : BackendStub.rows("favourites")) {
            // post_id is compared as a boxed Long, and Long.equals is false for an Integer, so the
            // stub must store ids as Long for a match.
            if ("product".equals(f.get("post_table")) && Long.valueOf(productId).equals(f.get("post_id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the one visible underline, 0 for no paid up to 3 for completed, and
     * fails if two show. It also asserts that the pager's current page equals that index, so no
     * visible underline (-1) fails too.
     */
    private static int underlined(Activity orders) {
        int[] lines = {R.id.view_activity_superior_order_no_paid_underline, R.id.view_activity_superior_order_wait_send_underline,
                R.id.view_activity_superior_order_wait_receipt_underline, R.id.view_activity_superior_order_completed_underline};
        int shown = -1;
        for (int i = 0; i < lines.length; i++) {
            if (orders.findViewById(lines[i]).getVisibility() == View.VISIBLE) {
                assertEquals("one tab only", -1, shown);
                shown = i;
            }
        }
        assertEquals(shown, ((ViewPager) orders.findViewById(R.id.vp_activity_superior_order)).getCurrentItem());
        return shown;
    }

    private static void pull(View pullLayout, int direction) {
        // The drag starts at mid-height with no horizontal move and a vertical move of 400dp: 400
        // px at density 1, 800 px at density 2. A negative direction drags upward.
        drag(pullLayout, pullLayout.getHeight() / 2f, 0, direction * 400 * pullLayout.getResources().getDisplayMetrics().density);
    }

    /** Lets the pager's page animation end (as drawn frames would), then swipes. */
    private static void swipe(View pager, int direction) {
        // Idling the main looper for a second and calling computeScroll settle any running page
        // scroll, so the next drag starts from rest.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        pager.computeScroll();
        // The horizontal move is 0.8 of the pager's width, e.g. 864 px on a 1080 px pager. The
        // final idle runs the work the drag posted.
        drag(pager, pager.getHeight() / 2f, direction * pager.getWidth() * 0.8f, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
