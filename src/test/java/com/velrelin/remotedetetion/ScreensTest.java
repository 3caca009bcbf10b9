/*
 * Robolectric smoke test that launches every Activity declared in the manifest, using the kinds of
 * extras its callers pass. For each one it checks that a key view is attached to the Activity's
 * window and becomes visible, and that the Activity does not finish itself. Each passing screen
 * records its class name. The final comparison with the manifest fails if any declared Activity
 * was never opened here. Screens that need data are opened after the main screen has posted an
 * order and the local server has returned it, so their detail views have something to load.
 */
package com.velrelin.remotedetetion;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.velrelin.remotedetetion.activity.AboutActivity;
import com.velrelin.remotedetetion.activity.AnnounceListActivity;
import com.velrelin.remotedetetion.activity.ChangePasswordActivity;
import com.velrelin.remotedetetion.activity.CustomServiceActivity;
import com.velrelin.remotedetetion.activity.EditEvaluationActivity;
import com.velrelin.remotedetetion.activity.LogInActivity;
import com.velrelin.remotedetetion.activity.OrderSearchActivity;
import com.velrelin.remotedetetion.activity.ReturnedActivity;
import com.velrelin.remotedetetion.activity.SubmittedOrderDetailActivity;
import com.velrelin.remotedetetion.bean.ImageBean;
import com.velrelin.remotedetetion.bean.OrderBean;
import com.velrelin.remotedetetion.bean.SubmittedOrderBean;
import com.velrelin.remotedetetion.camera.BrowsePicturesActivity;
import com.velrelin.remotedetetion.camera.CameraActivity;
import com.velrelin.remotedetetion.camera.PictureDetailActivity;
import com.velrelin.remotedetetion.db.ImageDao;
import com.velrelin.remotedetetion.util.Constants;
import com.velrelin.remotedetetion.webview.NormalWebViewActivity;
import com.velrelin.remotedetetion.webview.WebViewActivity;

import localserver.AppHost;
import localserver.LocalApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Every Activity of the manifest opens with the extras and saved data its callers give it and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * A TreeSet, so the final equality with the manifest set ignores launch order and repeated
     * names.
     */
    private final Set<String> opened = new TreeSet<>();

    private void shows(Activity activity, int keyView) {
        String name = activity.getClass().getName();
        View view = activity.findViewById(keyView);
        // Checks that the key view is attached to this Activity's own decor view, not merely that
        // the id resolves.
        assertTrue(name, view != null && view.getRootView() == activity.getWindow().getDecorView());
        // The condition is met only once the view and every ancestor are VISIBLE, so views
        // revealed after loading also pass.
        AppHost.idleUntil(() -> shown(view));
        assertFalse(name, activity.isFinishing());
        opened.add(name);
    }

    private static boolean shown(View view) {
        // Walks up the parents until a parent is no longer a View, and returns false at the first
        // level that is GONE or INVISIBLE.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private void open(Class<? extends Activity> type, Intent intent, int keyView) {
        // setClass points the Intent at the Activity under test, with the application as context.
        // setup() drives the Activity through create, start, postCreate, resume and visible before
        // get() returns it.
        shows(Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get(), keyView);
    }

    @Test
    public void everyScreenShowsItsLayout() throws Exception {
        // Opened with an empty Intent, before the main screen has been started.
        open(WebViewActivity.class, new Intent(), R.id.web_progressbar_line);
        Activity main = AppHost.startMain();
        shows(main, R.id.rg_tab_main);
        // The posted order's server id is reused by the returned, submitted and detail screens
        // below. returnOrder sends the order back with a reason and the left_front_45 photo key.
        int serverId = AppHost.postOrder(100000, "r");
        LocalApp.server.returnOrder(serverId, "左前照片模糊", "left_front_45");

        open(EditEvaluationActivity.class, new Intent().putExtra("order_flag", 1), R.id.grid_car_models);
        // Carries order 1, the first model's picture metadata and position 0. The Intent is copied
        // for the browser screen below, so both screens refer to the same order and photo slot.
        Intent camera = new Intent().putExtra("start_flag", 101).putExtra("orderId", 1).putExtra("order_flag", 1)
                .putExtra("picturesStructure", Constants.getModelData().get(0)).putExtra("position", 0);
        // The camera is started through AppHost.openCamera instead of open, with its surface view
        // as the key view.
        shows(AppHost.openCamera(camera.setClass(main, CameraActivity.class)), R.id.surface_camera);
        ImageBean image = new ImageBean();
        image.setOrderId(1);
        image.setKey("left_front_45");
        // The id returned when the ImageBean is inserted becomes the imageid extra, so the browser
        // has a stored left_front_45 image of order 1 to show.
        open(BrowsePicturesActivity.class, new Intent(camera).putExtra("imageid", ImageDao.INSTANCE.insert(image)).putExtra("disPlay", "左前45度"), R.id.iv_image);

        OrderBean back = new OrderBean();
        back.setServerOrderId(serverId);
        // Only the server order id is set, matching the order returned above.
        open(ReturnedActivity.class, new Intent().putExtra("orderBean", back), R.id.lv_needChange);
        open(PictureDetailActivity.class, new Intent().putExtra("diaplay", "左前45度").putExtra("url", LocalApp.server.url() + "/sample-left_front_45"), R.id.iv_image);
        SubmittedOrderBean submitted = new SubmittedOrderBean();
        submitted.setId(serverId);
        open(SubmittedOrderDetailActivity.class, new Intent().putExtra("submittedOrderBean", submitted), R.id.scrollView);
        open(OrderSearchActivity.class, new Intent(), R.id.et_search_sub);
        open(AnnounceListActivity.class, new Intent().putExtra("title", "公告"), R.id.listview);
        open(NormalWebViewActivity.class, new Intent().putExtra("title", "公告").putExtra("url", LocalApp.server.url() + "/page/announce/1"), R.id.webview);
        open(ChangePasswordActivity.class, new Intent().putExtra("title", "修改密码").putExtra("mobile", LocalApp.MOBILE), R.id.btn_send_code);
        open(AboutActivity.class, new Intent(), R.id.tv_version);
        open(LogInActivity.class, new Intent(), R.id.webview_login_activity);
        open(CustomServiceActivity.class, new Intent(), R.id.parent);

        Set<String> manifest = new TreeSet<>();
        // GET_ACTIVITIES fills the activities array with every declared Activity. Their names are
        // fully qualified, matching getClass().getName() in shows.
        for (ActivityInfo info : main.getPackageManager().getPackageInfo(main.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            manifest.add(info.name);
        }
        // Also fails when an Activity is added to the manifest but no launch is added here.
        assertEquals(manifest, opened);
    }
}
