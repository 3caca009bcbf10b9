/*
 * One photo part from an order detail: group, key, display name, the keys of all its images, and a
 * full image address filled in on the client. ReturnHistoryGridAdapter reads display for the
 * caption and imageUrl for both the thumbnail and the detail page.
 */
package com.velrelin.remotedetetion.bean;

import java.util.List;

/**
 * 订单详情中的一个拍照部位(pictures)
 */
public class PicturesBean {
    /**
     * 所属分组
     */
    private String group;
    private String key;
    /**
     * 部位名称
     */
    private String display;
    /**
     * 该部位所有图片的key
     */
    private List<String> value;
    /**
     * 图片完整地址，只在客户端拼接
     */
    private String imageUrl;

    public PicturesBean() {
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * Returns the stored list itself; null until set.
     */
    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
