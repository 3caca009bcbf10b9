/*
 * Exercises the order editor opened from MainActivity's "start editing" bar, with native graphics
 * and the JpegCamera shadow installed for the photo steps. The tests check the photo grids and the
 * price shown in 万 (units of 10,000). They check that leaving an empty order stores nothing, while
 * a filled one becomes a draft that reopens with its data. They check that submit is refused until
 * every required photo and the price exist, and that without certificate metadata, car photos and
 * a price are enough. The editor and close helpers mirror how MainActivity starts the editor and
 * receives its result.
 */
package com.velrelin.remotedetetion.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.bean.PictureMetadata;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.db.PictureMetadataDao;
import com.velrelin.remotedetetion.stickylistheaders.ExpandableStickyListHeadersListView;
import com.velrelin.remotedetetion.util.Constants;

import localserver.AppHost;
import localserver.JpegCamera;
import localserver.LocalApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JpegCamera.class)
public class EditEvaluationTest {

    /**
     * Reused across editor calls within one test, because close feeds results back to it and the
     * draft list is read from it.
     */
    private Activity main;

    /** The editor as MainActivity's "start editing" bar opens it. */
    private Activity editor() throws Exception {
        // The last test starts main itself before changing metadata, so editor does not start it
        // again.
        if (main == null) {
            main = AppHost.startMain();
        }
        main.findViewById(R.id.rel_start_editor).performClick();
        // The click only records the start, and AppHost.open launches the recorded Intent.
        return AppHost.open(shadowOf(main).getNextStartedActivity());
    }

    static List<String> dialogTexts() {
        return AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** The editor's result, handed to MainActivity as Android does. */
    static void close(Activity main, Activity editor) {
        // receiveResult pairs the editor's start Intent with its result code and data, the way
        // onActivityResult would receive them.
        shadowOf(main).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppHost.idleUntil(() -> true);
    }

    @Test
    public void editorShowsThePhotoGridsAndThePriceInWan() throws Exception {
        Activity editor = editor();
        List<String> texts = AppHost.visibleTexts(editor.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("左前45度", "右后45度", "仪表盘", "登记证(至少上传2张)", "添加照片")));
        ((EditText) editor.findViewById(R.id.et_price)).setText("85000");
        // 85000 is shown as "8.5万", the price divided by 10,000.
        assertEquals("8.5万", ((TextView) editor.findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void emptyOrderIsNotKeptAndADraftComesBackFromThePendingList() throws Exception {
        Activity blank = editor();
        // Backing out of an untouched editor must leave no order with status 1.
        blank.findViewById(R.id.iv_back_op).performClick();
        close(main, blank);
        assertEquals(0, OrderDao.INSTANCE.getOrdersByStatus(1).size());

        Activity editor = editor();
        ((EditText) editor.findViewById(R.id.et_price)).setText("85000");
        ((EditText) editor.findViewById(R.id.et_remark)).setText("车况良好");
        AppHost.shoot((GridView) editor.findViewById(R.id.grid_car_models), 0, 1);
        editor.findViewById(R.id.iv_back_op).performClick();
        close(main, editor);
        // "暂无单号" marks an order that has no server number yet on main's pending list.
        assertTrue(AppHost.visibleTexts(main.getWindow().getDecorView()).contains("暂无单号"));

        ListView list = ((ExpandableStickyListHeadersListView) main.findViewById(R.id.lv_submission)).getWrappedList();
        // Clicking the draft row reopens the editor on that order, which must restore the price,
        // the remark and the first car photo cell.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity draft = AppHost.open(shadowOf(main).getNextStartedActivity());
        assertEquals("85000", ((EditText) draft.findViewById(R.id.et_price)).getText().toString());
        assertEquals("车况良好", ((EditText) draft.findViewById(R.id.et_remark)).getText().toString());
        GridView cars = draft.findViewById(R.id.grid_car_models);
        assertEquals(View.VISIBLE, cars.getChildAt(0).findViewById(R.id.lin_left).getVisibility());
    }

    @Test
    public void submitAsksForMissingContentThenMovesTheOrderToUpload() throws Exception {
        Activity editor = editor();
        // An empty order cannot be saved as a draft, and submit asks whether to go back and keep
        // editing.
        editor.findViewById(R.id.btn_saveDraft).performClick();
        assertTrue(dialogTexts().contains("您的订单还没有内容，不能保存"));
        editor.findViewById(R.id.btn_submit).performClick();
        assertTrue(dialogTexts().contains("您还有内容尚未录入，是否返回继续编辑?"));

        AppHost.shoot((GridView) editor.findViewById(R.id.grid_car_models), 0, 3);
        AppHost.shoot((GridView) editor.findViewById(R.id.grid_certificates), 0, 1);
        ((EditText) editor.findViewById(R.id.et_price)).setText("85000");
        editor.findViewById(R.id.btn_submit).performClick();
        // One certificate photo out of two is not enough, so nothing reaches the server.
        assertTrue("one certificate of two", dialogTexts().contains("您还有内容尚未录入，是否返回继续编辑?"));
        assertTrue(LocalApp.server.orders().isEmpty());
        // The order already exists locally with status 1 even though submit was refused.
        int orderId = OrderDao.INSTANCE.getOrdersByStatus(1).get(0).getOrderId();

        AppHost.shoot((GridView) editor.findViewById(R.id.grid_certificates), 1, 1);
        editor.findViewById(R.id.btn_submit).performClick();
        assertTrue(dialogTexts().contains("您已提交"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Confirming the "您已提交" dialog sets status 3 and puts the order first in the uploading
        // list.
        assertEquals(3, OrderDao.INSTANCE.checkOrderStatus(orderId));
        assertEquals(orderId, OrderDao.INSTANCE.getUpLoadingOrders().get(0).getOrderId());
    }

    /** With no certificate parts configured, car photos and a price are enough to submit. */
    @Test
    public void withoutCertificatePartsCarPhotosAndPriceSubmit() throws Exception {
        main = AppHost.startMain();
        // Keeps only the model and appended metadata, which drops the certificate parts before the
        // editor opens.
        List<PictureMetadata> kept = new ArrayList<>(Constants.getModelData());
        kept.addAll(Constants.getAppendedData());
        PictureMetadataDao.INSTANCE.deleteAllMetadata();
        PictureMetadataDao.INSTANCE.insertNewMetadata(kept);
        Activity editor = editor();
        AppHost.shoot((GridView) editor.findViewById(R.id.grid_car_models), 0, 3);
        ((EditText) editor.findViewById(R.id.et_price)).setText("85000");
        editor.findViewById(R.id.btn_submit).performClick();
        // No certificate photo was taken, yet submit reaches the confirmation.
        assertTrue(dialogTexts().contains("您已提交"));
    }
}
