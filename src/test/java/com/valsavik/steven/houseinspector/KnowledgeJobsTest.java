/*
 * Drives the knowledge screens through Robolectric as a user would, then checks the screen and the
 * stored data. Each test launches an activity, waits for rows or text that arrive asynchronously,
 * and then taps, scrolls or drags. It then checks on-screen text, drawable resource ids, toasts
 * and the rows that BackendStub holds. Story 12 is the article most tests open; the inspector
 * (user_id 1) starts with one like and one favourite on it, so the like and collect counts begin
 * at 1. The private helpers at the end turn view ids into text, resource ids and visibility
 * checks. They also turn a pull distance into a drag centred on the pull layout.
 */
package com.valsavik.steven.houseinspector;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valsavik.steven.houseinspector.activity.MainActivity;
import com.valsavik.steven.houseinspector.activity.knowledge.KnowledgeDetailActivity;
import com.valsavik.steven.houseinspector.activity.user.UserLoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The knowledge tab — browse, read, like, collect, comment, collected articles. */
public class KnowledgeJobsTest extends AppTestCase {
    /**
     * Title of the article expected at the top of the first page, and also of story 12 when opened
     * directly.
     */
    private static final String STORY_12 = "收房前必须知道的十件事";

    @Test
    public void browseArticlesPagesRefreshesAndReloadsAfterAFailedRequest() {
        MainActivity main = launch(MainActivity.class);
        final ListView list = main.findViewById(R.id.listview_fragment_knowledge);
        // The first page holds ten rows, and the first row reports 11 comments, the number the
        // comment-paging test reads through.
        waitForRows(list, 10);
        assertEquals(STORY_12, text(list.getChildAt(0), R.id.tv_item_fragment_knowledge_list_title));
        assertEquals("11", text(list.getChildAt(0), R.id.tv_item_fragment_knowledge_list_comment_num));

        // Only after the last row of the page is on screen does the upward (negative) pull ask for
        // more; the second page adds two rows, giving 12.
        scrollTo(list, 9);
        pull(main, R.id.mpl_fragment_knowledge, -200);
        waitForRows(list, 12);
        scrollTo(list, 11);
        assertTrue(shownTexts(list).contains("毛坯房验收要点"));

        // A downward pull from the top refreshes, and the list drops back to the ten rows of the
        // first page instead of keeping 12.
        scrollTo(list, 0);
        pull(main, R.id.mpl_fragment_knowledge, 200);
        waitForRows(list, 10);

        // a next page lost to the network is asked for again by the next pull
        final View reload = main.findViewById(R.id.ll_layout_reload);
        // While offline, the load-more pull fails and the reload panel must appear instead of new
        // rows.
        offline(() -> {
            scrollTo(list, 9);
            pull(main, R.id.mpl_fragment_knowledge, -200);
            waitUntil("reload panel", visible(reload, true));
        });
        // Back online, the same upward pull reaches 12 rows, the same total as the first
        // successful load-more.
        pull(main, R.id.mpl_fragment_knowledge, -200);
        waitForRows(list, 12);
        scrollTo(list, 0);
        pull(main, R.id.mpl_fragment_knowledge, 200);
        waitForRows(list, 10);

        // a refresh fails too
        offline(() -> {
            pull(main, R.id.mpl_fragment_knowledge, 200);
            waitUntil("reload panel", visible(reload, true));
        });
        // Tapping the reload text retries; once the panel hides, the list holds exactly the first
        // page of ten.
        click(main, R.id.tv_layout_reload);
        waitUntil("reload panel to go", visible(reload, false));
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void readAnArticleWithItsBodyCountsAndCommentPages() {
        // Logging in first lets the detail screen show the inspector's own like and collect state,
        // which the blue drawables below reflect.
        login(INSPECTOR_PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        ListView list = main.findViewById(R.id.listview_fragment_knowledge);
        waitForRows(list, 10);
        list.getChildAt(0).performClick();
        final KnowledgeDetailActivity detail = (KnowledgeDetailActivity) follow(main);
        ListView comments = detail.findViewById(R.id.listview_activity_knowledge_detail_comment);
        // Comments come ten per page; story 12 has 11, so one is left for the next page.
        waitForRows(comments, 10);
        // The title is filled in after a request returns, so it is polled rather than asserted at
        // once.
        waitUntil("title", new Callable<Boolean>() {
            public Boolean call() {
                return STORY_12.equals(text(detail, R.id.tv_layout_knowledge_detail_introduce_title));
            }
        });
        assertTrue(((NetworkImageView) detail.findViewById(R.id.niv_layout_knowledge_detail_introduce))
                .getImageURL().endsWith("/data/seed/story_3.png"));
        // The article body goes into the WebView through loadDataWithBaseURL; the shadow keeps the
        // last HTML passed. The check covers both the text and the inline style that scales images
        // to the screen width.
        String html = shadowOf((WebView) detail.findViewById(R.id.wb_activity_knowledge_detail))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("收房前必须知道的十件事：本文介绍") && html.contains("style=\"max-width:100%;height:auto\""));
        assertEquals("1", text(detail, R.id.tv_layout_knowledge_detail_introduce_like));
        assertEquals("1", text(detail, R.id.tv_layout_knowledge_detail_introduce_collect));
        assertEquals(R.drawable.like_blue_circle, image(detail, R.id.iv_layout_knowledge_detail_introduce_like));
        assertEquals(R.drawable.collect_blue_circle, image(detail, R.id.iv_layout_knowledge_detail_introduce_collect));
        assertEquals("121", text(detail, R.id.tv_activity_knowledge_detail_visit_num));
        assertEquals("11", text(detail, R.id.tv_activity_knowledge_detail_comment_num));
        // Newest comment first: number 11 is on top, so the next page brings number 1.
        assertEquals("写得很实用，第11条评论。", text(comments.getChildAt(0), R.id.tv_item_activity_knowledge_detail_comment_list_content));

        ScrollView scroll = detail.findViewById(R.id.scrollview_activity_knowledge_detail);
        // Scrolling to the bottom of the scroll content puts the screen at its end, the same state
        // the list test sets up before pulling for more.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        pull(detail, R.id.mpl_activity_knowledge_detail, -200);
        // Eleven rows means the second page added the one remaining comment.
        waitForRows(comments, 11);
        assertTrue(shownTexts(comments).contains("写得很实用，第1条评论。"));
    }

    @Test
    public void likeAndCollectChangeOnScreenAndStayOnTheServer() {
        login(INSPECTOR_PHONE, PASSWORD);
        // Opens the detail screen directly by id, without going through the list.
        final KnowledgeDetailActivity detail = openStory(12);
        // The inspector's existing like is loaded asynchronously; toggling before it arrives would
        // start from the wrong state.
        waitUntil("liked state", new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(text(detail, R.id.tv_layout_knowledge_detail_introduce_like));
            }
        });

