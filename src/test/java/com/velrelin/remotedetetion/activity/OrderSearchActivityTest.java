/*
 * Covers the order search screen opened from the submitted tab's search bar. A test signs in,
 * posts orders to the local server, opens search and types terms through the keyboard's search
 * action. It then reads the result rows, the saved search history and the history list shown the
 * next time search opens. Results come in pages, and a refresh started while the next page is
 * still loading must not shuffle them.
 */
package com.velrelin.remotedetetion.activity;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.bean.SubmittedOrderBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.AppHost;
import localserver.LocalApp;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderSearchActivityTest {

    /**
     * Kept across openSearch calls, so search can be reopened from the same main screen to see the
     * history it saved.
     */
    private MainActivity main;
    /**
     * Replaced by each openSearch call; the helpers below always read this latest search screen.
     */
    private OrderSearchActivity search;

    /** Opens the search screen from the submitted tab's search bar. */
    private void openSearch() {
        main.findViewById(R.id.search_linear_sub).performClick();
        // Search is opened with the exact intent MainActivity started, so the activity gets the
        // same extras it gets at run time.
        search = Robolectric.buildActivity(OrderSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Types the term and presses the keyboard's search key; returns the order numbers listed. */
    private List<String> search(String term) {
        EditText edit = search.findViewById(R.id.et_search_sub);
        edit.setText(term);
        // The search runs on the editor action IME_ACTION_SEARCH, as a keyboard's search key would
        // send it; typing alone does not search.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return results();
    }

    private List<String> results() {
        ListView list = search.findViewById(R.id.lv_submitted);
        // Waits until the swipe layout stops refreshing, which marks that the search request has
        // answered and filled the list.
        AppHost.idleUntil(() -> !search.<SwipeRefreshLayout>findViewById(R.id.swipe_refresh_submitted).isRefreshing());
        List<String> numbers = new ArrayList<>();
        // Stops one short of getCount because the list's last row is a footer, not an order; with
        // 4 matches getCount is 5 and 4 numbers are read.
        for (int i = 0; i < list.getCount() - 1; i++) {
            numbers.add(AppHost.visibleTexts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return numbers;
    }

    private static String history() {
        // Search history is a comma-joined string under search_history_key in the signed-in user's
        // "_config" preferences; null means none is saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences(LocalApp.USER + "_config", Context.MODE_PRIVATE).getString("search_history_key", null);
    }

    private ListView list(int id) {
        return search.findViewById(id);
    }

    /**
     * Signs in, posts the given number of orders, switches to the submitted tab and opens search;
     * returns the posted orders so tests can name their order numbers.
     */
    private List<LocalServer.Order> openSearch(int orders) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, AppHost.signIn()).setup().get();
        List<LocalServer.Order> posted = AppHost.postOrders(orders);
        main.findViewById(R.id.rb_submitted).performClick();
        openSearch();
        return posted;
    }

    @Test
    public void searchListsMatchesKeepsHistoryNewestFirstAndRowOpensDetail() throws Exception {
        List<LocalServer.Order> o = openSearch(12);
        // The expected rows are the orders at indices 11, 10, 9 and then 0: every order whose
        // remark contains 备注1, newest first.
        List<String> matches = Arrays.asList("单号:" + o.get(11).orderNo, "单号:" + o.get(10).orderNo, "单号:" + o.get(9).orderNo, "单号:" + o.get(0).orderNo);
        assertEquals(matches, search("备注1"));
        assertEquals(Arrays.asList("单号:" + o.get(1).orderNo), search("备注2"));
        // The newest term leads the saved history.
        assertEquals("备注2,备注1", history());
        // With one result, child 1 is the footer; tapping it must open no detail screen.
        AppHost.tap(list(R.id.lv_submitted).getChildAt(1)); // the footer
        assertNull(shadowOf(search).getNextStartedActivity());

        openSearch();
        // The reopened screen lists the history newest first, followed by the clear-history row.
        assertEquals(Arrays.asList("备注2", "备注1", "清除搜索历史"), AppHost.visibleTexts(list(R.id.lv_search_history)));
        // Child 1 is 备注1; tapping a history entry reruns that search without typing.
        AppHost.tap(list(R.id.lv_search_history).getChildAt(1));
        assertEquals(matches, results());
        // Rerunning 备注1 moves it to the front instead of adding it again, so it stays two entries
        // long.
        assertEquals(Arrays.asList("备注1", "备注2"), Arrays.asList(history().split(",")));
        AppHost.tap(list(R.id.lv_submitted).getChildAt(0));
        // The detail screen gets the tapped row's order as a parcelable SubmittedOrderBean.
        SubmittedOrderBean opened = shadowOf(search).getNextStartedActivity().getParcelableExtra("submittedOrderBean");
        assertEquals(o.get(11).orderNo, opened.getOrder_no());
    }

    /** A pull to refresh while the next page loads is refused, so the pages stay in order. */
    @Test
    public void refreshWhileTheNextPageLoadsKeepsThePagesInOrder() throws Exception {
        List<LocalServer.Order> o = openSearch(12);
        // Twelve orders match but only 10 come back, so the first page holds 10 rows.
        assertEquals(10, search("备注").size());
        // Scrolling to the end asks for the second page, and the pull to refresh comes while that
        // page is loading.
        AppHost.scrollToEnd(list(R.id.lv_submitted));
        AppHost.pullToRefresh(search.findViewById(R.id.swipe_refresh_submitted));
        // 13 rows means both pages are in: 12 orders plus the footer.
        AppHost.idleUntil(() -> list(R.id.lv_submitted).getCount() == 13);
        // Row 11, the last order row, must be the oldest order, which shows the second page was
        // added after the first and not replaced or reordered.
        assertEquals("单号:" + o.get(0).orderNo, results().get(11));
    }

    @Test
    public void noMatchShowsTheEmptyViewAndClearEmptiesHistory() throws Exception {
        openSearch(1);
        // With no match, no rows are read, because the list then holds only its footer.
        assertEquals(Arrays.asList(), search("无此单"));
        assertTrue(search.findViewById(R.id.rela_no_submitted).isShown());

        openSearch();
        // Even a search with no results is saved to history.
        assertEquals(Arrays.asList("无此单", "清除搜索历史"), AppHost.visibleTexts(list(R.id.lv_search_history)));
        search.findViewById(R.id.btn_clear_search_foot).performClick();
        assertNull(history());
        // The history preference clears at once, but the list empties later, so the test waits for
        // it.
        AppHost.idleUntil(() -> AppHost.visibleTexts(list(R.id.lv_search_history)).isEmpty());
    }
}
