/*
 * Drives MainActivity's pending-submit list under Robolectric against LocalApp's server. open()
 * signs in through AppHost, builds MainActivity and finishes a first refresh. Tests then add
 * drafts through the real editor (draft) and returned orders through the server (returned),
 * refresh again, and read the visible texts of the list's rows. Long presses go through the list's
 * own long-click listener and the latest dialog's buttons. Drafts live in OrderDao and returned
 * orders on the server, so the checks read those stores as well as the rows.
 */
package com.velrelin.remotedetetion.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.activity.EditEvaluationActivity;
import com.velrelin.remotedetetion.activity.MainActivity;
import com.velrelin.remotedetetion.bean.OrderBean;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.stickylistheaders.ExpandableStickyListHeadersListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import localserver.AppHost;
import localserver.LocalApp;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PendingSubmitFragmentTest {

    /**
     * Rebuilt for every test by open(); list is the plain ListView inside the sticky-headers view,
     * whose children are the row views the helpers search.
     */
    private MainActivity main;
    private ListView list;

    @Before
    public void open() throws Exception {
        // signIn returns the intent the login started, so MainActivity starts as it does after a
        // real login.
        main = Robolectric.buildActivity(MainActivity.class, AppHost.signIn()).setup().get();
        list = ((ExpandableStickyListHeadersListView) main.findViewById(R.id.lv_submission)).getWrappedList();
        pull();
    }

    /** A pull to refresh: the layout shows its spinner and calls its listener, the fragment. */
    private void pull() {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swip_refresh);
        // Waits out any refresh already running, such as one the fragment began on its own, so the
        // pull below does not overlap it.
        AppHost.idleUntil(() -> !swipe.isRefreshing());
        // pullToRefresh only calls the listener, so the spinner is set here by hand; without it
        // the wait after the pull would pass at once, before loading ends.
        swipe.setRefreshing(true);
        AppHost.pullToRefresh(swipe);
        AppHost.idleUntil(() -> !swipe.isRefreshing());
    }

    /** A draft saved from the editor as MainActivity opens it, with its result handed back. */
    private void draft(String remark) {
        main.findViewById(R.id.rel_start_editor).performClick();
        // The intent MainActivity started for the editor; it is reused below so receiveResult
        // matches the request.
        Intent intent = shadowOf(main).getNextStartedActivity();
        EditEvaluationActivity editor = Robolectric.buildActivity(EditEvaluationActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_remark)).setText(remark);
        // Pressing back in the editor saves the typed remark as a draft.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(main).receiveResult(intent, shadowOf(editor).getResultCode(), null);
        // With a condition that is already true, idleUntil runs the main looper exactly once.
        AppHost.idleUntil(() -> true);
    }

    private int returned(String reason) {
        // The picture stored by postOrder sits under "left_front_45", the same slot the return
        // names, so the returned order has a cover photo.
        int id = AppHost.postOrder(120000, "车况良好");
        LocalApp.server.returnOrder(id, reason, "left_front_45");
        return id;
    }

    /** Long press on the row showing text, then the dialog's button; returns the dialog's message. */
    private String longPress(String text, String button) {
        // A child index is used as both position and id, which matches the adapter only while the
        // list is scrolled to its top; if several rows match, each opens a dialog and only the
        // latest is used.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.visibleTexts(list.getChildAt(i)).contains(text)) {
                list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = AppHost.visibleTexts(dialog.getWindow().getDecorView());
        // A button that is the dialog's last visible text is taken as the positive one, and any
        // other as the negative one.
        dialog.findViewById(texts.indexOf(button) == texts.size() - 1 ? R.id.positiveButton : R.id.negativeButton).performClick();
        // The message must be the dialog's first visible text, since index 0 is returned as the
        // message.
        return texts.get(0);
    }

    private List<String> rows() {
        // One looper pass, so adapter updates reach the row views before they are read.
        AppHost.idleUntil(() -> true);
        return AppHost.visibleTexts(list);
    }

    @Test
    public void listShowsReturnedOrdersAndDrafts() {
        // Empty view after the first refresh, before any order or draft exists.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lin_no_car).getVisibility());
        draft("草稿一");
        int id = returned("照片模糊");
        pull();
        LocalServer.Order order = LocalApp.server.order(id);
        List<String> rows = rows();
        // The draft row reads "暂无单号" under the header "草稿箱", and the returned order shows the
        // server's number, reason and back time.
        assertTrue(rows.toString(), rows.containsAll(List.of("单号: " + order.orderNo, "退回问题：照片模糊",
                "退回时间：" + order.backTime, "已退回", "暂无单号", "草稿箱")));
        String cover = order.pictures.get("left_front_45").get(0);
        // The image view's tag holds the URL being loaded: server URL, "/", the stored key, then a
        // query, so only the prefix up to "?" is fixed.
        assertTrue(String.valueOf(list.getChildAt(0).findViewById(R.id.iv_left_car).getTag()).startsWith(LocalApp.server.url() + "/" + cover + "?"));
        assertEquals(View.GONE, main.findViewById(R.id.lin_no_car).getVisibility());
    }

    @Test
    public void longPressDeletesDraftOrKeepsIt() {
        draft("草稿一");
        returned("照片模糊");
        pull();
        assertEquals("是否删除?", longPress("暂无单号", "保留"));
        assertTrue(rows().contains("暂无单号"));
        longPress("暂无单号", "删除");
        assertFalse(rows().contains("暂无单号"));
        // Deleting the only draft leaves no status-1 rows in OrderDao, which ties drafts to status
        // 1.
        assertEquals(Collections.emptyList(), OrderDao.INSTANCE.getOrdersByStatus(1));
        // the list rebuilt after a 撤单 leaves the deleted draft out
        longPress("退回问题：照片模糊", "撤单");
        // A cancel is a network call, so the test waits rather than reading rows at once.
        AppHost.idleUntil(() -> !rows().contains("退回问题：照片模糊"));
        assertFalse(rows().contains("暂无单号"));
        // The deleted draft and the cancelled order were the only rows, so the empty view returns.
        assertEquals(View.VISIBLE, main.findViewById(R.id.lin_no_car).getVisibility());
    }

    @Test
    public void longPressCancelsReturnedOrderOrShowsRefusal() {
        int id = returned("照片模糊");
        int other = returned("证件不全");
        pull();
        assertEquals("是否撤单?", longPress("退回问题：照片模糊", "撤单"));
        AppHost.idleUntil(() -> !rows().contains("退回问题：照片模糊"));
        // The server no longer holds the order, so the cancel really reached it.
        assertNull(LocalApp.server.order(id));

        // Finishing the order with a price on the server makes the next cancel get refused with
        // the toast checked below.
        LocalApp.server.finishOrder(other, "118000");
        longPress("退回问题：证件不全", "撤单");
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该单据当前状态不能撤单", ShadowToast.getTextOfLatestToast());
    }

    /** C2: after a token refresh the cancel is sent again as DELETE, not as a GET of the order. */
    @Test
    public void cancelAfterTokenRefreshStillCancels() {
        int id = returned("照片模糊");
        pull();
        // Tokens expire only after the list has loaded, so the first request to meet the expired
        // token is the cancel itself.
        LocalApp.server.expireTokens();
        longPress("退回问题：照片模糊", "撤单");
        AppHost.idleUntil(() -> !rows().contains("退回问题：照片模糊"));
        assertNull(LocalApp.server.order(id));
    }

    /** C15: a returned order already uploading again is listed once, under upload only. */
    @Test
    public void returnedOrderBeingUploadedShowsOnce() {
        int id = returned("照片模糊");
        // A local order with status 3, upload allowed and the returned order's server id, which
        // stands for a copy already re-uploading.
        OrderBean order = new OrderBean();
        order.setStauts(3);
        order.setCan_upload(1);
        order.setServerOrderId(id);
        OrderDao.INSTANCE.insertNewOrder(order);
        // With the upload token refused, that upload cannot finish, so the local order stays in
        // the uploading state during the refresh.
        LocalApp.server.setRefuseUploadToken(true);
        pull();
        assertFalse(rows().toString(), rows().contains("已退回"));
    }
}
