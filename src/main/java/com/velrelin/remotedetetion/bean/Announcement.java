/*
 * Plain holder for one list entry: id, title, detail address and creation date as strings, plus a
 * read flag.
 */
package com.velrelin.remotedetetion.bean;

/**
 * 公告 / 培训教程列表项
 */
public class Announcement {
    private String id;
    private String title;
    /**
     * 详情页地址
     */
    private String url;
    /**
     * Kept as the raw string received; nothing here parses its format.
     */
    private String create_date;
    /**
     * 是否已读，客户端状态(ReadSFUtil)
     */
    private boolean read;

    public Announcement() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
