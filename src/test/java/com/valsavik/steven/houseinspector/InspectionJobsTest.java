/*
 * Exercises the 验房 and 监理 tabs of MainActivity against BackendStub. Each test logs in, taps a tab
 * and accepts the sync offer, then works on orders, defects and photos through the real screens.
 * It checks both the local DAOs and the server rows. Local changes are tracked by update_flag on
 * Ban and Problem rows: 0 after a sync, 1 for a new defect, 2 for an edited row and 3 for a
 * deleted one. New defects take local ids from 10000 until a sync replaces them with server ids.
 * openOrder keeps the defect list's controller in mList, so openDefect and backToList need an
 * openOrder earlier in the same test.
 */
package com.valsavik.steven.houseinspector;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.steven.houseinspector.activity.MainActivity;
import com.valsavik.steven.houseinspector.activity.service.OrderDetialAct;
import com.valsavik.steven.houseinspector.activity.user.ActivityImageView;
import com.valsavik.steven.houseinspector.activity.yanfang.AddQuestionAct;
import com.valsavik.steven.houseinspector.activity.yanfang.RoomQuestionlistAct;
import com.valsavik.steven.houseinspector.bean.Ban;
import com.valsavik.steven.houseinspector.bean.Problem;
import com.valsavik.steven.houseinspector.db.BanDao;
import com.valsavik.steven.houseinspector.db.DatabaseHelper;
import com.valsavik.steven.houseinspector.db.PeizhiDao;
import com.valsavik.steven.houseinspector.db.ProblemDao;
import com.valsavik.steven.houseinspector.db.QuestionDao;
import com.valsavik.steven.houseinspector.entities.EntityImage;
import com.valsavik.steven.houseinspector.fragment.JianliFragment;
import com.valsavik.steven.houseinspector.fragment.SuperiorFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 验房 and 监理 tabs: the orders kept in the app's database, the update check, the
 * sync with the backend stand-in, and the defect screens behind an order.
 */
public class InspectionJobsTest extends AppTestCase {
    /**
     * Row prefixes as rowText joins them: each shown text is followed by a space, so action labels
     * such as 详情 or 上传 come straight after.
     */
    private static final String ORDER1 = "阳光花园3栋1201室 预约时间：2024-05-11 09:30 ";
    private static final String ORDER2 = "精装房验房 预约时间：2024-05-12 09:30 ";
    /**
     * The defect list opened by openOrder, kept so the test can return to it after a detail or add
     * screen closes.
     */
    private ActivityController<RoomQuestionlistAct> mList;

    @Test
    public void firstCheckAfterLoginOffersTheDownloadOfMyOrders() {
        // After the download the tab lists the two orders of its first list.
        MainActivity main = syncedTab(R.id.ll_widget_main_tab_superior);
        View tab = tab(main, SuperiorFragment.class);
        assertEquals(Arrays.asList(ORDER1 + "详情", ORDER2 + "详情"), rows(tab));
        // tv_com switches the tab to a second list, which shows two other orders.
        tab.findViewById(R.id.tv_com).performClick();
        assertEquals(Arrays.asList("海景苑5栋802室 预约时间：2024-05-13 09:30 详情",
                "碧水湾1栋1503室 预约时间：2024-05-16 09:30 详情"), rows(tab));
        // the inspection defects, parts and question library are stored; the supervision ones are not
        assertEquals("3 7 5", new ProblemDao(main).listAll().size() + " " + new PeizhiDao(main).listAll().size()
                + " " + new QuestionDao(main).listAll().size());
        // Waits until problem 1's two photo paths name files on disk.
        waitForPhotos(main);

        // The row's tv_cancel view opens the order's detail screen, which then loads the order
        // number from the server.
        row(tab, 0).findViewById(R.id.tv_cancel).performClick();
        final Activity detail = follow(main);
        assertTrue(detail instanceof OrderDetialAct);
        waitUntil("the order's detail", new Callable<Boolean>() {
            public Boolean call() {
                return text(detail, R.id.tv_service_unid).equals("订单号：S20240501003");
            }
        });
    }

