/*
 * Host glue for runs and tests under Robolectric (not part of the app): the real BaseApplication,
 * pointed at a LocalServer (the stand-in for the vendor's server and picture cloud) through the
 * settings the app already has, before BaseApplication.onCreate starts the app's own init.
 * Robolectric keeps one class loader for many tests, so it also drops the process-wide state that
 * a previous test's Application left in the app's singletons, and stops its upload threads.
 */
package localserver;

import com.qiniu.common.Config;
import com.qiniu.common.Zone;
import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.db.DBOpenHelper;
import com.velrelin.remotedetetion.net.RequestData;
import com.velrelin.remotedetetion.upload.UploadThreadPoolExecutor;
import com.velrelin.remotedetetion.util.Constants;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;

public class LocalApp extends BaseApplication {

    public static final String USER = "inspector";
    public static final String PASSWORD = "inspector123";
    public static final String MOBILE = "13800000000";

    /** The server of the current Application; a new one for each test. */
    public static LocalServer server;

    @Override
    public void onCreate() {
        mApplication = this;
        UploadThreadPoolExecutor.INSTANCE.shutdownAndSave();
        try {
            if (server != null) {
                server.stop();
            }
            server = LocalServer.start(0, USER, PASSWORD, MOBILE);
            setStatic(EventBus.class, "defaultInstance", null);
            setStatic(DBOpenHelper.class, "dbUtil", null);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Constants.modelDataList = null;
        CurrentUserSPFUtil.INSTANCE.whenLogout();
        CurrentUserSPFUtil.INSTANCE.saveBaseUrl(server.url());
        CurrentUserSPFUtil.INSTANCE.saveAppTokenBaseUrl(server.url());
        CurrentUserSPFUtil.INSTANCE.savePictureUrl(server.url());
        RequestData.TOKEN_APP_URL = server.url() + "/token/gen";
        Config.zone = new Zone(server.url(), server.url());
        super.onCreate();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
