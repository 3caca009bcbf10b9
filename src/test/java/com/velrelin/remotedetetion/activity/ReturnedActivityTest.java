/*
 * Exercises the screen for an order the server sent back for reshooting. Setup posts an order,
 * returns it for two parts, opens it from the pending tab and waits for its reason rows and
 * picture history. The tests reshoot parts through the camera's album, save a draft and resubmit.
 * They then check the uploaded pictures on the server and the pending row's state, plus a refused
 * resubmission and an answer that arrives after the screen has closed. Results from
 * ReturnedActivity are handed back to MainActivity by hand with the intent that opened it, which
 * is how the pending list learns of the upload.
 */
package com.velrelin.remotedetetion.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.bean.OrderBean;
import com.velrelin.remotedetetion.camera.CameraActivity;
import com.velrelin.remotedetetion.camera.PictureDetailActivity;
import com.velrelin.remotedetetion.db.ImageDao;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.stickylistheaders.ExpandableStickyListHeadersListView;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import localserver.AppHost;
import localserver.LocalApp;
import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReturnedActivityTest {

    private MainActivity main;
    private ReturnedActivity returned;
    private Intent opened;
    /**
     * reasons holds one row per returned part; pending is the list inside the pending tab's
     * sticky-header wrapper.
     */
    private ListView reasons, pending;
    /**
     * Server id of the order posted in setup.
     */
    private int id;

    /** An order returned for two parts, opened by a tap on its row in the pending tab. */
    @Before
    public void open() throws Exception {
        Intent start = AppHost.signIn();
        // Posts an order valued 120000 with remark 车况良好 and keeps its server id.
        id = AppHost.postOrder(120000, "车况良好");
        // Returns the order with reason 照片模糊 for two parts, left_front_45 and dashboard, which
        // gives the two reason rows.
        LocalApp.server.returnOrder(id, "照片模糊", "left_front_45", "dashboard");
        main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // The pending tab's ListView sits inside ExpandableStickyListHeadersListView, so rows are
        // read through getWrappedList.
        pending = ((ExpandableStickyListHeadersListView) main.findViewById(R.id.lv_submission)).getWrappedList();
        // Waits for both the pending rows and more than two saved picture groups, so the returned
        // order's picture groups can be shown before its row is opened.
        AppHost.idleUntil(() -> pending.getCount() > 0 && CurrentUserSPFUtil.INSTANCE.getGoupsOrder().size() > 2);
        pending.performItemClick(pending.getChildAt(0), 0, 0);
        opened = shadowOf(main).getNextStartedActivity();
        // The returned screen is built from the intent MainActivity started; that intent is kept
        // in opened so results can later be routed back to MainActivity.
        returned = Robolectric.buildActivity(ReturnedActivity.class, opened).setup().get();
        reasons = returned.findViewById(R.id.lv_needChange);
        // Ready once both reason rows and at least one picture history row exist; before that, the
        // tests' child lookups would find no views.
        AppHost.idleUntil(() -> reasons.getChildCount() == 2 && ((ListView) returned.findViewById(R.id.lv_history_imgs)).getChildCount() > 0);
    }

    private List<String> texts(View view) {
        // Idles first so the view tree reflects pending work before its texts are read.
        AppHost.idleUntil(() -> true);
        return AppHost.visibleTexts(view);
    }

    /** The reason row's add button, the camera's album button, and a real JPEG picked there. */
    private void reshoot(int row) throws Exception {
        // The add button of a reason row opens the camera for that row's part.
        reasons.getChildAt(row).findViewById(R.id.iv_add).performClick();
        Intent camIntent = shadowOf(returned).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, camIntent).setup().get();
        camera.findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File jpeg = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // Writes a real 1600×1200 JPEG at quality 90, so the camera is handed a file it can
            // decode rather than random bytes.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the picked file to the camera as the album's answer; the camera finishes once it
        // has taken the picture.
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        assertTrue(camera.isFinishing());
        // Passes only the camera's result code on to the returned screen, with no data intent.
        shadowOf(returned).receiveResult(camIntent, shadowOf(camera).getResultCode(), null);
    }

    /**
     * Taps submit and returns the dialog the tap brought up.
     */
    private Dialog submit() {
        returned.findViewById(R.id.btn_submit).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsDetailReasonsSamplesAndHistory() {
        LocalServer.Order order = LocalApp.server.order(id);
        List<String> texts = texts(returned.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("已退回-" + order.orderNo, "120000", "12万", "车况良好",
                "照片模糊", "左前45度样图", "仪表盘样图", "车辆照片", "登记证（无）", "附加照片（无）", "补充（无）", "添加照片")));
        // The first picture history row is the car-photos group; its grid holds the single picture
        // sent with the order.
        GridView carPictures = ((ListView) returned.findViewById(R.id.lv_history_imgs)).getChildAt(0).findViewById(R.id.grid_returned_pics);
        assertEquals(1, carPictures.getCount());

        reasons.getChildAt(0).findViewById(R.id.iv_sample).performClick();
        Intent sample = shadowOf(returned).getNextStartedActivity();
        // The sample's URL is the server's base URL plus /sample- and the part's key, here
        // left_front_45.
        assertEquals(LocalApp.server.url() + "/sample-left_front_45", sample.getStringExtra("url"));
        Activity detail = Robolectric.buildActivity(PictureDetailActivity.class, sample).setup().get();
        assertTrue(texts(detail.getWindow().getDecorView()).contains("左前45度样图"));
    }

    @Test
    public void reshotPhotoShowsOnItsRowAndSaves() throws Exception {
        // The centre icon is visible while a row still needs a new picture.
        assertEquals(View.VISIBLE, reasons.getChildAt(0).findViewById(R.id.iv_icon_center).getVisibility());
        reshoot(0);
        texts(reasons);
        // Only the reshot row loses its centre icon; row 1 still waits for its picture.
        assertEquals(View.GONE, reasons.getChildAt(0).findViewById(R.id.iv_icon_center).getVisibility());
        assertEquals(View.VISIBLE, reasons.getChildAt(1).findViewById(R.id.iv_icon_center).getVisibility());
        // The new picture is stored locally under the server order id with type 退回.
        assertEquals(1, ImageDao.INSTANCE.selectCountByServerOrderId(id, "退回"));

        returned.findViewById(R.id.btn_saveDraft).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("保存成功！"));
    }

    @Test
    public void resubmitNeedsEveryPartThenUploadsAndPuts() throws Exception {
        reshoot(0);
        // With one of the two parts reshot, submit only warns about unfinished photos.
        assertTrue(texts(submit().getWindow().getDecorView()).contains("您还有未完成的照片，是否返回继续编辑?"));
        // The local order keeps status 2, so nothing was queued for upload.
        assertEquals(2, OrderDao.INSTANCE.checkOrderStatus(OrderDao.INSTANCE.queryOrderIdByServerOrderId(id)));

        reshoot(1);
        Dialog done = submit();
        assertTrue(texts(done.getWindow().getDecorView()).contains("您已提交"));
        done.findViewById(R.id.positiveButton).performClick();
        // Hands the returned screen's result to MainActivity under the request that opened it, as
        // Android would on return.
        shadowOf(main).receiveResult(opened, shadowOf(returned).getResultCode(), shadowOf(returned).getResultIntent());
        OrderBean first = (OrderBean) pending.getAdapter().getItem(0);
        // The order now leads the pending list as an upload row for the same server id.
        assertEquals("上传", first.getTitleName());
        assertEquals(id, first.getServerOrderId());
        // The server clears its returned flag once the resubmission arrives.
        AppHost.idleUntil(() -> !LocalApp.server.order(id).returned);
        List<String> appended = LocalApp.server.order(id).appended;
        assertEquals(2, appended.size());
        // Both appended picture keys must exist on the server, so the pictures were uploaded
        // before the order was sent back.
        assertTrue(LocalApp.server.pictureKeys().containsAll(appended));
        // Once the upload ends, the pending list drops the return reason and the 已退回 label.
        AppHost.idleUntil(() -> !texts(pending).contains("退回问题：照片模糊"));
        assertFalse(texts(pending).contains("已退回"));
    }

    /** The server refuses the re-submission (the order was closed meanwhile): the row shows the failure. */
    @Test
    public void refusedResubmitShowsUploadFailed() throws Exception {
        reshoot(0);
        reshoot(1);
        // Finishing the order on the server before submitting makes the server refuse the
        // resubmission.
        LocalApp.server.finishOrder(id, "125000");
        submit().findViewById(R.id.positiveButton).performClick();
        shadowOf(main).receiveResult(opened, shadowOf(returned).getResultCode(), shadowOf(returned).getResultIntent());
        AppHost.idleUntil(() -> texts(pending).contains("上传失败"));
        // The refusal leaves the local order at status 4.
        assertEquals(4, OrderDao.INSTANCE.checkOrderStatus(OrderDao.INSTANCE.queryOrderIdByServerOrderId(id)));
    }

    /** Leaving before the server refuses an unknown order's detail: no error dialog on the closed screen. */
    @Test
    public void leavingBeforeARefusedDetailShowsNoDialog() throws Exception {
        OrderBean unknown = new OrderBean();
        unknown.setServerOrderId(id + 1000);
        // Holding the server object's monitor keeps the server from answering the detail request
        // until the block exits, so the screen is created, finished and destroyed before any
        // answer comes.
        synchronized (LocalApp.server) { // the server answers once the screen is closed
            ActivityController<ReturnedActivity> gone = Robolectric.buildActivity(ReturnedActivity.class, new Intent().putExtra("orderBean", unknown)).setup();
            gone.get().finish();
            gone.pause().stop().destroy();
        }
        // The loading dialog shown at creation; after the late refusal, no newer dialog may
        // replace it.
        Dialog loading = ShadowDialog.getLatestDialog();
        // A real one-second sleep leaves time for the refusal to arrive on its background thread
        // before the main looper is idled.
        Thread.sleep(1000);
        AppHost.idleUntil(() -> true);
        assertEquals(loading, ShadowDialog.getLatestDialog());
    }
}
