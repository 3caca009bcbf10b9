/*
 * Upload task for one image id, run on the shared pool. run first checks that the image's order
 * may upload and that the image has no stored Qiniu url. It then loads the bytes from the
 * database, fetches an upload token from the server and calls QiNiuUploadUtil. On success it posts
 * progress through EventBus. On failure, handleException retries in place, pauses the order and
 * posts a failure, or queues a fresh task. Retry counters belong to each instance, so a requeued
 * task starts again from zero.
 */
package com.velrelin.remotedetetion.upload;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.velrelin.remotedetetion.bean.EventBusBean;
import com.velrelin.remotedetetion.db.ImageDao;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.net.OkHttpUtils;
import com.velrelin.remotedetetion.net.RequestData;
import com.velrelin.remotedetetion.util.Global;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.URLUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 上传图片的类。
 * 通过部分系统只管理数据库，然后再通过
 * 数据库获取相应的图片以及uptoken进行上传。
 */
public class UploadRunnable implements Runnable {
    private final String TAG = "UploadRunnable";

    //重试上限
    private static final int RETRY_TIME = 3;
    /**
     * Image row id that keys every ImageDao lookup in this task.
     */
    int imgID;

    //记录上传时候的重试几次，超过二次我就不管你了
    int retry = 0;
    //记录获取uptoekn时候的重试次数，超过2次我也不管了
    int retryUptoken = 0;

    public int getImgID() {
        return imgID;
    }

    public UploadRunnable(int imgID) {
        this.imgID = imgID;
    }

    @Override
    public void run() {
        LogUtil.logger("token", "开启");
        boolean canUpload = checkUploadStatus();
        LogUtil.i("UploadRunnable", "uploadimg canUpload = " + canUpload);
        // When the check fails, the task ends with no event, so a task for an uploaded image or a
        // non-uploadable order is just dropped.
        if (canUpload) {
            startUpload();
        }
    }

    /**
     * 检测一下上传状态，如果上传要求不满足的话就返回false
     *
     * @return
     */
    public boolean checkUploadStatus() {
        boolean isCanUpload;
        int orderId = ImageDao.INSTANCE.queryOrderIdByImageId(imgID);
        LogUtil.logger("upload", "orderIdimgID= " + orderId + " " + imgID);
        isCanUpload = OrderDao.INSTANCE.isCanUpload(orderId);
        if (isCanUpload) {
            String qnUrl = ImageDao.INSTANCE.queryQiNiuUrlByImageId(imgID);
            // The literal text "null" is treated the same as a missing url.
            if (qnUrl == null || qnUrl.equals("null")) {
                //可以上传
                isCanUpload = true;
            } else {
                isCanUpload = false;
            }
        }
        return isCanUpload;
    }

    /**
     * 从数据库里面查到bith。
     * 查到之后就直接传值了。
     *
     * @param id
     * @return
     */
    private byte[] loadImgDataFormDB(int id) {
        return ImageDao.INSTANCE.queryimageDataById(id);
    }

    private void startUpload() {
        //加载图片
        byte[] bytes = loadImgDataFormDB(imgID);
        LogUtil.i(TAG, "uploadimg bytes = " + bytes);
        //获取uptoken

        String uptoken = getTokenFromServer(URLUtil.getImgUptokenUrl());
        //上传
        try {
            QiNiuUploadUtil.upload(imgID, bytes, "iamges", uptoken);
            // Reached only when upload returned without throwing, that is, after the key was
            // parsed.
            updateProgress();
        } catch (UpLoadException e) {
            LogUtil.logger("upload", "抓到了你的异常");
            handleException(e);
        }
    }


    private void handleException(UpLoadException e) {
        // Missing bytes or token are not retried; the order is paused if its status allows
        // messages.
        if (e.isParams()) {
            stopAndSendMessage();
        } else {
            int eType = e.getErrorType();
            if (eType == 0) {
                // With RETRY_TIME 3, retry goes 0 to 1 to 2, giving two in-place restarts: three
                // attempts in all. On the third failure, 2 < 2 is false, so the counter resets,
                // and the task then either pauses the order or requeues.
                if (retry < RETRY_TIME - 1) {
                    retry++;
                    // Recurses on the same pool thread, reloading the bytes and fetching a new
                    // token each time.
                    startUpload();
                } else {
                    retry = 0;
                    if (canSendMessage()) {
                        stopAndSendMessage();
                    } else {
                        reAddToQueue();
                    }
                }
            } else if (eType == 1) {
                // Non-retryable errors, or errors with no response, queue a brand-new task with
                // zeroed counters, so this repeats for as long as attempts keep failing this way.
                reAddToQueue();

            }
        }

    }

    private void stopAndSendMessage() {
        //询问当前订单状态，
        if (canSendMessage()) {
            LogUtil.logger("upload", "upload失败消息已经发送+stopAndSendMessage自动发送");
            // Writes upload status 2 for this image's order, and then posts the failure event.
            UploadThreadPoolExecutor.INSTANCE.pauseOrderByImageId(imgID);
            updateStatus();
        }
    }

    private void reAddToQueue() {
        UploadThreadPoolExecutor.INSTANCE.addRunnableToQueue(imgID);
    }

