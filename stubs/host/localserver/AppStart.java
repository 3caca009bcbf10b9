/*
 * The start command (README): runs the app's launcher under Robolectric, the Android host here, as a
 * phone would, with the LocalServer stand-in running (see LocalApp). It prints the Activity shown
 * and its visible texts and saves a screenshot for each step: the first start (login page), the
 * login as the page does it, and a second start with the saved user. Not a test: surefire runs it
 * only when asked by name.
 */
package localserver;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Local server: " + LocalApp.server.url() + " (user " + LocalApp.USER + ", password " + LocalApp.PASSWORD + ")");
        Activity launcher = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        show("1-first-start", launcher);

        String refused = AppHost.loginAsPage(launcher, LocalApp.USER, LocalApp.PASSWORD);
        if (refused != null) {
            throw new AssertionError("login refused: " + refused);
        }
        show("2-after-login", open(shadowOf(launcher).getNextStartedActivity()));

        Activity second = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        show("3-second-start", open(shadowOf(second).getNextStartedActivity()));
    }

    private static Activity open(Intent intent) throws Exception {
        Activity activity = AppHost.open(intent);
        Thread.sleep(1500);
        AppHost.idleUntil(() -> true);
        return activity;
    }

    private static void show(String step, Activity activity) throws Exception {
        File png = AppHost.screenshot(activity, new File("target/screenshots/" + step + ".png"));
        System.out.println("== " + step + ": " + activity.getClass().getName());
        System.out.println("   texts: " + AppHost.visibleTexts(activity.getWindow().getDecorView()));
        WebView page = activity.findViewById(R.id.webview);
        if (page != null) {
            System.out.println("   page: " + shadowOf(page).getLastLoadedUrl());
        }
        System.out.println("   screenshot: " + png.getAbsolutePath());
    }
}
