package com.velrelin.remotedetetion.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;

import localserver.AppHost;
import localserver.JpegCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JpegCamera.class)
public class EditEvaluationTest {

    @Test
    public void explore() throws Exception {
        AppHost.idleUntil(() -> CurrentUserSPFUtil.INSTANCE.getGoupsOrder().size() >= 3);
        Activity main = Robolectric.buildActivity(MainActivity.class, AppHost.signIn()).setup().get();
        main.findViewById(R.id.rel_start_editor).performClick();
        Activity editor = Robolectric.buildActivity(EditEvaluationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppHost.idleUntil(() -> true);
        System.out.println("TEXTS " + AppHost.visibleTexts(editor.getWindow().getDecorView()));
        GridView cars = editor.findViewById(R.id.grid_car_models);
        cars.performItemClick(cars.getChildAt(0), 0, 0);
        AppHost.shoot(editor, 3);
        System.out.println("TEXTS " + AppHost.visibleTexts(editor.getWindow().getDecorView()));
        for (int i = 0; i < cars.getChildCount(); i++) System.out.println("CHILD " + i + " " + cars.getChildAt(i).findViewById(R.id.lin_left).getVisibility());
        android.database.Cursor c = com.velrelin.remotedetetion.db.DBOpenHelper.getInstance(editor).rawQuery("select id,orderid,part,key,groupName,length(imgdata),length(thumbdata),qnurl from image", null);
        while (c.moveToNext()) { StringBuilder b = new StringBuilder("ROW"); for (int i = 0; i < c.getColumnCount(); i++) b.append(' ').append(c.getString(i)); System.out.println(b); }
    }
}
