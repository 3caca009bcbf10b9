/*
 * Host glue for runs and tests under Robolectric (not part of the app): waits for the app's
 * background work, does what the login page's script does, reads what a screen shows and saves
 * a screenshot of it.
 */
package localserver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.velrelin.remotedetetion.R;
import com.velrelin.remotedetetion.activity.MainActivity;
import com.velrelin.remotedetetion.camera.CameraActivity;
import com.velrelin.remotedetetion.net.OkHttpUtils;
import com.velrelin.remotedetetion.net.RequestData;
import com.velrelin.remotedetetion.net.ResponseErrorInfo;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.webview.DataTrans;
import com.velrelin.remotedetetion.webview.WebViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
import java.util.Collections;
import java.util.HashMap;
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

    /** Posts an order (one stored picture under left_front_45) as the app's upload does; returns its server id. */
    public static int postOrder() {
        HashMap<String, List<String>> pictures = new HashMap<>();
        pictures.put("left_front_45", new ArrayList<>(Collections.singletonList(LocalApp.server.putPicture(new byte[]{(byte) 0xff, (byte) 0xd8, 1}))));
        int before = LocalApp.server.orders().size();
        RequestData.uploadNewSheetMsg(pictures, 120000, "车况良好", new OkHttpUtils.AsyncCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
            }

            @Override
            public void onMixFailure(ResponseErrorInfo info) {
            }
        });
        idleUntil(() -> LocalApp.server.orders().size() > before);
        List<LocalServer.Order> orders = LocalApp.server.orders();
        return orders.get(orders.size() - 1).id;
    }

    /** The phone's location fix (Beijing) that startMain gives the app. */
    public static final double LONGITUDE = 116.397, LATITUDE = 39.909;

    /**
     * The app after a login as the page does it, with the phone's location fix and the picture
     * metadata loaded by app init: MainActivity shown.
     */
    public static Activity startMain() throws IOException {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(LONGITUDE);
        fix.setLatitude(LATITUDE);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
        idleUntil(() -> CurrentUserSPFUtil.INSTANCE.getGoupsOrder().size() >= 3);
        return Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
    }

    /** Opens the activity started by this intent (as Android would), e.g. one a caller started. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * CameraActivity opened as the phone does: the window creates its preview surface. The shooting
     * tips count as read: their unread hint pulses without end, which the paused looper's idle()
     * would run forever. Needs the JpegCamera shadow.
     */
    public static CameraActivity openCamera(Intent intent) {
        CurrentUserSPFUtil.INSTANCE.saveTipsReadStatus(true);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        camera.surfaceCreated(((SurfaceView) camera.findViewById(R.id.surface_camera)).getHolder());
        return camera;
    }

    /**
     * A tap on a photo slot of a grid, then the camera it starts: each shot is the shutter, then
     * "拍下一张"/"完成"; the camera's result then goes back to the grid's activity.
     */
    public static CameraActivity shoot(AdapterView<?> grid, int position, int shots) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        Activity caller = (Activity) grid.getContext();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CameraActivity camera = openCamera(intent);
        for (int i = 0; i < shots; i++) {
            camera.findViewById(R.id.iv_action).performClick();
            camera.findViewById(R.id.tv_cancle).performClick();
        }
        shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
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
