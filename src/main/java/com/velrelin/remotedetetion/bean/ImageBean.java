/*
 * Mutable record for one photo slot of an order. It links the local and server order ids with the
 * part's key, name and group, the storage addresses, and the image and thumbnail bytes. The byte
 * arrays are stored and returned as the same array objects, so a caller that modifies one changes
 * the bean.
 */
package com.velrelin.remotedetetion.bean;

/**
 * 图片表(image)的一行：订单的一张照片及其缩略图
 */
public class ImageBean {
    /**
     * 主键id，0表示没有对应记录
     */
    private int imageId;
    /**
     * 本地订单id
     */
    private int orderId;
    /**
     * 服务器订单id
     */
    private int serverOrderId;
    /**
     * 拍照部位的key
     */
    private String key;
    /**
     * 部位名称
     */
    private String part;
    /**
     * 所属分组
     */
    private String groupName;
    private String localUrl;
    /**
     * 七牛上的地址
     */
    private String qnUrl;
    private String other;
    /**
     * 大图数据
     */
    private byte[] imageData;
    /**
     * 缩略图数据，null表示没有照片
     */
    private byte[] thumbData;
    /**
     * 是否必拍
     */
    private boolean must;
    /**
     * 可拍张数，"1"表示只能一张(覆盖旧图)，不存库
     */
    private String most;

    public ImageBean() {
    }

    public int getImageId() {
        return imageId;
    }

    /**
     * A new bean starts at 0, so it refers to no stored row until an id is set.
     */
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    /**
     * Also defaults to 0 until set.
     */
    public int getServerOrderId() {
        return serverOrderId;
    }

    public void setServerOrderId(int serverOrderId) {
        this.serverOrderId = serverOrderId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getQnUrl() {
        return qnUrl;
    }

    public void setQnUrl(String qnUrl) {
        this.qnUrl = qnUrl;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }

    public byte[] getThumbData() {
        return thumbData;
    }

    public void setThumbData(byte[] thumbData) {
        this.thumbData = thumbData;
    }

    /**
     * Reads false until setMust(true), so a bean built without it is not required.
     */
    public boolean isMust() {
        return must;
    }

    public void setMust(boolean must) {
        this.must = must;
    }

    /**
     * This is a String, so compare it with "1".equals(most) rather than ==.
     */
    public String getMost() {
        return most;
    }

    public void setMost(String most) {
        this.most = most;
    }
}
