/*
 * Tests the photo editor and the camera screen it opens: shutter, retake and next, the album,
 * deleting from the picture browser, and reshooting from there. The camera is replaced by the
 * JpegCamera shadow, and native graphics let pictures really be decoded. Stored pictures are
 * checked in ImageDao, with their part, group, thumbnail and EXIF location, and their tiles are
 * checked in the editor's grids. Camera results are handed back to the editor by hand through
 * receiveResult.
 */
package com.velrelin.remotedetetion.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.bean.ImageBean;
import com.velrelin.remotedetetion.db.ImageDao;

import localserver.AppHost;
import localserver.JpegCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode lets Bitmap really encode and decode, and JpegCamera supplies the camera
 * frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JpegCamera.class)
public class CameraTest {

    /**
     * The editor screen, opened lazily by the first grid call and shared by later calls in the
     * same test.
     */
    private Activity editor;

    /**
     * On first use it starts the main screen, taps the start bar and opens the editor from the
     * intent that tap started; later calls only look up the grid.
     */
    private GridView grid(int id) throws Exception {
        if (editor == null) {
            Activity main = AppHost.startMain();
            main.findViewById(R.id.rel_start_editor).performClick();
            editor = AppHost.open(shadowOf(main).getNextStartedActivity());
        }
        return editor.findViewById(id);
    }

    private static void click(GridView grid, int position) {
        // Clicks the tile's view, passing the position as both position and row id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean hasPhoto(GridView grid, int position) {
        // A tile holds a photo when its lin_left part is visible.
        return grid.getChildAt(position).findViewById(R.id.lin_left).getVisibility() == View.VISIBLE;
    }

    @Test
    public void shutterRetakeAndNextStoreThePhotoAndWalkToTheNextPart() throws Exception {
        GridView cars = grid(R.id.grid_car_models);
        click(cars, 0);
        Intent intent = shadowOf(editor).getNextStartedActivity();
        CameraActivity camera = AppHost.openCamera(intent);
        // The first shutter press turns the cancel button into a next-shot button.
        camera.findViewById(R.id.iv_action).performClick();
        assertEquals("拍下一张", text(camera, R.id.tv_cancle));
        // A retake throws the picture away and restores 取消.
        camera.findViewById(R.id.tv_remake).performClick();
        assertEquals("取消", text(camera, R.id.tv_cancle));
        camera.findViewById(R.id.iv_action).performClick();
        // After the second shot, the same button moves on to the next part, 右后45度.
        camera.findViewById(R.id.tv_cancle).performClick();
        assertEquals("右后45度", text(camera, R.id.tv_part));
        assertEquals(View.GONE, camera.findViewById(R.id.lin_explain_btn).getVisibility()); // this part has no requirement

        int orderId = intent.getIntExtra("orderId", 0);
        // Two shutter presses, one retaken, leave exactly one stored picture for the order.
        assertEquals(1, ImageDao.INSTANCE.selectCountByOrderId(orderId));
        assertEquals("车辆照片", ImageDao.INSTANCE.getImageBeanByKey(orderId, "left_front_45").getGroupName());
        ImageBean image = ImageDao.INSTANCE.getOrderImageListByKey(orderId, "left_front_45").get(0);
        assertEquals("左前45度", image.getPart());
        assertNotNull(image.getThumbData());
        float[] gps = new float[2];
        byte[] jpeg = ImageDao.INSTANCE.queryimageDataById(image.getImageId());
        // The stored JPEG carries EXIF coordinates equal to AppHost's location within 1e-4
        // degrees.
        assertTrue(new ExifInterface(new ByteArrayInputStream(jpeg)).getLatLong(gps));
        assertArrayEquals(new float[]{(float) AppHost.LATITUDE, (float) AppHost.LONGITUDE}, gps, 1e-4f);

        camera.findViewById(R.id.iv_back).performClick();
        // The camera's result code is handed to the editor under the intent that opened it, which
        // refreshes the tile.
        shadowOf(editor).receiveResult(intent, shadowOf(camera).getResultCode(), null);
        AppHost.idleUntil(() -> true);
        assertTrue(hasPhoto(cars, 0));
    }