    @Test
    public void baseInfoEditIsKeptAndGoesUpWithItsOrder() {
        MainActivity main = syncedTab(R.id.ll_widget_main_tab_superior);
        Activity info = follow(openOrder(tab(main, SuperiorFragment.class), 0).findViewById(R.id.tv_info));
        assertEquals("阳光花园", text(info, R.id.et_building_name));
        // An empty height must be refused with a toast while the screen stays open; only a
        // complete form saves and closes.
        type(info, R.id.et_building_height, "");
        click(info, R.id.tv_save);
        assertEquals("请补全信息！", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        type(info, R.id.et_building_height, "2.8");
        type(info, R.id.et_building_name, "阳光花园二期");
        click(info, R.id.tv_save);
        assertTrue(info.isFinishing());
        // Flag 2 marks the local order as edited and waiting to go up.
        assertEquals(2, ban(main, 1).getUpdate_flag());

        // the office changed order 2 since: the copy here is older
        BanDao bans = new BanDao(main);
        Ban stale = ban(main, 2);
        stale.setUpdate_time("2000-01-01 00:00:00");
        bans.delete("2");
        bans.add(stale);
        // the next time the app is opened
        View tab = reopenTab(R.id.ll_widget_main_tab_superior, SuperiorFragment.class);
        String edited = "阳光花园二期3栋1201室 预约时间：2024-05-11 09:30 ";
        waitForRows(tab, edited + "上传 详情", ORDER2 + "下载 详情");

        // Syncing only the first row sends the edited name and height to the server's order 1.
        sync(row(tab, 0).findViewById(R.id.tv_update));
        assertEquals("阳光花园二期 2.8", order(1).get("building_name") + " " + order(1).get("building_height"));
        // Afterwards both rows show only 详情, so nothing is left to send or fetch.
        waitForRows(tab, edited + "详情", ORDER2 + "详情");
    }

    @Test
    public void anEditMustGoUpBeforeANewOrderComesDown() {
        MainActivity main = syncedTab(R.id.ll_widget_main_tab_superior);
        Activity info = follow(openOrder(tab(main, SuperiorFragment.class), 0).findViewById(R.id.tv_info));
        type(info, R.id.et_building_name, "阳光花园二期");
        click(info, R.id.tv_save);
        // After this the list holds a third row with order 2's text, the order the next download
        // brings.
        BackendStub.bookOrder(2);
        View tab = reopenTab(R.id.ll_widget_main_tab_superior, SuperiorFragment.class);
        // The server's order 1 already has the edit once the offer is accepted, so the local edit
        // went up before the new order came down.
        acceptOffer();
        assertEquals("阳光花园二期", order(1).get("building_name"));
        waitForRows(tab, "阳光花园二期3栋1201室 预约时间：2024-05-11 09:30 详情", ORDER2 + "详情", ORDER2 + "详情");
    }

    @Test
    public void aDownloadKeepsTheNewDefectsItDidNotSend() {
        MainActivity main = syncedTab(R.id.ll_widget_main_tab_superior);
        // Records defect 10000 on the first order without syncing it.
        recordDefect(tab(main, SuperiorFragment.class), 0, "还没上传的问题");
        BackendStub.bookOrder(2);
        reopenTab(R.id.ll_widget_main_tab_superior, SuperiorFragment.class);
        acceptOffer();
        // Flag 1 remains after the download, so the unsent defect was neither overwritten nor
        // dropped.
        assertEquals(1, problem(main, 10000).getUpdate_flag());
    }

    @Test
    public void syncingOneInspectionOrderKeepsTheNewDefectOfAnother() {
        syncOneOrderThenTheOther(R.id.ll_widget_main_tab_superior, SuperiorFragment.class, 1);
    }

    @Test
    public void syncingOneSupervisionOrderKeepsTheNewDefectOfAnother() {
        // Adds a second supervision order, so the tab has two rows to record defects on.
        BackendStub.bookOrder(4);
        syncOneOrderThenTheOther(R.id.ll_widget_main_tab_supervision, JianliFragment.class, 4);
    }

    /** New defects on the first two orders; the second order synced alone, then the first. */
    private void syncOneOrderThenTheOther(int tabId, Class<?> fragment, int problemWithPhoto) {
        MainActivity main = syncedTab(tabId);
        // Downloaded photos are stored under the app folder as problem<id>v<order id>v<index>;
        // this is the first photo of the given problem.
        final File photo = new File(Environment.getExternalStorageDirectory(),
                "houseinspector/problem" + problemWithPhoto + "v" + problem(main, problemWithPhoto).getOrder_id() + "v0");
        assertEquals(photo.getPath(), problem(main, problemWithPhoto).getImagepath1());
        waitUntil("the synced photo", new Callable<Boolean>() {
            public Boolean call() {
                return photo.isFile();
            }
        });
        View tab = tab(main, fragment);
        recordDefect(tab, 0, "第一单的问题");
        recordDefect(tab, 1, "第二单的问题");
        // Only the second order is synced: its defect 10001 is sent and removed locally, while the
        // first order's defect 10000 keeps flag 1.
        sync(row(tab, 1).findViewById(R.id.tv_update));
        assertNull(problem(main, 10001));
        assertEquals(1, problem(main, 10000).getUpdate_flag());
        sync(row(tab, 0).findViewById(R.id.tv_update));
        assertNull(problem(main, 10000));
        List<Map<String, Object>> up = BackendStub.rows("problems");
        // The two newest server rows show the send order: the second order's defect first, then
        // the first order's.
        assertEquals("第二单的问题 第一单的问题", up.get(up.size() - 2).get("describe") + " " + up.get(up.size() - 1).get("describe"));
    }

    @Test
    public void defectListFiltersByStatusPartAndPosition() {
        MainActivity main = syncedTab(R.id.ll_widget_main_tab_superior);
        Activity list = openOrder(tab(main, SuperiorFragment.class), 0);
        View root = list.getWindow().getDecorView();
        // Each defect row shows its part and description; the filter tests below narrow this list.
        assertEquals(Arrays.asList("客厅 墙面空鼓", "主卧 地面不平整"), rows(root));
        // the icon agrees with the detail screen: 1 待整改 is red
        ImageView icon = (ImageView) row(root, 1).findViewById(R.id.iv_img);
        // The row icon is checked by its drawable resource id, which must match the colour used on
        // the detail screen for status 1.
        assertEquals(R.drawable.red3x, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // ll_left opens the status filter; a status with no defects leaves the list empty.
        click(list, R.id.ll_left);
        pick("待审核");
        assertEquals(Arrays.asList("客厅 墙面空鼓"), rows(root));
        click(list, R.id.ll_left);
        pick("已通过");
        assertEquals(Collections.emptyList(), rows(root));
        click(list, R.id.ll_left);
        pick("全部");
        // ll_middle opens the part filter, which puts 全部 before the order's parts.
        click(list, R.id.ll_middle);
        assertEquals(Arrays.asList("全部", "客厅", "主卧", "厨房", "卫生间", "阳台", "其他"), popupItems());
        pick("主卧");
        assertEquals(Arrays.asList("主卧 地面不平整"), rows(root));
        // ll_right filters by position. Filters combine: the chosen part stays while the position
        // empties the list, and both headers show the choices.
        click(list, R.id.ll_right);
        pick("遮阳");
        assertEquals(Collections.emptyList(), rows(root));
        assertEquals("主卧 遮阳", text(list, R.id.tv_part) + " " + text(list, R.id.tv_position));
    }

    @Test
    public void recordDefectWithPhotosGoesUpAtTheNextSync() {
        MainActivity main = syncedTab(R.id.ll_widget_main_tab_superior);
        View tab = tab(main, SuperiorFragment.class);
        Activity add = addDefect(openOrder(tab, 0));
        // Checks run in order: part first, then description.
        click(add, R.id.tv_save);
        assertEquals("请选择部位！", ShadowToast.getTextOfLatestToast());
        click(add, R.id.ll_part);
        // The add screen's part list differs from the list filter: it has 储物间 and no 全部.
        assertEquals(Arrays.asList("储物间", "客厅", "主卧", "厨房", "卫生间", "阳台", "其他"), popupItems());
        pick("客厅");
        click(add, R.id.tv_save);
        assertEquals("请填写描述！", ShadowToast.getTextOfLatestToast());
        click(add, R.id.ll_position);
        pick("土建");
        type(add, R.id.et_miaoshu, "墙面");
        // Typing in the description shows question-library suggestions whose text contains what
        // was typed.
        assertEquals(Arrays.asList("墙面空鼓"), popupItems());
        pick("墙面空鼓");
        click(add, R.id.iv_activity_question_coefficient_4);
        ((GridView) add.findViewById(R.id.gv_activity_question)).performItemClick(null, 0, 0);
        pickPhotos(add, 2);
        click(add, R.id.tv_save);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        Problem p = problem(main, 10000);
        assertEquals("1 4 土建 墙面空鼓", p.getUpdate_flag() + " " + p.getCoefficient() + " " + p.getPosition()
                + " " + p.getDescribe());
        // The second photo path names a real file, so both picked photos were stored locally with
        // the defect.
        assertTrue(new File(p.getImagepath2()).isFile());
        // On returning, the list reloads and shows the new defect as the third row.
        assertEquals("客厅 墙面空鼓", backToList().get(2));
        // The order's row now offers 上传 because it has an unsent defect.
        assertEquals(ORDER1 + "上传 详情", rowText(tab, 0));

        // edited again before it went up: still sent as new
        Activity detail = openDefect(2);
        assertEquals(2, ((GridView) detail.findViewById(R.id.gv_activity_question)).getAdapter().getCount());
        // Editing a defect that has never been synced keeps flag 1, so the sync below still sends
        // it with type 1.
        Activity edit = edit(detail);
        click(edit, R.id.iv_activity_question_coefficient_5);
        click(edit, R.id.tv_save);
        sync(tab.findViewById(R.id.tv_all));
        // Index 4 is the fifth server row, the one just sent.
        Map<String, Object> up = BackendStub.rows("problems").get(4);
        assertEquals("墙面空鼓 客厅 土建 5 1", up.get("describe") + " " + up.get("part_name") + " "
                + up.get("position") + " " + up.get("coefficient") + " " + up.get("type"));
        // Two photos were sent, so image2 is set and image3 is absent.
        assertTrue(!"".equals(up.get("image2")) && up.get("image3") == null);
        // The local id 10000 is gone; the defect now lives under the server's id with flag 0.
        assertNull(problem(main, 10000));
        assertEquals(0, problem(main, ((Number) up.get("id")).intValue()).getUpdate_flag());
    }

    @Test
    public void viewEditAndDeleteDefect() {
        MainActivity main = syncedTab(R.id.ll_widget_main_tab_superior);
        View tab = tab(main, SuperiorFragment.class);
        waitForPhotos(main);
        openOrder(tab, 0);
        Activity detail = openDefect(0);
        assertEquals("待审核 客厅 土建 墙面空鼓 2024-05-15 11:00:00", text(detail, R.id.tv_status) + " "
                + text(detail, R.id.tv_part) + " " + text(detail, R.id.tv_position) + " "
                + text(detail, R.id.tv_describe) + " " + text(detail, R.id.tv_creattime));
        ((GridView) detail.findViewById(R.id.gv_activity_question)).performItemClick(null, 1, 1);
        Activity viewer = follow(detail);
        assertTrue(viewer instanceof ActivityImageView);
        EntityImage shown = (EntityImage) viewer.getIntent().getSerializableExtra("image");
        assertEquals(problem(main, 1).getImagepath2(), shown.pathOriginalImage);

        // only the description changed: stars and position stay
        Activity edit = edit(detail);
        assertEquals("编辑问题 客厅 墙面空鼓", text(edit, R.id.tv_title) + " " + text(edit, R.id.tv_part)
                + " " + text(edit, R.id.et_miaoshu));
        type(edit, R.id.et_miaoshu, "墙面空鼓开裂");
        click(edit, R.id.tv_save);
        // Editing a synced defect sets flag 2; stars and position go up unchanged as coefficient 3
        // and 土建.
        assertEquals(2, problem(main, 1).getUpdate_flag());
        sync(tab.findViewById(R.id.tv_all));
        Map<String, Object> up = BackendStub.rows("problems").get(0);
        assertEquals("墙面空鼓开裂 3 土建", up.get("describe") + " " + up.get("coefficient") + " " + up.get("position"));

        detail = openDefect(0);
        click(detail, R.id.iv_more);
        // In the detail's more popup, tv_pop_sort_take_video deletes the defect: the screen
        // finishes and the flag becomes 3.
        popup().getContentView().findViewById(R.id.tv_pop_sort_take_video).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(3, problem(main, 1).getUpdate_flag());
        assertEquals(Arrays.asList("主卧 地面不平整"), backToList());
        sync(tab.findViewById(R.id.tv_all));
        // The sync marks the server row as deleted with isdelete 1 instead of removing it.
        assertEquals(1L, ((Number) BackendStub.rows("problems").get(0).get("isdelete")).longValue());
    }

    @Test
    public void supervisionOrdersAndNodeDefectsWithACustomPart() {
        MainActivity main = syncedTab(R.id.ll_widget_main_tab_supervision);
        View tab = tab(main, JianliFragment.class);
        String order4 = "翠湖居2栋601室 预约时间：2024-05-14 09:30 水电验收 ";
        assertEquals(Arrays.asList(order4 + "详情"), rows(tab));
        Activity list = openOrder(tab, 0);
        // The supervision defect list shows the seeded node defect of order 4.
        assertEquals(Arrays.asList("强电 线管未固定"), rows(list.getWindow().getDecorView()));

        Activity add = addDefect(list);
        // The add screen shows the order's service node, and its part list holds only that node's
        // parts.
        assertEquals("水电验收", text(add, R.id.tv_service_node));
        click(add, R.id.ll_part);
        assertEquals(Arrays.asList("强电", "给排水", "其他"), popupItems());
        pick("给排水");
        click(add, R.id.ll_position);
        pick("土建");
        type(add, R.id.et_miaoshu, "渗漏");
        // Picks the suggestion that appeared after typing 渗漏 into the description.
        pick("管道渗漏");
        click(add, R.id.tv_save);
        assertEquals("给排水 管道渗漏", backToList().get(1));
        // deleted before it went up: nothing to send
        Activity detail = openDefect(1);
        // Deleting the unsent defect leaves nothing to send for it, so the server ends with only
        // one new row.
        click(detail, R.id.iv_more);
        popup().getContentView().findViewById(R.id.tv_pop_sort_take_video).performClick();

        add = addDefect(list);
        click(add, R.id.ll_part);
        // Choosing 其他 opens a popup with a text field; its OK saves the typed name as a new part
        // and selects it.
        pick("其他");
        View dialog = popup().getContentView();
        ((EditText) dialog.findViewById(R.id.et_et)).setText("吊顶");
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals("保存成功！ 吊顶", ShadowToast.getTextOfLatestToast() + " " + text(add, R.id.tv_part));
        type(add, R.id.et_miaoshu, "吊顶开裂");
        click(add, R.id.tv_save);
        // The next new defect takes id 10001, even though 10000 was deleted.
        assertEquals("吊顶", problem(main, 10001).getPart_name());

        // the next time the app is opened the order has something to send
        tab = reopenTab(R.id.ll_widget_main_tab_supervision, JianliFragment.class);
        // After a fresh launch the order offers 上传, because the new defect and part are still
        // local.
        waitForRows(tab, order4 + "上传 详情");
        sync(row(tab, 0).findViewById(R.id.tv_update));
        waitForRows(tab, order4 + "详情");
        List<Map<String, Object>> problems = BackendStub.rows("problems");
        // Five server problems after the sync; supervision defects go up with type 2, inspection
        // ones with type 1.
        assertEquals("5 吊顶 吊顶开裂 2", problems.size() + " " + problems.get(4).get("part_name") + " "
                + problems.get(4).get("describe") + " " + problems.get(4).get("type"));
        // The custom part goes up as a parts row tied to order 4 and its node; the local parts
        // table keeps a single copy of it.
        Map<String, Object> part = BackendStub.rows("parts").get(12);
        assertEquals("吊顶 4 水电验收", part.get("part_name") + " " + part.get("order_id") + " " + part.get("part_node"));
        assertEquals(1, new PeizhiDao(main).SearchBy("part_name", "吊顶").size());
    }

    // ---- helpers ----

    /** Logs in, opens the tab and accepts the first check's offer to download. */
    private static MainActivity syncedTab(int tabId) {
        // Launching MainActivity after the login shows the tabs; the first tap on a tab runs the
        // update check, which offers the sync.
        login(INSPECTOR_PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        click(main, tabId);
        acceptOffer();
        return main;
    }

    /** Waits for the update check's popup and taps its OK. */
    private static void acceptOffer() {
        // The offer appears only after the check's answer arrives, so the test polls for a showing
        // popup before reading its title.
        waitUntil("the offer to sync", new Callable<Boolean>() {
            public Boolean call() {
                return popup() != null && popup().isShowing();
            }
        });
        assertEquals("是否同步数据？", ((TextView) popup().getContentView().findViewById(R.id.tv_title)).getText().toString());
        sync(popup().getContentView().findViewById(R.id.tv_ok));
    }

    /** The app started anew (its database not open yet, the login kept) and the tab tapped at once. */
    private static View reopenTab(int tabId, Class<?> fragment) {
        // Closes the DatabaseHelper singleton and clears it, so the next screen opens the database
        // afresh. The saved login is left alone.
        try {
            Field helper = DatabaseHelper.class.getDeclaredField("sInstance");
            helper.setAccessible(true);
            ((DatabaseHelper) helper.get(null)).close();
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        MainActivity main = launch(MainActivity.class);
        click(main, tabId);
        return tab(main, fragment);
    }

    /** Taps the view that starts a sync and waits until it has finished and its dialog closed. */
    private static void sync(View trigger) {
        // showedToast matches any toast since the last reset, so without this a previous sync's
        // toast would end the wait at once.
        ShadowToast.reset();
        trigger.performClick();
        waitForToast("数据同步完成！");
        // The sync's progress dialog must be closed by the time its completion toast shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static View tab(MainActivity main, Class<?> fragment) {
        // Returns the view of the first attached fragment of the asked class; it fails if that tab
        // was never shown.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(fragment + " not shown");
    }

    private static ListView listIn(View root) {
        // Both tab fragments and the defect list use this same list id, so every row helper works
        // on any of them.
        return (ListView) root.findViewById(R.id.listview_fragment_superior);
    }

    private static View row(View root, int i) {
        // Builds a fresh row view from the adapter, so rows can be read whether or not the list
        // has been laid out.
        return listIn(root).getAdapter().getView(i, null, listIn(root));
    }

    private static String rowText(View root, int i) {
        return TextUtils.join(" ", shownTexts(row(root, i)));
    }

    private static List<String> rows(View root) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listIn(root).getAdapter().getCount(); i++) {
            rows.add(rowText(root, i));
        }
        return rows;
    }

    private static void waitForRows(final View root, final String... expected) {
        waitUntil("rows " + Arrays.toString(expected), new Callable<Boolean>() {
            public Boolean call() {
                // Polls until the whole list matches in order, since the tab refreshes after its
                // own network answers.
                return rows(root).equals(Arrays.asList(expected));
            }
        });
    }

    /** Opens the order's defect list, kept to come back to as the user does. */
    private Activity openOrder(View tab, int i) {
        // The item click makes the tab's activity start the list. That intent is built into a
        // controller held in mList, so later helpers can pause and resume it.
        listIn(tab).performItemClick(null, i, i);
        mList = Robolectric.buildActivity(RoomQuestionlistAct.class,
                shadowOf((Activity) tab.getContext()).getNextStartedActivity()).setup();
        return mList.get();
    }

    private List<String> backToList() {
        // Pausing and resuming the kept list is how the test returns to it; the rows are then read
        // again.
        mList.pause().resume();
        return rows(mList.get().getWindow().getDecorView());
    }

    private Activity openDefect(int i) {
        // Uses the list kept by openOrder, so it fails if no order was opened in this test.
        listIn(mList.get().getWindow().getDecorView()).performItemClick(null, i, i);
        return follow(mList.get());
    }

    /** The defect's "more" → 编辑. */
    private static Activity edit(Activity detail) {
        // The more icon opens a popup whose tv_pop_sort_add_video item starts the edit screen.
        click(detail, R.id.iv_more);
        return follow(popup().getContentView().findViewById(R.id.tv_pop_sort_add_video));
    }

    /** 添加问题, the camera and storage permissions granted as the user does when asked. */
    private static Activity addDefect(Activity list) {
        // Granted before the add screen opens, so its camera tile can start the picker without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity add = follow(list.findViewById(R.id.tv_add_question));
        assertTrue(add instanceof AddQuestionAct);
        return add;
    }

    /** A defect of the order's first part, described and saved. */
    private void recordDefect(View tab, int order, String describe) {
        Activity add = addDefect(openOrder(tab, order));
        click(add, R.id.ll_part);
        // Part index 0 of the add screen's popup; no position is chosen, and the save still
        // succeeds with only a description.
        popupList().performItemClick(null, 0, 0);
        type(add, R.id.et_miaoshu, describe);
        click(add, R.id.tv_save);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
    }

    /** The screen that a tap on this view starts. */
    private static Activity follow(View button) {
        button.performClick();
        // The view's context is the activity that owns it, and the newest screen it started is
        // launched.
        return follow((Activity) button.getContext());
    }

    private static PopupWindow popup() {
        // The latest popup window of the whole application, whichever screen showed it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static ListView popupList() {
        return (ListView) popup().getContentView().findViewById(R.id.lv_view_list_question);
    }

    private static List<String> popupItems() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < popupList().getAdapter().getCount(); i++) {
            // The items are read from the adapter, so every option counts, not only those on
            // screen.
            items.add((String) popupList().getAdapter().getItem(i));
        }
        return items;
    }

    /** Taps the item of the list popup now showing. */
    private static void pick(String item) {
        int i = popupItems().indexOf(item);
        // Fails with the full item list, so a missing option shows what was offered instead.
        assertTrue(item + " not in " + popupItems(), i >= 0);
        popupList().performItemClick(null, i, i);
    }

    private static void waitForPhotos(final Activity main) {
        waitUntil("the defect photos", new Callable<Boolean>() {
            public Boolean call() {
                // Problem 1 is a downloaded defect that has two photos, which the wait requires to
                // be on disk.
                Problem p = problem(main, 1);
                return new File(p.getImagepath1()).isFile() && new File(p.getImagepath2()).isFile();
            }
        });
    }

    private static Ban ban(Activity a, int id) {
        // The first Ban row whose id column matches; it fails if the order is not stored.
        return (Ban) new BanDao(a).SearchBy("id", id).get(0);
    }

    private static Problem problem(Activity a, int id) {
        return new ProblemDao(a).get(id);
    }

    private static Map<String, Object> order(int id) {
        // Server orders are read by position, so this depends on their ids running 1, 2, 3 in
        // storage order.
        return BackendStub.rows("orders").get(id - 1);
    }
}
