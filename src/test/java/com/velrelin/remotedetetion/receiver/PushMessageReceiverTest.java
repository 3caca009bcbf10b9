/*
 * Sends JPush "notification opened" broadcasts to the application with a JSON extras string and
 * checks where each message type leads. order_back starts ReturnedActivity for that order.
 * order_finish switches a running MainActivity to the submitted tab. With no MainActivity running,
 * the launcher starts and MainActivity handles the kept message when it is created. push() runs
 * the main looper once after broadcasting, so the receiver and what it posts have run before a
 * test looks.
 */
package com.velrelin.remotedetetion.receiver;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.velrelin.remotedetetion.Manifest;
import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.activity.MainActivity;
import com.velrelin.remotedetetion.activity.ReturnedActivity;
import com.velrelin.remotedetetion.bean.OrderBean;
import com.velrelin.remotedetetion.webview.WebViewActivity;

import localserver.AppHost;
import localserver.LocalApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

    private static void push(String extras) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        AppHost.idleUntil(() -> true);
    }

    /** A returned order's push, MainActivity running: ReturnedActivity opens with that order and its reason. */
    @Test
    public void orderBackOpensReturnedOrder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppHost.signIn()).setup().get();
        int id = AppHost.postOrder(100000, "r");
        LocalApp.server.returnOrder(id, "左前照片模糊", "left_front_45");
        // The extras name the message type, the server order id and a picture value.
        push("{\"type\":\"order_back\",\"order_id\":" + id + ",\"picture\":\"k\"}");

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ReturnedActivity.class.getName(), next.getComponent().getClassName());
        // The order travels as a serialized OrderBean under "orderBean", carrying the server id.
        assertEquals(id, ((OrderBean) next.getSerializableExtra("orderBean")).getServerOrderId());
        Activity returned = Robolectric.buildActivity(ReturnedActivity.class, next).setup().get();
        TextView reason = returned.findViewById(R.id.tv_main_reason);
        // The reason is read from the server after the activity opens, hence the wait.
        AppHost.idleUntil(() -> "左前照片模糊".contentEquals(reason.getText()));
    }

    /** order_finish shows the submitted tab; MainActivity takes the message only from holders of the app's push permission. */
    @Test
    public void orderFinishShowsSubmittedTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppHost.signIn()).setup().get();
        // The receiver must be registered for MESSAGE_RECEIVED_ACTION with JPUSH_MESSAGE as its
        // broadcast permission, so only senders holding that permission reach it.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(r ->
                r.intentFilter.hasAction(MainActivity.MESSAGE_RECEIVED_ACTION) && Manifest.permission.JPUSH_MESSAGE.equals(r.broadcastPermission)));
        push("{\"type\":\"order_finish\",\"order_id\":1}");
        assertTrue(main.rb_submitted.isChecked());
        assertEquals("已提交", main.tv_title_op.getText().toString());
    }

    /** App not running: the push is kept, the launcher starts, and MainActivity handles it when it starts. */
    @Test
    public void pushWithAppNotRunningIsHandledAtStart() throws Exception {
        // The MainActivity intent that signIn returns is never built, so no MainActivity is
        // running when the push arrives.
        AppHost.signIn();
        push("{\"type\":\"order_finish\",\"order_id\":1}");

        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), launch.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(WebViewActivity.class, launch).setup().get();
        // The launcher, with the user already signed in, starts MainActivity, which then picks up
        // the kept message.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        AppHost.idleUntil(() -> main.rb_submitted.isChecked());
    }
}
