/*
 * Builds the app's server endpoints and hands them to OkHttpUtils: startup configuration, picture
 * metadata sync, token login and refresh, and order, account and announcement requests. Most URLs
 * are formed from the base URL stored in CurrentUserSPFUtil when the method is called. appInit
 * starts a chain: it saves the picture domain, checks the app version, and refreshes the local
 * metadata table when its version differs. The token methods post the stored username and password
 * and save the returned token. One of them resends a rejected async request, and updataAppToken
 * schedules asyncLogin to run shortly before the token expires.
 */
package com.velrelin.remotedetetion.net;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velrelin.remotedetetion.bean.AppTokenBean;
import com.velrelin.remotedetetion.bean.EventBusBean;
import com.velrelin.remotedetetion.bean.PictureMetadata;
import com.velrelin.remotedetetion.bean.StartupDataBean;
import com.velrelin.remotedetetion.db.PictureMetadataDao;
import com.velrelin.remotedetetion.parse.BaseParser;
import com.velrelin.remotedetetion.parse.ParseJson;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.Global;
import com.velrelin.remotedetetion.util.LoctionHelper;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.MaskDownLoadUtil;
import com.velrelin.remotedetetion.util.TimerUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class RequestData {

    private static final String TAG = "RequestData";
    /**
     * Computed once when the class loads, so a base URL changed later is not reflected in the
     * token endpoint.
     */
    public static String TOKEN_APP_URL = CurrentUserSPFUtil.INSTANCE.getAppTokenBaseUrl() + "/token/gen";
    /**
     * Created eagerly, so the null check in getInstance only matters if something assigns null to
     * this public field.
     */
    public static RequestData instance = new RequestData();

    public String getRunUrl() {
        return "http://api.example/openapi/v1/metadata/picture";
    }

    public static RequestData getInstance() {
        if (instance == null) {
            instance = new RequestData();
        }
        return instance;
    }


    /**
     * 获取已提交的工单列表
     *
     * @param start
     * @param limit
     * @param queryStr
     * @param callback
     */
    public static void getSubmittedOrders(int start, int limit, String queryStr, OkHttpUtils.AsyncCallback callback) {
        // For start 1 and limit 20 with no query, this yields baseUrl +
        // "/openapi/v1/order?type=1&start=1&limit=20"; a query is URI-encoded and appended as the
        // mixed parameter.
        String url;
        if (queryStr == null) {
            url = CurrentUserSPFUtil.INSTANCE.getBaseUrl() + "/openapi/v1/order?type=1" + "&start=" + start + "&limit=" + limit;
        } else {
            url = CurrentUserSPFUtil.INSTANCE.getBaseUrl() + "/openapi/v1/order?type=1" + "&start=" + start + "&limit=" + limit + "&mixed=" + Uri.encode(queryStr);
        }
        OkHttpUtils.INSTANCE.doAsyncGet(url, callback);
    }

    /**
     * 请求服务器检查版本更新
     *
     * @param versionUrl
     */
    public static void checkUpdate(String versionUrl) {
        // A plain Callback is passed, so a 401 or 403 is not refreshed and resent; only a 200
        // response is read, and failures are ignored.
        OkHttpUtils.INSTANCE.doAsyncGet(versionUrl, new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String raw = response.body().string();
                    if (raw != null) {
                        LogUtil.logger("update", "版本更新结果" + raw);
                        // Only the "android" field of the returned JSON is kept, saved as the
                        // server's target app version for later comparison.
                        String serverVersion = JSONObject.parseObject(raw).getString("android");
                        LogUtil.logger("update", "版本更新结果" + serverVersion);
                        //保存服务器更新的目标版本号
                        CurrentUserSPFUtil.INSTANCE.saveServerAppVersion(serverVersion);
                    }
                } else {
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * app初始化,获取版本号,元数据更新版本号、图片服务器域名
     */
    public static void appInit() {
        String url = CurrentUserSPFUtil.INSTANCE.getBaseUrl() + "/openapi/init";
        // Sent without a token header so it works before login; the envelope's data is parsed as a
        // StartupDataBean.
        OkHttpUtils.INSTANCE.doAsyncGetNoHeader(url, new OkHttpUtils.AsyncCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                LogUtil.logger("init", "原始数据：" + data);
                StartupDataBean initBean = JSONObject.parseObject(data, StartupDataBean.class);
                if (initBean != null) {
                    //保存图片服务器Url
                    CurrentUserSPFUtil.INSTANCE.savePictureUrl(initBean.getPicture_domain());
                    //检查apk更新版本号
                    RequestData.checkUpdate(initBean.getApp_info());

                    String metadata_version = initBean.getMetadata_version();
                    //更新图片元数据
                    RequestData.updatePictureMetadata(metadata_version);


                }

            }

            @Override
            public void onMixFailure(ResponseErrorInfo responseErrorInfo) {

            }
        });
    }

    /**
     * 更新元数据，重新分组、检查是否需要下载新水印图
     *
     * @param service_metadata_version
     */
    private static void updatePictureMetadata(final String service_metadata_version) {

        final String localVersion = CurrentUserSPFUtil.INSTANCE.getLocalMetadataVersion();
        LogUtil.i("updatePictureMetadata ", " updatePictureMetadata localVersion "+localVersion+" service_metadata_version "+service_metadata_version);
        // A refresh happens when the local version is null, empty, or differs from the server's.
        // For example, local "3" against server "4" triggers a download, while "4" against "4"
        // skips the request.
        if (localVersion == null || localVersion.length() <= 0 || !localVersion.equals(service_metadata_version)) {
            //本地版本号为空或者与服务器版本号不一致则更新元数据
            String url = CurrentUserSPFUtil.INSTANCE.getBaseUrl() + "/openapi/metadata";
            LogUtil.i("updatePictureMetadata ", "updatePictureMetadata"+url+ " url");
            OkHttpUtils.INSTANCE.doAsyncGetNoHeader(url, new OkHttpUtils.AsyncCallback() {
                @Override
                public void onSuccess(int code, String msg, String data) {
                    // Parsing, database writes and the mask download all run on OkHttp's callback
                    // thread.
                    List<PictureMetadata> list = ParseJson.getInstance().getPictureMetadataList(data);
                    LogUtil.i("updatePictureMetadata ", "updatePictureMetadata"+list+ " list");
                    if (list != null && list.size() > 0) {
                        //覆盖带存储的元数据信息
                        PictureMetadataDao.INSTANCE.deleteAllMetadata();
                        PictureMetadataDao.INSTANCE.insertNewMetadata(list);
                        //保存图片元数据版本号
                        CurrentUserSPFUtil.INSTANCE.saveLocalMetadataVersion(service_metadata_version);
                    }
                    //保存分组信息显示
                    List<String> groups = ParseJson.getInstance().getPictureGroupsList(data);
                    CurrentUserSPFUtil.INSTANCE.saveGoupsOrder(groups);
                    //下载图片
                    MaskDownLoadUtil.INSTANCE.loadAllMask(list);

                }

                @Override
                public void onMixFailure(ResponseErrorInfo responseErrorInfo) {
                    LogUtil.i("updatePictureMetadata ", "updatePictureMetadata"+responseErrorInfo.getError()+ " errorInfo");
                }
            });
        }

    }


    // ==========================================================登录=================================================================================//

    /**
     * 同步获取token
     *
     * @throws IOException
     */
    public static void syncGetAppToken() throws IOException {
        // Uses the same credential fields as the async login methods: a fixed system value plus
        // the current username and password from CurrentUserSPFUtil.
        final Map<String, String> params = new HashMap<>();
        params.put("system", "hpl");
        params.put("user", CurrentUserSPFUtil.INSTANCE.getCurrentUsername());
        params.put("psw", CurrentUserSPFUtil.INSTANCE.getCurrentPassword());

        // Blocks the calling thread; a null response from a thrown IOException simply leaves the
        // old token in place.
        Response response = OkHttpUtils.INSTANCE.doSyncPost(TOKEN_APP_URL, params);
        if (response != null && response.code() == 200) {
            String raw = response.body().string();
            LogUtil.logger("token", "获取token成功kkk");
            AppTokenBean bean = BaseParser.parseAppToken(raw);
            String token = bean.getToken();
            // A token is saved only when it is non-null and errcode is 0, otherwise nothing
            // changes, and doPost then sees an unchanged token and reports failure.
            if (token != null && bean.getErrcode() == 0) {
                CurrentUserSPFUtil.INSTANCE.saveAppToken(token);
            }
        } else if (response != null) {
            response.close();
        }
    }

    /**
     * 异步获取token
     * 这是一个异步登录方法
     * 在app token过期的时候以异步的形式调用该函数，成功后重发原请求
     *
     * @param url
     * @param map
     * @param callback
     */
    public static void asyncGetAppToken(final String url, final Map<String, String> map, final String method, final Callback callback) {
        LogUtil.logger("token", "asyncGetToken重新获取");
        final Map<String, String> params = new HashMap<>();
        params.put("system", "hpl");
        params.put("user", CurrentUserSPFUtil.INSTANCE.getCurrentUsername());
        params.put("psw", CurrentUserSPFUtil.INSTANCE.getCurrentPassword());

        // The login POST goes without a token header, since the token is what is being fetched.
        OkHttpUtils.INSTANCE.doAsyncPostNoHeader(TOKEN_APP_URL, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //登录不成功通知给上层。
                EventBus.getDefault().post(new EventBusBean(Global.EVENT_ID_LOGIN_FAIL_10, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is parsed without checking the HTTP status, so any reply body is
                // handed to BaseParser.parseAppToken.
                AppTokenBean bean = BaseParser.parseAppToken(response.body().string());
                String token = bean.getToken();
                if (token != null && bean.getErrcode() == 0) {
                    CurrentUserSPFUtil.INSTANCE.saveAppToken(token);
                    LogUtil.logger("token", "获取token成功");
                    // The resend is chosen from method and map: DELETE and PUT by method,
                    // otherwise GET when map is null and POST when it is not, because only
                    // doAsyncPost and doAsyncPut record a map. If the token is rejected, the
                    // original callback gets nothing.
                    if (url != null && "DELETE".equals(method)) {
                        OkHttpUtils.INSTANCE.doAsyncDelete(url, callback);
                    } else if (url != null && "PUT".equals(method)) {
                        OkHttpUtils.INSTANCE.doAsyncPut(url, map, callback);
                    } else if (url != null && map == null) {
                        OkHttpUtils.INSTANCE.doAsyncGet(url, callback);
                    } else if (url != null && map != null) {
                        OkHttpUtils.INSTANCE.doAsyncPost(url, map, callback);
                    }

                } else {
                    LogUtil.logger("token", "获取token失败");
                }
            }
        });
    }

    /**
     * 这是一个异步登录方法
     * 用在定时器中获取token
     */
    public static void asyncLogin() {
        final Map<String, String> params = new HashMap<>();
        params.put("system", "hpl");
        params.put("user", CurrentUserSPFUtil.INSTANCE.getCurrentUsername());
        params.put("psw", CurrentUserSPFUtil.INSTANCE.getCurrentPassword());
        // Like asyncGetAppToken but with nothing to resend; it is what the timer in updataAppToken
        // runs.
        OkHttpUtils.INSTANCE.doAsyncPostNoHeader(TOKEN_APP_URL, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //登录不成功通知给上层。
                EventBus.getDefault().post(new EventBusBean(Global.EVENT_ID_LOGIN_FAIL_10, null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                AppTokenBean bean = BaseParser.parseAppToken(response.body().string());
                String token = bean.getToken();
                if (token != null && bean.getErrcode() == 0) {
                    CurrentUserSPFUtil.INSTANCE.saveAppToken(token);
                }
            }
        });
    }

    /**
     * 定时更新app token
     * 用在用户登录或者app token到期
     *
     * @param token
     */

    public static void updataAppToken(String token) {
        // The token must be at least 52 characters: characters 32 to 41 hold the start time and 42
        // to 51 the expiry time, both in epoch seconds.
        String startTime = token.substring(0 + 32, 10 + 32);
        String deadTime = token.substring(10 + 32, 10 + 42);
        try {
            // 仅校验起始时间是否为数字
            Long.valueOf(startTime).longValue();
            long deadTimeSec = Long.valueOf(deadTime);
            long currentTimeSec = System.currentTimeMillis() / 1000;
            // The refresh is set 60 seconds before expiry. For example, an expiry 1000 s away
            // gives 940 s, scheduled as 940000 ms, while anything 60 s or less away runs
            // immediately.
            long daley = deadTimeSec - currentTimeSec;
            if (daley <= 60) {
                daley = 0L;
            } else {
                daley -= 60;
            }
            LogUtil.logger("token", "timer你在干活了吗");
            // Each call schedules another task on the shared timer without cancelling earlier
            // ones.
            Timer timer = TimerUtil.INSATNCE.getTimer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    asyncLogin();
                }
            }, daley * 1000);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }


    //========================================================单据相关===================================================//

    /**
     * 传入type=1/2从服务器获取已提交/新增单据列表
     *
     * @param callback
     */
    public static void getBackOrderList(final int type, OkHttpUtils.AsyncCallback callback) {
        // Always requests the first page with no limit parameter; type 1 or 2 selects submitted or
        // new orders.
        String url = CurrentUserSPFUtil.INSTANCE.getBaseUrl() + "/openapi/v1/order?type=" + type + "&start=1";
        OkHttpUtils.INSTANCE.doAsyncGet(url, callback);
    }

    /**
     * 根据服务器ID传入，获取单据详情
     *
     * @param orderServerID
     * @param callback
     */
    public static void getBackOrderDetail(final int orderServerID, OkHttpUtils.AsyncCallback callback) {
        String url = CurrentUserSPFUtil.INSTANCE.getBaseUrl() + "/openapi/v1/order/" + orderServerID;
        OkHttpUtils.INSTANCE.doAsyncGet(url, callback);
    }

    /**
     * @param orderServerID
     * @param qnUrlList
     * @param callback      使用put请求方式上传单据结果
     */
    public static void uploadBackSheet(int orderServerID, List<String> qnUrlList, OkHttpUtils.AsyncCallback callback) {
        String url = CurrentUserSPFUtil.INSTANCE.getBaseUrl() + "/openapi/v1/order/" + orderServerID;
        /**
         * 7牛云返回图片信息
         */

        String jsonStr = JSON.toJSONString(qnUrlList);
        LogUtil.logger("back", "转换后的Json" + jsonStr);
        Map<String, String> map = new HashMap<>();
        map.put("append", jsonStr);
        OkHttpUtils.INSTANCE.doAsyncPut(url, map, callback);
    }


    /**
     * 新增单据图片信息上传
     *
     * @param uploadJson json数据
     * @param valuation  检测估值
     * @param callback   上传结果回调
     */
    public static void uploadNewSheetMsg(HashMap<String, List<String>> uploadJson, int valuation, String remark, OkHttpUtils.AsyncCallback callback) {
        String url = CurrentUserSPFUtil.INSTANCE.getBaseUrl() + "/openapi/v1/order";
        LogUtil.i(TAG, "uploadJson  " + JSON.toJSONString(uploadJson, true));

        // The map is raw-typed because the location fields are taken from LoctionHelper as they
        // are; getRequestBody converts every value with String.valueOf, so a null remark is sent
        // as "null".
        Map map = new HashMap<>();
        // The pictures map is sent as pretty-printed JSON text in a single form field.
        map.put("pictures", JSON.toJSONString(uploadJson, true));
        map.put("valuation", valuation + "");
        map.put("longitude", LoctionHelper.longitude);
        map.put("latitude", LoctionHelper.latitude);
        map.put("remark", remark);
        OkHttpUtils.INSTANCE.doAsyncPost(url, map, callback);
    }


    /**
     * 根据服务器ID删除已提交的单据
     *
     * @param serverId
     * @param callback
     */
    public static void cancleOrder(int serverId, OkHttpUtils.AsyncCallback callback) {
        String url = CurrentUserSPFUtil.INSTANCE.getBaseUrl() + "/openapi/v1/order/" + serverId;
        // A DELETE, so if the token expires the resend keeps the DELETE method.
        OkHttpUtils.INSTANCE.doAsyncDelete(url, callback);

    }

    /**
     * 请求验证码
     *
     * @param phoneNum
     * @param callback
     */
    public static void getCode(String phoneNum, OkHttpUtils.AsyncCallback callback) {
        String url = CurrentUserSPFUtil.INSTANCE.getBaseUrl() + "/openapi/code";

        Map<String, String> map = new HashMap<>();
        map.put("mobile", phoneNum);
        // Sent through doAsyncPost, which logs only the parameter names, not the phone number.
        OkHttpUtils.INSTANCE.doAsyncPost(url, map, callback);
    }

    /**
     * 在登录界面的重设密码
     *
     * @param phoneNum
     * @param veritifyCode
     * @param newPsw
     * @param callback
     */
    public static void requstSetPassword(String phoneNum, String veritifyCode, String newPsw, OkHttpUtils.AsyncCallback callback) {
        String url = CurrentUserSPFUtil.INSTANCE.getBaseUrl() + "/openapi/resetpw";
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phoneNum);
        map.put("code", veritifyCode);
        // The new password travels as a form field alongside the verification code, and only the
        // field names reach the log.
        map.put("newpw", newPsw);
        OkHttpUtils.INSTANCE.doAsyncPost(url, map, callback);
    }

    /**
     * 获取个人中心信息
     *
     * @param callback
     */
    public static void getUserInfo(OkHttpUtils.AsyncCallback callback) {

        String url = CurrentUserSPFUtil.INSTANCE.getBaseUrl() + "/openapi/v1/self";
        OkHttpUtils.INSTANCE.doAsyncGet(url, callback);

    }

    /**
     * @param title    公告 或 培训教程
     * @param start
     * @param limit
     * @param callback
     */
    public static void getAnnouncementList(String title, int start, int limit, OkHttpUtils.AsyncCallback callback) {

        // Any title other than the two known ones leaves the path empty, giving baseUrl +
        // "?start=1&limit=10" for start 1 and limit 10.
        String path = "";
        if (title.equals("公告")) {
            path = "/openapi/v1/announce";
        } else if (title.equals("培训教程")) {
            path = "/openapi/v1/training";
        }
        String url = CurrentUserSPFUtil.INSTANCE.getBaseUrl() + path+"?start=" + start + "&limit=" + limit;
        OkHttpUtils.INSTANCE.doAsyncGet(url, callback);
    }
}
