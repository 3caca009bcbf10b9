/*
 * Singleton around one shared Qiniu UploadManager that uploads image data. For byte uploads, the
 * arguments are checked, then put is called. On success the key is parsed from the response body
 * and stored on the image row through ImageDao. Every failure ends in an UpLoadException that
 * carries the Qiniu response, or null, plus a flag for bad arguments, so that UploadRunnable can
 * choose to retry, requeue or pause. The file variant only prints the result and rethrows Qiniu
 * errors.
 */
package com.velrelin.remotedetetion.upload;

import com.qiniu.common.QiniuException;
import com.qiniu.http.Response;
import com.qiniu.storage.UploadManager;
import com.velrelin.remotedetetion.db.ImageDao;
import com.velrelin.remotedetetion.parse.BaseParser;
import com.velrelin.remotedetetion.util.LogUtil;
import com.velrelin.remotedetetion.util.StringUtil;

import java.io.File;
import java.io.IOException;

/**
 * 用于调用七牛上传用的，
 */

public enum QiNiuUploadUtil {
    INSTANCE;

    private static final int RETRY_TIME = 3;
    private static UploadManager uploadManager;
    private int retry = 0;

    static {
        // The static initializer builds a single UploadManager that all upload calls share.
        uploadManager = new UploadManager();
    }

    //    定义上传图片,
    public static void upload(File file, String key, String upToken) throws IOException {
        // Errors are printed, then thrown to the caller.
        try {
            // The key argument is passed to put as null.
            Response res = uploadManager.put(file, null, upToken);
            if (res.isOK()) {
            }
            System.out.println(res.bodyString());
        } catch (QiniuException e) {
            Response r = e.response;
            if (r == null) {
                // A QiniuException with no response is rethrown unchanged; one with a response is
                // printed first and then rethrown at the end.
                throw e;
            }
            System.out.println(r.toString());
            try {
                System.out.println(r.bodyString());
            } catch (QiniuException e1) {
                //ignore
            }
            throw e;
        }
    }

    /**
     * 上传数组到七牛。
     * 或者抛出自定义异常，
     *
     * @param bytes
     * @param key
     * @param upToken
     */
    public static void upload(int iamgeId, byte[] bytes, String key, String upToken) throws UpLoadException {
        // Bad arguments are rejected before any network call, with isParams set to true.
        checkArgs(bytes, key, upToken);
        try {
            // Passes null as the key, so the stored name is taken from the response body in
            // onSucess.
            Response res = uploadManager.put(bytes, null, upToken);
            LogUtil.logger("upload", "已经开始上传");
            if (res.isOK()) {
                onSucess(res, iamgeId);
            } else {
                onFailure(res);
            }
        } catch (QiniuException e) {
            LogUtil.logger("upload", "上传失败");
            Response r = e.response;
            if (r == null) {
                // With no response, getErrorType later returns 1, so UploadRunnable requeues the
                // image instead of retrying in place.
                throw new UpLoadException(null, false);
            }
            // onFailure always throws, so a failed put always reaches the caller as an
            // UpLoadException.
            onFailure(r);
        }
    }


    /**
     * 解析上传结果并将key保存到数据库。
     *
     * @param res
     * @param iamgeId
     * @throws UpLoadException
     */
    public static void onSucess(Response res, int iamgeId) throws UpLoadException {
        try {
            String key = BaseParser.parseQnSuccess(res.bodyString());
            // A failed database write is only logged, not thrown, so the caller still treats the
            // upload as succeeded and posts progress.
            boolean suc = saveResultToDB(iamgeId, key);
            if (suc) {
                LogUtil.logger("upload", "保存成功");
            } else {
                LogUtil.logger("upload", "保存失败");
            }
            LogUtil.logger("upload", "上传成功key" + key);
        } catch (QiniuException e) {
            //解析有异常，判定为上传失败，
            onFailure(res);
            // A body that cannot be parsed counts as a failed upload; onFailure throws, so
            // printStackTrace is never reached.
            e.printStackTrace();
        }
    }

    public static void onFailure(Response res) throws UpLoadException {
        LogUtil.logger("upload", "上传失败" + res.error + "code" + res.statusCode);
        // isParams is false here, so the retry decision rests on the response's needRetry in
        // getErrorType.
        throw new UpLoadException(res, false);
    }

    public static void checkArgs(byte[] bytes, String key, String upToken) throws UpLoadException {
        // For example, an empty array or a token that StringUtil.isLegal rejects gives isParams
        // true, and UploadRunnable then pauses the order. The key is not checked.
        if (bytes == null || bytes.length <= 0 || !StringUtil.isLegal(upToken)) {
            throw new UpLoadException(null, true);
        }
    }

    private static boolean saveResultToDB(int id, String result) {
        // The save counts as successful when at least one row was updated.
        int affectRows = ImageDao.INSTANCE.updateQiNiuUrl(id, result);
        boolean isSuccess = false;
        if (affectRows > 0) {
            LogUtil.logger("upload", "");
            isSuccess = true;

        }
        return isSuccess;
    }

}
