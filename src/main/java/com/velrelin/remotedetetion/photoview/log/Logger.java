/*
 * Mirrors the verbose, debug, info, warn and error levels, each with and without a Throwable.
 * Every method returns an int, in the same shape as android.util.Log, so an implementation can
 * delegate to it directly.
 */
package com.velrelin.remotedetetion.photoview.log;

/**
 * Interface that defines the methods available for our logging.
 */
public interface Logger {

    public int v(String tag, String msg);

    public int v(String tag, String msg, Throwable tr);

    public int d(String tag, String msg);

    public int d(String tag, String msg, Throwable tr);

    public int i(String tag, String msg);

    public int i(String tag, String msg, Throwable tr);

    public int w(String tag, String msg);

    public int w(String tag, String msg, Throwable tr);

    public int e(String tag, String msg);

    public int e(String tag, String msg, Throwable tr);

}
