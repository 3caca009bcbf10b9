/*
 * Checked exception for one failed upload. It carries the Qiniu response, which may be null, and
 * whether the failure came from bad arguments. getErrorType turns the response into a two-way
 * choice that UploadRunnable uses.
 */
package com.velrelin.remotedetetion.upload;

import com.qiniu.http.Response;

/**
 * 上传时候要抛出的异常，包含重试机制。以及是否是请求参数不完整的情况
 */

public class UpLoadException extends Exception {
    Response response;
    boolean isParams;


    UpLoadException(Response response, boolean isParams) {
        this.response = response;
        this.isParams = isParams;
    }

    /**
     * Returns 0 only when a response exists and its needRetry is true. A null response or a
     * non-retryable one gives 1.
     */
    public int getErrorType() {
        if (response == null) {
            return 1;
        } else {
            if (response.needRetry()) {
                return 0;
            }
        }
        return 1;
    }

    public boolean isParams() {
        return isParams;
    }

    public void setParams(boolean params) {
        isParams = params;
    }
}
