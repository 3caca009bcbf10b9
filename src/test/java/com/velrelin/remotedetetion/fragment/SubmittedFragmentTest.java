/*
 * Checks the submitted tab's paged list against LocalApp's server. openTab signs in, posts orders
 * through the app's own request, switches to the tab and waits for the first page. row() renders
 * one adapter position to its visible texts. Tests then scroll to the end to load further pages,
 * pull to refresh and tap rows through AppHost. This reaches paging, the footer, the empty view
 * and the refresh the way a user reaches them.
 */
package com.velrelin.remotedetetion.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import localserver.AppHost;
import localserver.LocalApp;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubmittedFragmentTest {

    private MainActivity main;

    /** Signs in, posts the orders, then opens the submitted tab as the user does. */
    private List<LocalServer.Order> openTab(int orders) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, AppHost.signIn()).setup().get();
        List<LocalServer.Order> posted = AppHost.postOrders(orders);
        main.findViewById(R.id.rb_submitted).performClick();
        // The footer alone makes a count of 1, so a count above 1 means at least one row has
        // arrived; with no orders, only the refresh layout being hidden can end the wait.
        AppHost.idleUntil(() -> !main.<View>findViewById(R.id.swipe_refresh_submitted).isShown() || list().getCount() > 1);
        return posted;
    }

    private ListView list() {
        return main.findViewById(R.id.lv_submitted);
    }

    private List<String> row(int position) {
        // A null convertView makes the adapter build a fresh row, so any position can be read even
        // if it is not on screen.
        return AppHost.visibleTexts(list().getAdapter().getView(position, null, list()));
    }

    @Test
    public void pagesOfTenUntilAShortPageAndRefreshFromPageOne() throws Exception {
        List<LocalServer.Order> posted = openTab(12);
        LocalServer.Order newest = posted.get(11);
        // 12 orders give a first page of 10 rows plus the footer, 11, and the newest order, posted
        // last, comes first.
        assertEquals(11, list().getCount()); // page 1 and the footer
        assertEquals(Arrays.asList("单号:" + newest.orderNo, "提交时间:" + newest.submittedAt, "评估中"), row(0));
        ImageView thumb = list().getChildAt(0).findViewById(R.id.iv_item_submitted);
        // The thumbnail loads in the background; the 4:3 check tells a server picture from the
        // default image.
        AppHost.idleUntil(() -> AppHost.showsServerPicture(thumb));

        AppHost.scrollToEnd(list());
        AppHost.pullToRefresh(main.findViewById(R.id.swipe_refresh_submitted)); // while page 2 loads: refused
        // 13 is 12 rows plus the footer, so the refused refresh did not drop the list back to page
        // 1.
        AppHost.idleUntil(() -> list().getCount() == 13);
        // Row 11 is the oldest order, the second and last row of the 2-row second page.
        assertEquals("单号:" + posted.get(0).orderNo, row(11).get(0));
        AppHost.scrollToEnd(list()); // past the short page: nothing more
        AppHost.idleUntil(() -> AppHost.visibleTexts(main.findViewById(R.id.more_textView)).contains("没有更多数据"));
        // A page shorter than 10 ends paging, so scrolling again leaves the count at 13.
        assertEquals(13, list().getCount());

        LocalApp.server.finishOrder(newest.id, "125000");
        AppHost.pullToRefresh(main.findViewById(R.id.swipe_refresh_submitted));
        // A refresh reloads from page 1: 10 rows plus the footer.
        AppHost.idleUntil(() -> list().getCount() == 11);
        assertEquals(Arrays.asList("单号:" + newest.orderNo, "提交时间:" + newest.submittedAt, "评估价格:125000", "评估完成"), row(0));
    }

    @Test
    public void noOrdersShowTheEmptyView() throws Exception {
        openTab(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rela_no_submitted).getVisibility());
    }

    @Test
    public void tapOnTheEndFooterOpensNothing() throws Exception {
        openTab(1);
        // With one order, child 1 is the footer, and tapping it starts no activity.
        AppHost.tap(list().getChildAt(1));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
