/*
 * Covers the password change screen opened from the third row of the "我ের" tab. The first test
 * sends an SMS code and checks the 60-second countdown. It then checks that a wrong code is
 * refused and the right one accepted, and that after the server tokens expire, a request from the
 * app still loads. The second test checks the client-side password rules: each broken rule is
 * refused with its own toast, and the server keeps the old password.
 */
package com.velrelin.remotedetetion.activity;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import localserver.AppHost;
import localserver.LocalApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    /**
     * main is kept so the first test can open the announcement list from the same tab after the
     * screen has finished.
     */
    private Activity main, screen;

    /** Opens "修改密码" from the "我的" tab once the user info has loaded. */
    private void open() throws Exception {
        main = AppHost.myTab();
        AppHost.tap(main.<ListView>findViewById(R.id.lv_functions).getChildAt(2));
        screen = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Fills the code and the new password and presses "提交"; returns the toast that follows. */
    private String commit(String code, String password) {
        // Resetting first means the wait below only sees the toast caused by this click.
        ShadowToast.reset();
        screen.<EditText>findViewById(R.id.et_code).setText(code);
        screen.<EditText>findViewById(R.id.et_new_password).setText(password);
        screen.findViewById(R.id.btn_commit).performClick();
        // Waits until a toast exists, which covers both local validation and a server round trip.
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void codeFromTheServerChangesThePassword() throws Exception {
        open();
        // The phone field shows the mobile number with its middle four digits masked.
        assertEquals("138****0000", screen.<EditText>findViewById(R.id.et_phone_num).getText().toString());
        Button send = screen.findViewById(R.id.btn_send_code);
        send.performClick();
        AppHost.idleUntil(() -> send.getText().toString().equals("60秒后重新发送"));
        assertFalse(send.isEnabled());
        // Moving the main looper's clock forward one second must step the countdown from 60 to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新发送", send.getText().toString());

        // Appending "9" to the server's last code gives a code that cannot match.
        String code = LocalApp.server.lastSmsCode(LocalApp.MOBILE);
        // The wrong code must be tried first, because the right one finishes the screen.
        assertEquals("验证码错误", commit(code + "9", "newpass123"));
        assertEquals("密码修改成功", commit(code, "newpass123"));
        assertTrue(screen.isFinishing());
        assertTrue(LocalApp.server.checkPassword(LocalApp.USER, "newpass123"));

        // the app renews an expired token with the new password and the replayed request loads
        assertEquals("newpass123", CurrentUserSPFUtil.INSTANCE.getCurrentPassword());
        LocalApp.server.expireTokens();
        // Row 0 opens the announcement list, and its first page needs an authenticated request.
        AppHost.tap(main.<ListView>findViewById(R.id.lv_functions).getChildAt(0));
        Activity announcements = Robolectric.buildActivity(AnnounceListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = announcements.findViewById(R.id.listview);
        AppHost.idleUntil(() -> list.getCount() > 1);
    }

    @Test
    public void newPasswordBreakingTheRulesIsRefusedWithItsMessage() throws Exception {
        open();
        // A single space counts as an empty password. Seven characters fail the 8-character
        // minimum, and letters only or digits only each fail the mixing rule.
        assertEquals("请输入新密码", commit("123456", " "));
        assertEquals("请输入至少8位密码", commit("123456", "abc1234"));
        assertEquals("密码必须包含数字和字母", commit("123456", "abcdefgh"));
        assertEquals("密码必须包含数字和字母", commit("123456", "12345678"));
        // None of the refused attempts may change the password on the server.
        assertTrue(LocalApp.server.checkPassword(LocalApp.USER, LocalApp.PASSWORD));
    }
}
