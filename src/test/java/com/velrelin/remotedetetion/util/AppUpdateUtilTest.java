/*
 * Checks the update check in the "我的" tab. At start the app fetches a version record from
 * LocalApp's server, and AppUpdateUtil compares it with the running version. The red dot, the
 * offer dialog or the "latest" toast follow from that comparison. Accepting the offer downloads a
 * package and hands it to the installer through an ACTION_VIEW intent. startFetchDone runs first,
 * so the start's own fetch cannot overwrite a record the test sets.
 */
package com.velrelin.remotedetetion.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.net.RequestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.zip.ZipFile;

import localserver.AppHost;
import localserver.LocalApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateUtilTest {

    /** Waits for the version record the app fetched at its start. */
    private static void startFetchDone() {
        // The record is stored as a string in CurrentUserSPFUtil; it contains "downloadurl" once
        // the fetch has been stored.
        AppHost.idleUntil(() -> CurrentUserSPFUtil.INSTANCE.getServerAppVersion().contains("downloadurl"));
    }

    private static void checkNewVersion(Activity main) {
        // Child 3 of the functions list is the check-for-new-version entry.
        AppHost.tap(main.<ListView>findViewById(R.id.lv_functions).getChildAt(3));
    }

    @Test
    public void newerVersionOffersTheUpdateAndHandsTheDownloadToTheInstaller() throws Exception {
        startFetchDone();
        LocalApp.server.setAppVersion("1.1.0", "修复上传失败", "新增培训教程");
        // Fetching again is what makes the new record reach AppUpdateUtil; setting it on the
        // server alone changes nothing in the app.
        RequestData.appInit(); // the app's start path fetches the record again
        AppHost.idleUntil(() -> "1.1.0".equals(AppUpdateUtil.INSTANCE.getServerVersion()));

        Activity main = AppHost.myTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_red_dot).getVisibility());
        checkNewVersion(main);
        Dialog offer = ShadowDialog.getLatestDialog();
        // The two release notes are joined with "\r\n" in the dialog's text.
        assertEquals(Arrays.asList("发现新版本1.1.0", "修复上传失败\r\n新增培训教程", "稍后提醒我", "立即更新"), AppHost.visibleTexts(offer.getWindow().getDecorView()));
        offer.findViewById(R.id.positiveButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("正在更新", "取消更新", "后台下载"), AppHost.visibleTexts(progress.getWindow().getDecorView()));
        ProgressBar bar = progress.findViewById(R.id.progressbar);
        // The install intent starts only after the download ends, so the bar must read 100 by
        // then.
        AppHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(100, bar.getProgress());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data is the downloaded file; its assets/version.txt naming 1.1.0 shows it
        // is the package the server offered.
        try (ZipFile apk = new ZipFile(install.getData().getPath())) {
            assertTrue(new String(apk.getInputStream(apk.getEntry("assets/version.txt")).readAllBytes(), "UTF-8").contains("1.1.0"));
        }
    }

    @Test
    public void sameVersionIsTheLatest() throws Exception {
        startFetchDone();
        Activity main = AppHost.myTab();
        // The server reports the running version, so there is no red dot and only a toast.
        assertEquals(View.GONE, main.findViewById(R.id.main_red_dot).getVisibility());
        checkNewVersion(main);
        assertEquals("已经是最新版本啦！", ShadowToast.getTextOfLatestToast());
    }
}
