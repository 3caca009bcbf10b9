/*
 * Host glue for runs and tests under Robolectric (not part of the app): waits for the app's
 * background work, does what the login page's script does, reads what a screen shows and saves
 * a screenshot of it.
 */
package localserver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.webview.DataTrans;
import com.velrelin.remotedetetion.webview.WebViewActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    private AppHost() {
    }

    /** Runs the main looper and waits until the condition holds (the app's network work runs on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The login page's bridge, as WebViewActivity registers it on its WebView. */
    public static DataTrans bridge(Activity webViewActivity) {
        WebView webView = webViewActivity.findViewById(R.id.webview);
        return (DataTrans) shadowOf(webView).getJavascriptInterface("DataTrans");
    }

    /**
     * What index.html's script does on "登录": posts system, user and psw to the token URL the bridge
     * gives, then hands {"name","password","token"} to DataTrans.login. Returns the server's errmsg
     * (what the page shows) when the login is refused, else null.
     */
    public static String loginAsPage(Activity webViewActivity, String user, String password) throws IOException {
        DataTrans bridge = bridge(webViewActivity);
        String form = "system=hpl&user=" + URLEncoder.encode(user, "UTF-8") + "&psw=" + URLEncoder.encode(password, "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(bridge.getTokenUrl() + "/token/gen").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer;
        try (InputStream in = connection.getInputStream()) {
            answer = JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        if (answer.getIntValue("errcode") != 0) {
            return answer.getString("errmsg");
        }
        JSONObject payload = new JSONObject();
        payload.put("name", user);
        payload.put("password", password);
        payload.put("token", answer.getJSONObject("data").getString("token"));
        bridge.login(payload.toJSONString());
        return null;
    }

    /**
     * A user signed in from the first start: the launcher, then the login as the page does it with
     * LocalApp's user. Returns the intent DataTrans.login started (MainActivity).
     */
    public static Intent signIn() throws IOException {
        Activity launcher = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        String refused = loginAsPage(launcher, LocalApp.USER, LocalApp.PASSWORD);
        if (refused != null) {
            throw new AssertionError("login refused: " + refused);
        }
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * An order of the signed-in user on the server, as the app's upload posts it (one car photo,
     * POST /openapi/v1/order with the saved token). Returns its id.
     */
    public static int postOrder() throws IOException {
        String pictures = "{\"left_front_45\":[\"" + LocalApp.server.putPicture(new byte[]{(byte) 0xff, (byte) 0xd8}) + "\"]}";
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalApp.server.url() + "/openapi/v1/order").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("X-ACCESS-TOKEN", CurrentUserSPFUtil.INSTANCE.getAppToken());
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("valuation=100000&remark=r&pictures=" + URLEncoder.encode(pictures, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getIntValue("id");
        }
    }

    /** The texts of the visible TextViews (buttons included) under a view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG file (real pixels under Robolectric's native graphics). */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
