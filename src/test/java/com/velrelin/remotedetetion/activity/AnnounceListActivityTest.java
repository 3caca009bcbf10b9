/*
 * Drives the announcement and training lists from the "我的" tab against the local test server. The
 * first test checks paging of 20 rows plus a footer and the rest loading on scroll to the end. It
 * then checks that opening an announcement starts NormalWebViewActivity with its title and page
 * URL, and that the title turns grey once the list resumes. The second test checks the shorter
 * training list, which has no footer.
 */
package com.velrelin.remotedetetion.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.webview.NormalWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import localserver.AppHost;
import localserver.LocalApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnounceListActivityTest {

    /**
     * Kept in a field so the first test can cycle the list through pause and back to resume after
     * the web page is opened.
     */
    private ActivityController<AnnounceListActivity> controller;

    /** Opens the "我的" tab's row (0 公告, 1 培训教程) and waits for the first page. */
    private ListView open(int row) throws Exception {
        Activity main = AppHost.myTab();
        AppHost.tap(main.<ListView>findViewById(R.id.lv_functions).getChildAt(row));
        // Robolectric only records the started Intent, so the Intent is replayed into a real
        // AnnounceListActivity here.
        controller = Robolectric.buildActivity(AnnounceListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ListView list = controller.get().findViewById(R.id.listview);
        // More than one row rules out both an empty list and a list holding only the footer.
        AppHost.idleUntil(() -> list.getCount() > 1);
        return list;
    }

    @Test
    public void announcementsComeInPagesOfTwentyAndAnOpenedOneIsMarkedRead() throws Exception {
        ListView list = open(0);
        assertEquals(21, list.getCount()); // 20 and the footer
        assertEquals(Arrays.asList("公告", "第25期业务通知"), AppHost.visibleTexts(controller.get().getWindow().getDecorView()).subList(0, 2));
        AppHost.scrollToEnd(list);
        // 26 means 25 announcements plus the footer. Issue numbers run from 25 at index 0 down to
        // 1 at index 24.
        AppHost.idleUntil(() -> list.getCount() == 26);
        assertEquals("第1期业务通知", AppHost.visibleTexts(list.getAdapter().getView(24, null, list)).get(0));

        list.setSelection(0);
        AppHost.idleUntil(() -> list.getFirstVisiblePosition() == 0);
        TextView title = list.getChildAt(0).findViewById(R.id.announcement_title);
        // The colour before the tap is saved so the test can show below that it actually changes.
        int unread = title.getCurrentTextColor();
        AppHost.tap(list.getChildAt(0));
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("第25期业务通知", page.getStringExtra("title"));
        assertEquals(LocalApp.server.url() + "/page/announce/25", page.getStringExtra("url"));
        // Building the page from the captured Intent checks that the WebView really loads the URL
        // passed as an extra.
        Activity web = Robolectric.buildActivity(NormalWebViewActivity.class, page).setup().get();
        assertEquals(page.getStringExtra("url"), shadowOf(web.<WebView>findViewById(R.id.webview)).getLastLoadedUrl());
        // Cycling back to resumed must make both the existing row and a freshly built row view use
        // gray_text_light.
        controller.pause().stop().restart().start().resume();
        int read = web.getResources().getColor(R.color.gray_text_light);
        assertNotEquals(read, unread);
        assertEquals(read, title.getCurrentTextColor());
        assertEquals(read, list.getAdapter().getView(0, null, list).<TextView>findViewById(R.id.announcement_title).getCurrentTextColor());
    }

    @Test
    public void trainingListsTheServersTrainingItems() throws Exception {
        open(1);
        List<String> texts = AppHost.visibleTexts(controller.get().getWindow().getDecorView());
        assertEquals(Arrays.asList("培训教程", "估价填写说明"), texts.subList(0, 2));
        assertEquals(7, texts.size()); // three titles and dates, no "more" footer
    }
}
