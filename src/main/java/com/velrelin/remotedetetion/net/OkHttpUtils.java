/*
 * Wraps one shared OkHttp client that sends form-encoded GET, POST, PUT and DELETE requests, most
 * of them carrying the stored app token in the X-ACCESS-TOKEN header. Callers use the sync methods
 * for immediate results or the async methods with a callback. The server answers HTTP 200 with a
 * JSON envelope of code, msg and data, and both callback types route code 0 to onSuccess and
 * everything else to onMixFailure. When a token is rejected, a fresh one is fetched through
 * RequestData and the same request is sent again. For async calls, the URL and parameters recorded
 * on the AsyncCallback are what make that resend possible.
 */
package com.velrelin.remotedetetion.net;

import com.alibaba.fastjson.JSONObject;
import com.velrelin.remotedetetion.util.CurrentUserSPFUtil;
import com.velrelin.remotedetetion.util.LogUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Okhttp封装
 */

public enum OkHttpUtils {

    /**
     * The single client uses 30-second connect and read timeouts and does not retry failed
     * connections, and every request shares the same CookiesManager jar, so cookies set by one
     * call go out on later ones.
     */
    INSTANCE(new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .cookieJar(new CookiesManager())
            .build());


    private OkHttpClient okHttpClient;
    private static final String TAG = "OkHttpUtils";

