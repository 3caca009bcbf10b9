/*
 * Checks the detail screen of submitted orders, one finished after a reshoot and one failed, as
 * opened from the submitted tab's rows. The finished order must show its valuation, groups and
 * appended picture in order, and the failed one its reason and no valuation.
 */
package com.velrelin.remotedetetion.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.net.RequestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localserver.AppHost;
import localserver.LocalApp;
import localserver.LocalServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubmittedOrderDetailActivityTest {

    private MainActivity main;

    /** Taps the submitted tab's row and opens the detail the row starts. */
    private Activity openRow(int position) {
        // Taps the row at the given position, then builds the detail from the intent that tap
        // started.
        AppHost.tap(main.<ListView>findViewById(R.id.lv_submitted).getChildAt(position));
        Activity detail = Robolectric.buildActivity(SubmittedOrderDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The detail content only becomes visible once the order's data has loaded.
        AppHost.idleUntil(() -> detail.findViewById(R.id.rel_content).getVisibility() == View.VISIBLE);
        return detail;
    }

    @Test
    public void finishedOrderShowsItsValuationAndFailedOneItsReason() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, AppHost.signIn()).setup().get();
        List<LocalServer.Order> orders = AppHost.postOrders(2);
        LocalServer.Order finished = orders.get(0), failed = orders.get(1);
        // Returning the finished order for left_front_45 and then uploading an extra picture gives
        // it appended pictures, which the detail lists under 补充.
        LocalApp.server.returnOrder(finished.id, "补拍", "left_front_45");
        // The signed-in user's avatar picture is stored again to get a picture key for the upload.
        String extra = LocalApp.server.putPicture(LocalApp.server.picture("avatar-" + LocalApp.USER));
        RequestData.uploadBackSheet(finished.id, Collections.singletonList(extra), AppHost.ignoreAnswer());
        // Waits until the server records the appended picture before finishing the order.
        AppHost.idleUntil(() -> !LocalApp.server.order(finished.id).appended.isEmpty());
        LocalApp.server.finishOrder(finished.id, "125000");
        LocalApp.server.failOrder(failed.id, "车况与照片不符");
        main.findViewById(R.id.rb_submitted).performClick();
        // Three rows: the two orders plus the list's footer.
        AppHost.idleUntil(() -> main.<ListView>findViewById(R.id.lv_submitted).getCount() == 3);

        // Row 1 is the finished order, because the newer failed order comes first.
        List<String> texts = texts(openRow(1));
        assertTrue(texts.contains(finished.orderNo));
        // indexOfSubList above 0 needs these texts in exactly this run and not at the very start,
        // so the header texts come before the valuation.
        assertTrue(Collections.indexOfSubList(texts, Arrays.asList("报告估价", "125000", "元", "12.5万", "车辆照片", "左前45度",
                "登记证（无）", "附加照片（无）", "补充", "补充照片", "评估信息", "评估价格", "100001", "元", "10.0001万", "备注1")) > 0);
        texts = texts(openRow(0));
        assertTrue(texts.contains(failed.orderNo));
        // The failure label and reason are one text joined by a newline.
        assertTrue(texts.contains("失败原因\n车况与照片不符"));
        assertFalse(texts.contains("报告估价"));
    }

    /**
     * All visible texts of the activity's window, in view order.
     */
    private static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }
}
