/*
 * Drives the signed-in main screen through its bottom tabs and the ways out of it: which fragment
 * and title each tab shows, which screens the customer-service tab and the start bar open, and two
 * logout paths. Every test gets its activity through AppHost.signIn, whose intent carries the
 * signed-in start. The logout tests check that the saved user and password are gone and that the
 * login page opens next, and that a later cold start stays on that page.
 */
package com.velrelin.remotedetetion.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.fragment.PendingSubmitFragment;
import com.velrelin.remotedetetion.fragment.SubmittedFragment;
import com.velrelin.remotedetetion.fragment.UserCenterFragment;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.webview.WebViewActivity;

import localserver.AppHost;
import localserver.LocalApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Builds MainActivity from the intent AppHost.signIn returns and runs it through setup, so
     * each test starts on a created, resumed screen with a saved user.
     */
    private static MainActivity main() throws Exception {
        return Robolectric.buildActivity(MainActivity.class, AppHost.signIn()).setup().get();
    }

    /**
     * Lists the classes of the fragments a user can actually see, so a test can demand exactly one
     * visible fragment per tab.
     */
    private static List<Class<?>> shownFragments(MainActivity main) {
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Both checks are needed: a fragment can be not hidden while its view is still not
            // shown on screen, and a hidden fragment keeps its view. Only fragments passing both
            // count.
            if (!f.isHidden() && f.getView().isShown()) shown.add(f.getClass());
        }
        return shown;
    }

    /**
     * Reads the next intent the activity started and checks its target class and one extra;
     * getNextStartedActivity consumes that intent, so a second call sees the one started after it.
     */
    private static void assertStarted(Activity from, Class<?> type, String extra, Object value) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getExtras().get(extra));
    }

    /** Each tab shows its own fragment and only it; the title follows the tab. */
    @Test
    public void tabsShowOnlyTheirFragmentAndTitle() throws Exception {
        MainActivity main = main();
        // The condition is already true, so this call does not wait for any state; it only gives
        // AppHost.idleUntil its turn to idle before the fragments are read.
        AppHost.idleUntil(() -> true);
        assertEquals(List.of(PendingSubmitFragment.class), shownFragments(main));
        assertEquals("待提交", main.tv_title_op.getText().toString());
        main.rb_submitted.performClick();
        AppHost.idleUntil(() -> true);
        assertEquals(List.of(SubmittedFragment.class), shownFragments(main));
        assertEquals("已提交", main.tv_title_op.getText().toString());
        main.rb_my.performClick();
        AppHost.idleUntil(() -> true);
        assertEquals(List.of(UserCenterFragment.class), shownFragments(main));
        assertEquals("我的", main.tv_title_op.getText().toString());
        main.rb_pendingSubmit.performClick();
        AppHost.idleUntil(() -> true);
        assertEquals(List.of(PendingSubmitFragment.class), shownFragments(main));
    }

    @Test
    public void customerServiceTabOpensChatAndBarOpensEditor() throws Exception {
        MainActivity main = main();
        long now = SystemClock.uptimeMillis();
        // The customer-service tab gets a raw ACTION_UP at (1,1), with equal down and event times,
        // instead of performClick, so the tab's touch handling is what opens the chat page.
        main.rb_customerService.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertStarted(main, WebViewActivity.class, "from", "chat");
        main.rel_start_editor.performClick();
        assertStarted(main, EditEvaluationActivity.class, "order_flag", 1);
    }

    /** "我的" → 退出 → dialog "退出": user and saved password cleared, login page opened, and the next start shows it too. */
    @Test
    public void logoutFromMyTab() throws Exception {
        MainActivity main = main();
        main.rb_my.performClick();
        AppHost.idleUntil(() -> true);
        ListView functions = main.findViewById(R.id.lv_functions);
        // Position 5 of the functions list is the logout entry; the clicked view is passed as
        // null.
        functions.performItemClick(null, 5, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The exit action sits on the dialog's negative button, not the positive one.
        dialog.findViewById(R.id.negativeButton).performClick();
        assertNull(CurrentUserSPFUtil.INSTANCE.getCurrentUsername());
        assertNull(main.getSharedPreferences(LocalApp.USER + CurrentUserSPFUtil.SUB_NAME, 0).getString(CurrentUserSPFUtil.USER_PSW_KEY, null));
        assertTrue(main.isFinishing());
        assertStarted(main, WebViewActivity.class, "from", "main");
        // A cold start of the login page after logout must start nothing, because no saved user is
        // left to forward to MainActivity.
        Activity next = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void logoutFromBridge() throws Exception {
        AppHost.signIn();
        // The login page is opened as MainActivity opens it (from=main), with a user signed in, so
        // the bridge's logout has a session to clear.
        Activity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("from", "main")).setup().get();
        AppHost.bridge(page).logout();
        assertNull(CurrentUserSPFUtil.INSTANCE.getCurrentUsername());
        assertTrue(page.isFinishing());
        assertStarted(page, WebViewActivity.class, "from", "main");
    }
}