    private OkHttpUtils(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    /**
     * Get请求
     * 同步
     *
     * @param url
     * @return
     * @throws IOException
     */
    public Response doGet(String url) throws IOException {
        // If no token is stored yet, it is fetched synchronously first, so the header below reads
        // the freshly saved value; this blocks the calling thread for a second round trip.
        String appToken = CurrentUserSPFUtil.INSTANCE.getAppToken();
        if (appToken == null) {
            RequestData.syncGetAppToken();
        }
        // The token is read again rather than reusing appToken, so a value saved by
        // syncGetAppToken is the one sent.
        Request request = new Request.Builder().url(url).header("X-ACCESS-TOKEN", CurrentUserSPFUtil.INSTANCE.getAppToken()).build();
        return okHttpClient.newCall(request).execute();
    }

    /**
     * Get请求
     * 异步
     *
     * @param url
     * @param callback
     */
    public void doAsyncGet(String url, Callback callback) {
        Request request = new Request.Builder().url(url).header("X-ACCESS-TOKEN", CurrentUserSPFUtil.INSTANCE.getAppToken()).build();
        // The URL is recorded so a 401 or 403 in AsyncCallback.onResponse can resend this request;
        // the map stays unset, which later makes the resend choose GET.
        if (callback != null && callback instanceof AsyncCallback) {
            ((AsyncCallback) callback).setUrl(url);
        }
        okHttpClient.newCall(request).enqueue(callback);
    }

    /***
     * Delete 请求
     * 异步
     * @param url
     * @param callback
     */
    public void doAsyncDelete(String url, Callback callback) {
        // The URL is recorded here too, and because the method is DELETE,
        // RequestData.asyncGetAppToken resends it as a delete.
        Request request = new Request.Builder().url(url).header("X-ACCESS-TOKEN", CurrentUserSPFUtil.INSTANCE.getAppToken()).delete().build();
        if (callback != null && callback instanceof AsyncCallback) {
            ((AsyncCallback) callback).setUrl(url);
        }
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Get请求
     * 异步
     *
     * @param url
     * @param callback
     */
    public void doAsyncGetNoHeader(String url, Callback callback) {

        // No token header is added, and AsyncCallback still records the URL, so a 401 or 403 here
        // is resent through doAsyncGet with the header.
        Request request = new Request.Builder().url(url).build();
        if (callback != null && callback instanceof AsyncCallback) {
            ((AsyncCallback) callback).setUrl(url);
        }

        LogUtil.i(TAG, "onResponse url = " + url);
        okHttpClient.newCall(request).enqueue(callback);
    }


    /**
     * Sends a form POST with no token header and returns null when the call throws an IOException,
     * so callers must check for null; syncGetAppToken relies on this to reach the token endpoint.
     */
    public Response doSyncPost(String url, Map<String, String> map) {
        RequestBody body = getRequestBody(map);
        Request request = new Request.Builder().url(url).post(body).build();
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Post请求
     * 同步
     *
     * @param url
     * @param map
     * @throws IOException
     */
    public void doPost(final String url, final Map<String, String> map, SyncCallback callback) throws IOException {
        RequestBody body = getRequestBody(map);
        Request request = new Request.Builder().url(url).header("X-ACCESS-TOKEN", CurrentUserSPFUtil.INSTANCE.getAppToken()).post(body).build();
        // Runs on the calling thread and lets IOException propagate to the caller, unlike
        // doSyncPost.
        Response response = okHttpClient.newCall(request).execute();
        int resCode = response.code();
        if (resCode == 200) {
            JSONObject obj = JSONObject.parseObject(response.body().string());
            int code = obj.getIntValue("code");
            String msg = obj.getString("msg");
            String data = obj.getString("data");
            // Envelope code 1 is treated as an expired token: a synchronous refresh runs first,
            // and only then is the header that was sent compared with the newly stored token.
            if (code == 1) {
                RequestData.syncGetAppToken();
                // Sent again only with a renewed token; an unchanged one is reported as a failure.
                if (String.valueOf(request.header("X-ACCESS-TOKEN")).equals(CurrentUserSPFUtil.INSTANCE.getAppToken())) {
                    callback.onMixFailure(new ResponseErrorInfo(code, resCode, msg, null, null));
                } else {
                    // The recursive call rebuilds the request with the new token; each round needs
                    // a token change to continue, so repeated rejections end once the refresh
                    // returns the same value.
                    INSTANCE.doPost(url, map, callback);
                }

            } else if (code == 0) {
                callback.onSuccess(code, msg, data);
            } else {
                ResponseErrorInfo info = new ResponseErrorInfo(code, resCode, msg, null, null);
                callback.onMixFailure(info);
            }

        } else {
            // Non-200 bodies are never read, so the response is closed here, and the failure is
            // reported with code -1 and the HTTP status.
            response.close();
            ResponseErrorInfo info = new ResponseErrorInfo(-1, resCode, null, null, null);
            callback.onMixFailure(info);
        }

    }

    /**
     * Post请求
     * 异步
     *
     * @param url
     * @param map
     * @param callback
     */
    public void doAsyncPost(String url, Map<String, String> map, Callback callback) {
        // Only the parameter names are logged, for example [mobile, code, newpw], never their
        // values.
        if (map != null) {
            // 只记录参数名，参数值可能包含密码或验证码
            LogUtil.i(TAG, "onResponse url = " + url + " map= " + map.keySet());
        }

        RequestBody body = getRequestBody(map);
        Request request = new Request.Builder().url(url).header("X-ACCESS-TOKEN", CurrentUserSPFUtil.INSTANCE.getAppToken()).post(body).build();
        // Both the map and the URL are stored so a token refresh can resend this as a POST with
        // the same fields.
        if (callback != null && callback instanceof AsyncCallback) {
            ((AsyncCallback) callback).setMap(map);
            ((AsyncCallback) callback).setUrl(url);
        }

        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Put请求
     * 异步
     *
     * @param url
     * @param map
     * @param callback
     */
    public void doAsyncPut(String url, Map<String, String> map, Callback callback) {
        if (map != null) {
            LogUtil.i(TAG, "onResponse url = " + url + " map= " + map.toString());
        }
        // The map is stored in AsyncCallback, so a 401 or 403 is resent with the same fields, and
        // the PUT method string steers RequestData toward doAsyncPut.
        RequestBody body = getRequestBody(map);
        Request request = new Request.Builder().url(url).header("X-ACCESS-TOKEN", CurrentUserSPFUtil.INSTANCE.getAppToken()).put(body).build();
        if (callback != null && callback instanceof AsyncCallback) {
            ((AsyncCallback) callback).setMap(map);
            ((AsyncCallback) callback).setUrl(url);
        }
        okHttpClient.newCall(request).enqueue(callback);

    }

    /**
     * Post请求
     * 异步
     *
     * @param url
     * @param map
     * @param callback
     */
    public void doAsyncPostNoHeader(String url, Map<String, String> map, Callback callback) {
        // Used only for the token endpoint; no URL or map is recorded, so a plain Callback gets
        // the raw response.
        RequestBody body = getRequestBody(map);
        Request request = new Request.Builder().url(url).post(body).build();
        okHttpClient.newCall(request).enqueue(callback);
    }


    /**
     * 获取请求体
     *
     * @param map
     * @return
     */
    public static RequestBody getRequestBody(Map<String, String> map) {
        // A null map yields an empty form body, and String.valueOf turns a null value into the
        // text "null", so {remark=null} is sent as remark=null.
        FormBody.Builder builder = new FormBody.Builder();
        if (map != null) {
            for (Object key : map.keySet()) {
                builder.add(String.valueOf(key), String.valueOf(map.get(key)));
            }
        }
        return builder.build();
    }

    /**
     * Callback
     */

    public static abstract class AsyncCallback implements Callback {

        /**
         * map and url hold the request that produced this callback, which lets onResponse pass it
         * back to RequestData for a resend after a token refresh.
         */
        private Map<String, String> map;
        private String url;

        public AsyncCallback() {
        }

        public Map<String, String> getMap() {
            return map;
        }

        public void setMap(Map<String, String> map) {
            this.map = map;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            LogUtil.i(TAG, "onResponse url = onFailure");
            ResponseErrorInfo info = new ResponseErrorInfo(-1, -1, null, e, null);
            onMixFailure(info);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            int resCode = response.code();

            // The defaults of -1 and null are what the parse-error log and failure info show if
            // parsing throws before these are assigned.
            int code = -1;
            String msg = null;
            String data = null;
            if (resCode == 200) {
                try {
                    // Reading body().string() consumes and closes the body; a non-JSON reply, or
                    // JSON with no "code", throws or leaves code 0, and a thrown parse error
                    // becomes a local parse failure.
                    JSONObject obj = JSONObject.parseObject(response.body().string());
                    code = obj.getIntValue("code");
                    msg = obj.getString("msg");
                    data = obj.getString("data");

                } catch (Exception e) {
                    LogUtil.i(TAG, "onResponse url = " + url + " code= " + code + " data = " + data + "数据解析异常");
                    ResponseErrorInfo info = new ResponseErrorInfo(code, resCode, "本地数据解析异常", e, call);
                    onMixFailure(info);
                    return;
                }
                LogUtil.i(TAG, "onResponse url = " + url + " code= " + code + " data = " + data + "msg = " + msg);
                // Only envelope code 0 counts as success; any other value, including the 1 that
                // doPost treats as an expired token, goes to onMixFailure with the call attached.
                if (code == 0) {
                    onSuccess(code, msg, data);
                } else {
                    ResponseErrorInfo info = new ResponseErrorInfo(code, resCode, msg, null, call);
                    onMixFailure(info);
                }
            } else if (resCode == 401 || resCode == 403) {
                // The body of a 401 or 403 is closed unread before the token is refreshed. This
                // same callback is handed on, so the caller's onSuccess or onMixFailure fires once
                // the request is sent again.
                response.close();
                LogUtil.i(TAG, "onResponse url = " + url + " code= " + code + " data = " + data);
                // The resend method is taken from the original request, which is how
                // asyncGetAppToken tells DELETE and PUT apart from GET and POST.
                RequestData.asyncGetAppToken(url, map, call.request().method(), this);
            } else {
                response.close();
                ResponseErrorInfo info = new ResponseErrorInfo(-1, resCode, null, null, call);
                onMixFailure(info);
            }
        }

        /**
         * Called on OkHttp's callback thread, not the main thread, with the raw data string still
         * unparsed.
         */
        public abstract void onSuccess(int code, String msg, String data);

        public abstract void onMixFailure(ResponseErrorInfo responseErrorInfo);
    }

    /**
     * Used by doPost, which calls these methods on the thread that ran the synchronous request.
     */
    public interface SyncCallback {

        void onSuccess(int code, String msg, String data);

        void onMixFailure(ResponseErrorInfo responseErrorInfo);
    }
}
