/*
 * Update record from the server: a version string, the change lines and the download address, all
 * stored as given.
 */
package com.velrelin.remotedetetion.bean;

import java.util.ArrayList;

/**
 * 服务器上的版本信息(app_info 中的 android 对象)
 */
public class AppUpdateBean {
    /**
     * 服务器版本号，与本地versionName比较
     */
    private String version;
    /**
     * 更新内容，每行一条
     */
    private ArrayList<String> content;
    /**
     * apk下载地址
     */
    private String downloadurl;

    public AppUpdateBean() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the stored list itself, so a caller's edits change this bean. It is null until set.
     */
    public ArrayList<String> getContent() {
        return content;
    }

    public void setContent(ArrayList<String> content) {
        this.content = content;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }
}