    /**
     * 向url查询uptoken，
     * 密钥错误时重新获取密钥后再请求，最多重试两次。
     * 失败时返回null。
     *
     * @param url
     */
    public String getTokenFromServer(String url) {
        Response response;
        String result = null;
        String uptoken;
        try {
            response = OkHttpUtils.INSTANCE.doGet(url);
            if (response == null) {
                // With no response, null is returned directly, skipping the failure log at the
                // end.
                return result;
            }
            int responseCode = response.code();
            LogUtil.logger("token", "返回uptoken code " + responseCode);
            // Only 200, 401 and 403 bodies are parsed; any other status is closed and returns null.
            switch (responseCode) {
                case 200:
                case 401:
                case 403:
                    // Bodies of 401 and 403 replies are parsed as JSON too; the code field inside
                    // the body, not the HTTP status, picks the outcome.
                    String data = response.body().string();
                    System.out.println(data);
                    LogUtil.logger("token", "qing求粉uptpken" + data);

                    JSONObject jsonObject = JSONObject.parseObject(data);
                    int code = jsonObject.getIntValue("code");
                    String msg = jsonObject.getString("msg");
                    String token = jsonObject.getString("data");

                    switch (code) {
                        case 0:
                            LogUtil.logger("token", "图片upToken晕死:" + token);
                            return token;
                        case 1:
                            //密钥错误
                            //在进行一次请求，
                            if (retryUptoken < RETRY_TIME - 1) {
                                // Refreshes the app token synchronously before asking again. With
                                // RETRY_TIME 3, the first two code-1 replies each cause a refresh
                                // and a retry, and the third returns null.
                                RequestData.syncGetAppToken();
                                retryUptoken++;
                                return getTokenFromServer(url);
                            } else {
                                retryUptoken = 0;
                                return result;
                            }

                    }
                    // JSON codes other than 0 and 1 fall through to the failure log and return
                    // null.
                    break;
                default:
                    response.close();
            }
        } catch (IOException e) {
            LogUtil.logger("token", "返回ideaCOde异常已擦黑给你");
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
            LogUtil.logger("token", "tm异常");
        }
        LogUtil.logger("token", "图片upToken:失败");
        return result;
    }

    private void updateProgress() {
        if (canSendMessage()) {

            int orderId = ImageDao.INSTANCE.queryOrderIdByImageId(imgID);
            if (orderId > 0) {
                List<String> urls = ImageDao.INSTANCE.queryQnUrlByOrderId(orderId);
                if (urls != null) {
                    int allitem = ImageDao.INSTANCE.selectCountByOrderId(orderId);
                    int hasuploaded = urls.size();
                    // Integer percent of images with a stored url. For example, 7 of 9 gives 700 /
                    // 9 = 77.
                    int Progress = hasuploaded * 100 / allitem;
                    Bundle bundle = new Bundle();
                    bundle.putInt("update_progress_orderid_key", orderId);
                    bundle.putInt("upload_status_key", Global.WHAT_UPDATE_PROGRESS);
                    bundle.putInt("progress_key", Progress);
                    LogUtil.logger("upload", "updateProgress要发消息了");
                    // Type 1 events carry the order id, a status of WHAT_UPDATE_PROGRESS and the
                    // progress; subscribers read these bundle keys.
                    EventBus.getDefault().post(new EventBusBean(1, bundle));
                }
            }
        }
    }

    /**
     * Returns -1 when orderId is not positive or the url list is null, and 0 without posting when
     * the order has no images. Otherwise it posts progress and returns the percent; for example, 3
     * of 4 gives 75.
     */
    public static int checkOrderProgress(int orderId) {
        if (orderId > 0) {
            List<String> urls = ImageDao.INSTANCE.queryQnUrlByOrderId(orderId);
            if (urls != null) {
                int allitem = ImageDao.INSTANCE.selectCountByOrderId(orderId);
                if (allitem <= 0) {
                    return 0;
                }
                int hasuploaded = urls.size();
                int Progress = hasuploaded * 100 / allitem;

                Bundle bundle = new Bundle();
                bundle.putInt("update_progress_orderid_key", orderId);
                bundle.putInt("upload_status_key", Global.WHAT_UPDATE_PROGRESS);
                bundle.putInt("progress_key", Progress);
                LogUtil.logger("upload", "checkOrderProgress 要发消息了");
                EventBus.getDefault().post(new EventBusBean(1, bundle));
                return Progress;
            }
        }
        return -1;
    }

    /**
     * Failure event: same bundle keys as progress, but with status WHAT_UPLOAD_FAILED and no
     * progress value.
     */
    private void updateStatus() {
        int orderId = ImageDao.INSTANCE.queryOrderIdByImageId(imgID);
        Bundle bundle = new Bundle();
        bundle.putInt("update_progress_orderid_key", orderId);
        bundle.putInt("upload_status_key", Global.WHAT_UPLOAD_FAILED);
        LogUtil.logger("upload", "updateStatus 要发消息了");
        EventBus.getDefault().post(new EventBusBean(1, bundle));

    }

    private boolean canSendMessage() {
        int orderId = ImageDao.INSTANCE.queryOrderIdByImageId(imgID);
        int status = OrderDao.INSTANCE.checkOrderStatus(orderId);
        // Only an order that is uploading or upload-failed accepts progress or failure events.
        if (status == Global.ORDER_STATUS_UPLADING || status == Global.ORDER_STATUS_UPLAD_FAIL) {
            return true;
        }
        return false;
    }
}
