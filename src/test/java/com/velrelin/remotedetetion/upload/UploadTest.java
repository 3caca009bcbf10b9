/*
 * Runs the photo upload path end to end under Robolectric, with native graphics and the JpegCamera
 * shadow. fill opens the editor from MainActivity and shoots photos through CameraActivity into
 * two grids. submit confirms and hands the editor's result back, and MainActivity's upload service
 * sends the photos to the picture cloud before the order reaches LocalApp's server. Tests switch
 * the server's upload token and status to drive success, refusal and a 503 failure. They read the
 * upload banner, the progress bar, OrderDao and the stored order.
 */
package com.velrelin.remotedetetion.upload;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.qiniu.common.QiniuException;
import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.service.UploadService;
import com.velrelin.remotedetetion.stickylistheaders.ExpandableStickyListHeadersListView;
import com.velrelin.remotedetetion.util.URLUtil;

import localserver.AppHost;
import localserver.JpegCamera;
import localserver.LocalApp;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JpegCamera.class)
public class UploadTest {

    /** The editor opened from MainActivity, filled: 3 car photos, 2 certificates, price and remark. */
    private static Activity fill(Activity main) throws Exception {
        main.findViewById(R.id.rel_start_editor).performClick();
        Activity editor = AppHost.open(shadowOf(main).getNextStartedActivity());
        // Three shots from car slot 0, then one certificate in each of slots 0 and 1; the two
        // certificates are the two pictures later found under "registration".
        AppHost.shoot((GridView) editor.findViewById(R.id.grid_car_models), 0, 3);
        AppHost.shoot((GridView) editor.findViewById(R.id.grid_certificates), 0, 1);
        AppHost.shoot((GridView) editor.findViewById(R.id.grid_certificates), 1, 1);
        ((EditText) editor.findViewById(R.id.et_price)).setText("85000");
        ((EditText) editor.findViewById(R.id.et_remark)).setText("车况良好");
        return editor;
    }

    /** "提交", "确定", and the editor's result handed to MainActivity. */
    private static void submit(Activity main, Activity editor) {
        editor.findViewById(R.id.btn_submit).performClick();
        // The latest dialog is the submit confirmation, and its positive button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The editor's own intent is the one MainActivity started, so the result matches that
        // request.
        shadowOf(main).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static boolean shows(Activity main, String text) {
        // Searches the whole window, so the upload banner's texts are found too.
        return AppHost.visibleTexts(main.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void submittedOrderUploadsItsPhotosThenGoesToTheServer() throws Exception {
        Activity main = AppHost.startMain();
        // Starting MainActivity both starts UploadService and binds to it exactly once.
        assertEquals(UploadService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        LocalApp.server.setRefuseUploadToken(true); // the photos wait for the submit
        Activity editor = fill(main);
        LocalApp.server.setRefuseUploadToken(false);
        submit(main, editor);
        AppHost.idleUntil(() -> shows(main, "上传成功"));
        // The bar ends at 100 once every photo and the order are sent.
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.progress_upload)).getProgress());
        LocalServer.Order order = LocalApp.server.orders().get(0);
        // Three car shots and two certificates map to four keys, with both certificates under
        // "registration".
        assertEquals(Set.of("left_front_45", "right_rear_45", "dashboard", "registration"), order.pictures.keySet());
        assertEquals(2, order.pictures.get("registration").size());
        assertTrue(LocalApp.server.pictureKeys().containsAll(order.pictures.get("registration")));
        // The location fix set by startMain reaches the order as strings, next to price and
        // remark.
        assertEquals(List.of("85000", "车况良好", String.valueOf(AppHost.LONGITUDE), String.valueOf(AppHost.LATITUDE)),
                List.of(order.valuation, order.remark, order.longitude, order.latitude));
        // Three seconds later the success banner has gone and OrderDao holds no uploading order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(shows(main, "上传成功"));
        assertTrue(OrderDao.INSTANCE.getUpLoadingOrders().isEmpty());
    }

    @Test
    public void refusedUploadFailsThenCloseMakesADraftAndRetryUploads() throws Exception {
        Activity main = AppHost.startMain();
        // The token is refused for the whole fill and submit, so the upload can only fail.
        LocalApp.server.setRefuseUploadToken(true);
        submit(main, fill(main));
        AppHost.idleUntil(() -> shows(main, "上传失败"));
        // Closing the failed banner turns the order into a draft: one status-1 row and "暂无单号" in
        // the list.
        main.findViewById(R.id.iv_upload_close).performClick();
        AppHost.idleUntil(() -> shows(main, "暂无单号"));
        assertEquals(1, OrderDao.INSTANCE.getOrdersByStatus(1).size());

        ListView list = ((ExpandableStickyListHeadersListView) main.findViewById(R.id.lv_submission)).getWrappedList();
        // Clicking the draft row reopens the editor with it; the token is still refused, so this
        // submit fails again.
        list.performItemClick(list.getChildAt(0), 0, 0);
        submit(main, AppHost.open(shadowOf(main).getNextStartedActivity()));
        AppHost.idleUntil(() -> shows(main, "上传失败"));
        LocalApp.server.setRefuseUploadToken(false);
        // The refresh button retries the failed upload, now with the token allowed.
        main.findViewById(R.id.iv_upload_refresh).performClick();
        AppHost.idleUntil(() -> shows(main, "上传成功"));
        assertEquals(4, LocalApp.server.orders().get(0).pictures.size());
    }

    /** The picture cloud answers 503: the app retries, then shows 上传失败; a file upload throws it to the caller. */
    @Test
    public void unavailablePictureCloudFailsAfterRetries() throws Exception {
        Activity main = AppHost.startMain();
        // The picture cloud answers every upload with 503; the app retries before showing failure.
        LocalApp.server.setUploadStatus(503);
        submit(main, fill(main));
        AppHost.idleUntil(() -> shows(main, "上传失败"));
        File photo = File.createTempFile("photo", ".jpg");
        // The three bytes only make a non-empty file to send.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // A real upload token from the server, so the 503 comes from the upload call and not from
        // a missing token.
        String token = new UploadRunnable(0).getTokenFromServer(URLUtil.getImgUptokenUrl());
        QiniuException thrown = assertThrows(QiniuException.class, () -> QiNiuUploadUtil.upload(photo, null, token));
        assertEquals(503, thrown.code());
    }
}
