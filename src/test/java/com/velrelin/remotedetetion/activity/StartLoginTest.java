/*
 * Covers start-up and login: the login page that a web view shows on first start, forwarding to
 * MainActivity when a user is saved, and what a login saves and schedules. It also covers token
 * renewal on HTTP 401 and on a schedule, the return to login when renewal fails, and the
 * JavaScript bridge (DataTrans) that the page calls. The local server stands in for the backend,
 * and its token lifetime, users and running state are set per test. AppHost.signIn performs the
 * login and yields the intent that opens MainActivity.
 */
package com.velrelin.remotedetetion.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.net.OkHttpUtils;
import com.velrelin.remotedetetion.net.RequestData;
import com.velrelin.remotedetetion.net.ResponseErrorInfo;
import com.velrelin.remotedetetion.parse.ParseJson;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.webview.DataTrans;
import com.velrelin.remotedetetion.webview.WebViewActivity;

import localserver.AppHost;
import localserver.LocalApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    /**
     * The single saved-user store that the app and these tests both read.
     */
    private static final CurrentUserSPFUtil USER = CurrentUserSPFUtil.INSTANCE;
    /**
     * The bundled login page's asset URL, which the web view loads on start.
     */
    private static final String PAGE = "file:///android_asset/index.html";

    /**
     * Opens the web view the way MainActivity does (from=main) on the bundled page, for the bridge
     * tests.
     */
    private static Activity page() {
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("from", "main").putExtra("url", PAGE)).setup().get();
    }

    /** First start shows the login page; a start with the saved user goes on to MainActivity. */
    @Test
    public void startShowsLoginPageThenMainForSavedUser() throws Exception {
        // Started with no intent and no saved user, the page loads the login URL and forwards
        // nowhere.
        Activity first = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals(PAGE, shadowOf((WebView) first.findViewById(R.id.webview)).getLastLoadedUrl());
        assertNull(shadowOf(first).getNextStartedActivity());
        AppHost.signIn();
        Activity second = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // With a saved user, the same start goes straight to MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }

    /** The page posts to the bridge's token URL; a refused login gives the server's message and opens nothing. */
    @Test
    public void loginPageShowsRefusal() throws Exception {
        Activity first = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // loginAsPage posts the page's login through the bridge's token URL and returns the
        // server's refusal message for the wrong password.
        assertEquals("用户名或密码错误", AppHost.loginAsPage(first, LocalApp.USER, "wrong"));
        assertNull(shadowOf(first).getNextStartedActivity());
        // A bridge login carrying a password and token but no name starts nothing and saves no
        // user.
        AppHost.bridge(first).login("{\"password\":\"p\",\"token\":\"t\"}");
        assertNull(shadowOf(first).getNextStartedActivity());
        assertNull(USER.getCurrentUsername());
    }

    /** Login saves user, password and token, schedules the refresh (a token that expires within a minute is renewed at once) and opens MainActivity. */
    @Test
    public void loginSavesUserAndSchedulesRefresh() throws Exception {
        // A 30-second lifetime during signIn makes the issued token expire within a minute, so it
        // must be renewed at once.
        LocalApp.server.setTokenLifetime(30);
        Intent main = AppHost.signIn();
        // The renewed token is issued with 7200 seconds, which lets the check below tell it apart
        // from the first token.
        LocalApp.server.setTokenLifetime(7200);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(LocalApp.USER, USER.getCurrentUsername());
        assertEquals(LocalApp.PASSWORD, USER.getCurrentPassword());
        // The test reads characters 42 to 51 of the token as its expiry in epoch seconds. A
        // 7200-second token gives about now+7200, which passes now+3600; the first 30-second token
        // would not.
        AppHost.idleUntil(() -> Long.parseLong(USER.getAppToken().substring(42, 52)) > System.currentTimeMillis() / 1000 + 3600);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(activity.rb_pendingSubmit.isChecked());
    }

    /** appInit at the app's start loads the picture groups, the metadata version and the version record; append entries count without main ones. */
    @Test
    public void appInitLoadsMetadataAndVersion() {
        // No signIn here: the app's start alone must load the three picture groups and the server
        // version record.
        AppHost.idleUntil(() -> USER.getGoupsOrder().size() == 3 && USER.getServerAppVersion().contains("downloadurl"));
        assertEquals(Arrays.asList("车辆照片", "登记证", "附加照片"), USER.getGoupsOrder());
        assertEquals("1", USER.getLocalMetadataVersion());
        assertTrue(USER.getServerAppVersion().contains("\"version\":\"1.0.0\""));
        // A list with only an append entry still yields one picture metadata item.
        assertEquals(1, ParseJson.getInstance().getPictureMetadataList("{\"append_metadata\":[{\"key\":\"append\"}]}").size());
    }

    /** An expired token (HTTP 401) is renewed with the saved user and the request replayed. */
    @Test
    public void expiredTokenIsRenewedAndRequestReplayed() throws Exception {
        AppHost.signIn();
        String token = USER.getAppToken();
        // Every issued token now gets HTTP 401, so the next request must log in again with the
        // saved user.
        LocalApp.server.expireTokens();
        String[] data = new String[1];
        // Asks for page 1 of submitted orders, 10 per page, with no search term; the failure
        // callback stays empty because the test only waits for success.
        RequestData.getSubmittedOrders(1, 10, null, new OkHttpUtils.AsyncCallback() {
            @Override
            public void onSuccess(int code, String msg, String d) {
                data[0] = d;
            }

            @Override
            public void onMixFailure(ResponseErrorInfo responseErrorInfo) {
            }
        });
        AppHost.idleUntil(() -> data[0] != null);
        // "[]" shows the replayed request succeeded; the signed-in user has no submitted orders.
        assertEquals("[]", data[0]);
        assertNotEquals(token, USER.getAppToken());
    }

    /** A token refresh that fails for want of network (event 10) takes MainActivity back to the login page. */
    @Test
    public void refreshWithoutNetworkGoesBackToLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppHost.signIn()).setup().get();
        LocalApp.server.stop();
        // With the server stopped, the token refresh fails for lack of network.
        RequestData.asyncLogin();
        // MainActivity reacts by finishing and opening the login page with from=main.
        AppHost.idleUntil(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("from"));
    }

    @Test
    public void bridgeCalls() throws Exception {
        AppHost.signIn();
        // The version record must be loaded before bridge.getVersion can report it.
        AppHost.idleUntil(() -> USER.getServerAppVersion().contains("downloadurl"));
        Activity page = page();
        DataTrans bridge = AppHost.bridge(page);
        assertEquals(USER.getAppToken(), bridge.getToken());
        assertEquals(LocalApp.server.url(), bridge.getBaseUrl());
        // The token URL the bridge hands the page is the same base URL.
        assertEquals(LocalApp.server.url(), bridge.getTokenUrl());
        assertEquals("{\"version\":\"1.0.0\",\"change\":false}", bridge.getVersion());
        bridge.checkUpdate();
        assertEquals("已经是最新版本啦！", ShadowToast.getTextOfLatestToast());
        View titleBar = page.findViewById(R.id.include_top);
        // On a page opened from main the title bar starts hidden; hideBottomNavigation with a
        // title shows it with that title.
        assertEquals(View.GONE, titleBar.getVisibility());
        bridge.hideBottomNavigation("公告详情");
        AppHost.idleUntil(() -> true);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals("公告详情", ((android.widget.TextView) page.findViewById(R.id.tv_title_op)).getText().toString());
        // setBack finishes the page.
        bridge.setBack();
        assertTrue(page.isFinishing());
    }

    /** The page's password change: dialog, the new password saved, a new login, MainActivity. */
    @Test
    public void bridgeChangePassword() throws Exception {
        AppHost.signIn();
        String token = USER.getAppToken();
        // The server takes the new password before the page reports the change, so the re-login
        // with it succeeds.
        LocalApp.server.addUser(LocalApp.USER, "newpass123", LocalApp.MOBILE);
        Activity page = page();
        // The page's bridge call, under its own spelling, gets the user name and the new password
        // as JSON.
        AppHost.bridge(page).chagePassword("{\"name\":\"" + LocalApp.USER + "\",\"password\":\"newpass123\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.visibleTexts(dialog.getWindow().getDecorView()).contains("密码修改成功"));
        // Confirming saves the new password, logs in again and opens MainActivity.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("newpass123", USER.getCurrentPassword());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The new login's token replaces the old one asynchronously, so the test waits for it.
        AppHost.idleUntil(() -> !token.equals(USER.getAppToken()));
        assertFalse(dialog.isShowing());
    }
}
