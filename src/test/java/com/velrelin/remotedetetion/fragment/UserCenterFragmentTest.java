/*
 * Checks MainActivity's "我的" tab after a real sign-in. AppHost.myTab waits until the name view is
 * filled from the server's user info. Tests then read the texts and wait for the avatar, or tap
 * entry 4 of the functions list and open the activity it started to read the version shown.
 */
package com.velrelin.remotedetetion.fragment;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    @Test
    public void userInfoShowsNameUserNameAndAvatarFromTheServer() throws Exception {
        Activity main = AppHost.myTab();
        assertEquals("评估师 inspector", main.<TextView>findViewById(R.id.tv_name).getText().toString());
        assertEquals("用户名:  inspector", main.<TextView>findViewById(R.id.tv_username).getText().toString());
        // The avatar loads in the background; the 4:3 shape tells a server picture from the
        // default one.
        AppHost.idleUntil(() -> AppHost.showsServerPicture(main.findViewById(R.id.iv_head)));
    }

    @Test
    public void aboutShowsTheAppVersion() throws Exception {
        Activity main = AppHost.myTab();
        AppHost.tap(main.<ListView>findViewById(R.id.lv_functions).getChildAt(4));
        // The intent MainActivity started from the tap is built into AboutActivity, as Android
        // would open it.
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("当前版本号：1.0.0", about.<TextView>findViewById(R.id.tv_version).getText().toString());
    }
}