    /** An album file that is no picture keeps the camera open and stores nothing; a JPEG is stored for the part. */
    @Test
    public void albumPictureIsStoredForThePart() throws Exception {
        // Tile 0 of the certificates grid is the registration part.
        click(grid(R.id.grid_certificates), 0);
        CameraActivity camera = AppHost.openCamera(shadowOf(editor).getNextStartedActivity());
        camera.findViewById(R.id.tv_album).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File notes = new File(camera.getCacheDir(), "notes.jpg");
        // A file named .jpg whose bytes are text, so reading it as a picture fails.
        Files.write(notes.toPath(), "not a picture".getBytes());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // A failed read keeps the camera open, shows 图片读取失败 and stores nothing.
        assertFalse(camera.isFinishing());
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ImageDao.INSTANCE.getOrderImageListByKey(camera.getIntent().getIntExtra("orderId", 0), "registration").size());

        camera.findViewById(R.id.tv_album).performClick();
        pick = shadowOf(camera).getNextStartedActivity();
        File file = new File(camera.getCacheDir(), "album.jpg");
        // Real JPEG bytes from JpegCamera, so this pick is stored and the camera finishes.
        Files.write(file.toPath(), JpegCamera.frame());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(camera.isFinishing());
        assertEquals(1, ImageDao.INSTANCE.getOrderImageListByKey(camera.getIntent().getIntExtra("orderId", 0), "registration").size());
    }

    @Test
    public void deletedPhotoLeavesTheGridAndItsRetakeReachesTheEditor() throws Exception {
        GridView certificates = grid(R.id.grid_certificates);
        // Takes one photo for tile 0 of the certificates grid, so the tap below opens the browser
        // rather than the camera.
        AppHost.shoot(certificates, 0, 1);
        assertTrue(hasPhoto(certificates, 0));

        click(certificates, 0);
        Intent browseIntent = shadowOf(editor).getNextStartedActivity();
        // Opens the browser on a copy of the intent, so browseIntent stays the exact request that
        // the result is matched against later.
        Activity browse = AppHost.open(new Intent(browseIntent));
        browse.findViewById(R.id.iv_right_op).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming the delete empties the tile and makes the browser start the camera for a
        // retake.
        confirm.findViewById(R.id.positiveButton).performClick();
        AppHost.idleUntil(() -> true);
        assertTrue(!hasPhoto(certificates, 0));

        Intent cameraIntent = shadowOf(browse).getNextStartedActivity();
        // The camera is started with FLAG_ACTIVITY_FORWARD_RESULT, so its result goes to the
        // editor's request.
        assertTrue((cameraIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        CameraActivity camera = AppHost.openCamera(cameraIntent);
        camera.findViewById(R.id.iv_action).performClick();
        camera.findViewById(R.id.tv_cancle).performClick();
        // FLAG_ACTIVITY_FORWARD_RESULT: Android hands the camera's result to the editor's request.
        shadowOf(editor).receiveResult(browseIntent, shadowOf(camera).getResultCode(), null);
        AppHost.idleUntil(() -> true);
        assertTrue(hasPhoto(certificates, 0));
    }

    /** Image rows keep their must flag, and a part kept once per order may come without a key. */
    @Test
    public void imageRowsKeepMustAndAcceptAMissingKey() throws Exception {
        // Signs in only so ImageDao works on a signed-in user's data.
        AppHost.signIn();
        ImageBean image = new ImageBean();
        image.setOrderId(1);
        // A row set with most "1" and no key, as a part kept once per order may be stored.
        image.setMost("1");
        image.setMust(true);
        int id = ImageDao.INSTANCE.insert(image);
        // The must flag survives the insert and the read back.
        assertTrue(ImageDao.INSTANCE.queryById(id).isMust());
    }
}
