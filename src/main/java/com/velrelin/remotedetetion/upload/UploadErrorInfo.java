/*
 * Wraps an integer error code; handleError maps code 0 to onDataNull and returns null for every
 * code.
 */
package com.velrelin.remotedetetion.upload;

public class UploadErrorInfo {
    private String errorType;
    private int code;

    UploadErrorInfo(int code) {
        this.code = code;
    }

    private String handleError() {
        switch (code) {
            case 0:
                onDataNull();
                break;
        }
        return null;
    }

    public void onDataNull() {
    }

    public void onUptokenNull() {
    }


    public static class ErrorInfoFactory {
    }
}