        // The four toggles alternate between the intro panel and the slide title bar, so each
        // control is used once and each state is visited both ways. The server row count follows:
        // 0 after cancelling, 1 after re-adding.
        toggle(detail, R.id.ll_layout_knowledge_detail_introduce_like, "已取消点赞", R.id.tv_layout_knowledge_detail_introduce_like, "likes", 0);
        assertEquals(R.drawable.like_white_circle, image(detail, R.id.iv_layout_knowledge_detail_introduce_like));
        toggle(detail, R.id.iv_layout_slide_title_bar_like, "点赞成功", R.id.tv_layout_knowledge_detail_introduce_like, "likes", 1);
        // The title bar icon uses its own drawable set, separate from the intro panel's circles.
        assertEquals(R.drawable.likeb2x, image(detail, R.id.iv_layout_slide_title_bar_like));
        toggle(detail, R.id.ll_layout_knowledge_detail_introduce_collect, "已取消收藏", R.id.tv_layout_knowledge_detail_introduce_collect, "favourites", 0);
        assertEquals(R.drawable.collect_white_circle, image(detail, R.id.iv_layout_knowledge_detail_introduce_collect));
        toggle(detail, R.id.iv_layout_slide_title_bar_collect, "收藏成功", R.id.tv_layout_knowledge_detail_introduce_collect, "favourites", 1);
        assertEquals(R.drawable.collect_solid, image(detail, R.id.iv_layout_slide_title_bar_collect));
    }

    @Test
    public void loggedOutUserIsSentToLoginToLikeCollectCommentOrSeeCollections() {
        // No login here, so each protected action must redirect instead of acting.
        KnowledgeDetailActivity detail = openStory(12);
        for (int id : new int[]{R.id.ll_layout_knowledge_detail_introduce_like, R.id.iv_layout_slide_title_bar_collect,
                R.id.tv_activity_knowledge_detail_discuss}) {
            click(detail, id);
            assertStarted(detail, UserLoginActivity.class);
        }
        // The seed like and favourite are still the only ones, so none of the redirected taps
        // wrote to the server.
        assertEquals(1, mine("likes"));
        assertEquals(1, mine("favourites"));

        MainActivity main = launch(MainActivity.class);
        // Pops any start already queued on the main activity, so the check below sees only the
        // start caused by the menu tap.
        shadowOf(main).getNextStartedActivity();
        click(main, R.id.ll_widget_main_tab_my);
        click(main, R.id.ll_layout_fragment_my_main_menu_collected_knowledge);
        assertStarted(main, UserLoginActivity.class);
    }

    @Test
    public void commentShowsInTheArticleAndAnEmptyOneIsRefused() {
        login(INSPECTOR_PHONE, PASSWORD);
        KnowledgeDetailActivity detail = openStory(12);
        final ListView comments = detail.findViewById(R.id.listview_activity_knowledge_detail_comment);
        waitForRows(comments, 10);
        click(detail, R.id.tv_activity_knowledge_detail_discuss);
        final Activity comment = follow(detail);

        // A comment of spaces only is refused with a toast, and the compose screen stays open.
        type(comment, R.id.et_activity_knowledge_detail_comment, "   ");
        click(comment, R.id.tv_layout_back_top_bar_operate);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        type(comment, R.id.et_activity_knowledge_detail_comment, "验收时记得带水平尺");
        click(comment, R.id.tv_layout_back_top_bar_operate);
        // Success closes the compose screen, and the detail list then shows the new comment at the
        // top.
        waitForToast("提交评论成功");
        assertTrue(comment.isFinishing());
        waitUntil("new comment on top", new Callable<Boolean>() {
            public Boolean call() {
                return "验收时记得带水平尺".equals(text(comments.getChildAt(0), R.id.tv_item_activity_knowledge_detail_comment_list_content));
            }
        });
        assertEquals("张工", text(comments.getChildAt(0), R.id.tv_item_activity_knowledge_detail_comment_list_name));
        // Still ten rows: the list reloads its first page with the new comment on top rather than
        // appending it.
        assertEquals(10, comments.getAdapter().getCount());
        // The newest row of the comments table is the one just posted; its post_id is stored as a
        // Long, hence 12L.
        Map<String, Object> last = last(BackendStub.rows("comments"));
        assertEquals("验收时记得带水平尺", last.get("content"));
        assertEquals(12L, last.get("post_id"));
    }

    @Test
    public void collectedArticlesFromTheMyTabOpenTheirArticles() {
        login(INSPECTOR_PHONE, PASSWORD);
        MainActivity main = launch(MainActivity.class);
        click(main, R.id.ll_widget_main_tab_my);
        click(main, R.id.ll_layout_fragment_my_main_menu_collected_knowledge);
        Activity collected = follow(main);
        ListView list = collected.findViewById(R.id.listview_activity_collected_knowledge);
        // The inspector's collection holds two articles, story 12 first and then the article
        // titled 监理节点全解析.
        waitForRows(list, 2);
        assertEquals(STORY_12, text(list.getChildAt(0), R.id.tv_item_collected_knowledge_list_title));
        assertEquals("监理节点全解析", text(list.getChildAt(1), R.id.tv_item_collected_knowledge_list_title));

        // Opening the second collected row loads that article, which has two comments.
        list.getChildAt(1).performClick();
        final Activity detail = follow(collected);
        waitUntil("article 11", new Callable<Boolean>() {
            public Boolean call() {
                return "监理节点全解析".equals(text(detail, R.id.tv_layout_knowledge_detail_introduce_title));
            }
        });
        waitForRows((ListView) detail.findViewById(R.id.listview_activity_knowledge_detail_comment), 2);
    }

    /**
     * The id goes in as a long extra under "knowledgeId", the key the detail screen reads.
     */
    private static KnowledgeDetailActivity openStory(long id) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), KnowledgeDetailActivity.class)
                .putExtra("knowledgeId", id));
    }

    /** Taps a heart or star; the toast, the count on screen and the server's row then agree (story 12 has one of each). */
    private static void toggle(Activity detail, int id, String toast, int countId, String table, int rows) {
        click(detail, id);
        waitForToast(toast);
        // The count view shows the plain number, so 0 rows reads "0".
        assertEquals("" + rows, text(detail, countId));
        assertEquals(rows, mine(table));
    }

    /** The inspector's rows of a like or favourite table for story 12. */
    private static int mine(String table) {
        int n = 0;
        for (Map<String, Object> r : BackendStub.rows(table)) {
            // A row counts only when all three match (user 1, post_table "story", post_id 12); ids
            // are compared with Long.equals, so an Integer 1 would not count.
            n += r.get("user_id").equals(1L) && "story".equals(r.get("post_table")) && r.get("post_id").equals(12L) ? 1 : 0;
        }
        return n;
    }

    private static Map<String, Object> last(List<Map<String, Object>> rows) {
        // Throws IndexOutOfBoundsException on an empty list.
        return rows.get(rows.size() - 1);
    }

    private static void assertStarted(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing start intent becomes a null class name, so the assertion fails with a message
        // instead of a NullPointerException.
        assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int image(Activity activity, int id) {
        // The shadow records which resource the drawable was inflated from, so the result compares
        // directly with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Callable<Boolean> visible(final View view, final boolean shown) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
                return (view.getVisibility() == View.VISIBLE) == shown;
            }
        };
    }

    /** The user scrolls the list until the row is on screen. */
    private static void scrollTo(final ListView list, final int row) {
        // setSelection takes effect on a later layout pass, so the row is polled until it lies
        // between the first and last visible positions.
        list.setSelection(row);
        waitUntil("row " + row + " on screen", new Callable<Boolean>() {
            public Boolean call() {
                return list.getFirstVisiblePosition() <= row && row <= list.getLastVisiblePosition();
            }
        });
    }

    /** A finger dragged over the pull layout by dy pixels (down if positive), then lifted. */
    private static void pull(Activity activity, int id, float dy) {
        View v = activity.findViewById(id);
        // The drag starts half of dy before the layout's centre, so its midpoint sits at the
        // centre. For example, with a height of 800 and dy of -200, it starts at y 500 and moves
        // up to 300.
        drag(v, v.getHeight() / 2f - dy / 2, 0, dy);
    }
}
