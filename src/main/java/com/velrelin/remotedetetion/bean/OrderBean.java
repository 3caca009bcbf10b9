/*
 * Serializable order record used both for local drafts and for orders the server returned. It
 * carries status, price, upload permission, return details, dates, a list section title and upload
 * progress. Everything can be written and restored as one serialized object.
 */
package com.velrelin.remotedetetion.bean;

import java.io.Serializable;

/**
 * 订单信息(workOrder表)，也用于退回订单
 * 状态stauts：1草稿 2已退回 3上传中 4上传失败 5已上传
 */
public class OrderBean implements Serializable {

    /**
     * Held at 1 so that objects serialized earlier still deserialize after fields change; changing
     * this value makes them unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 本地订单id
     */
    private int orderId;
    /**
     * 服务器订单id，大于0表示服务器上已有的订单(退回订单)
     */
    private int serverOrderId;
    /**
     * Meant to hold one of the status codes listed on the class, but nothing here checks the
     * range.
     */
    private int stauts;
    /**
     * 估价(元)，默认0，避免拆箱空指针
     */
    private Integer price = 0;
    private String remark;
    /**
     * 1可上传 2暂停
     */
    private int can_upload;
    private String back_order_no;
    private String back_reason;
    private String back_time;
    /**
     * 退回的附件
     */
    private String back_picture;
    /**
     * yyyy-MM-dd HH:mm
     */
    private String createDate;
    /**
     * Stored as given; no date format is enforced here.
     */
    private String updateDate;
    /**
     * 列表分组标题："上传"、"草稿箱"、"已退回"
     */
    private String titleName;
    /**
     * 上传进度0~100，只在内存中
     */
    private int progress;

    public OrderBean() {
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getServerOrderId() {
        return serverOrderId;
    }

    public void setServerOrderId(int serverOrderId) {
        this.serverOrderId = serverOrderId;
    }

    public int getStauts() {
        return stauts;
    }

    public void setStauts(int stauts) {
        this.stauts = stauts;
    }

    /**
     * Returns the boxed value: 0 unless setPrice stored something else, null included.
     */
    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Reads 0, which is neither documented value, until it is set.
     */
    public int getCan_upload() {
        return can_upload;
    }

    public void setCan_upload(int can_upload) {
        this.can_upload = can_upload;
    }

    public String getBack_order_no() {
        return back_order_no;
    }

    public void setBack_order_no(String back_order_no) {
        this.back_order_no = back_order_no;
    }

    public String getBack_reason() {
        return back_reason;
    }

    public void setBack_reason(String back_reason) {
        this.back_reason = back_reason;
    }

    public String getBack_time() {
        return back_time;
    }

    public void setBack_time(String back_time) {
        this.back_time = back_time;
    }

    public String getBack_picture() {
        return back_picture;
    }

    public void setBack_picture(String back_picture) {
        this.back_picture = back_picture;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stored as given; nothing clamps it to 0–100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        // Includes only ids, status, price, remark, upload flag, return number and title. Dates,
        // return reason, return time, the attachment and progress are left out, so logs won't show
        // them.
        return "OrderBean{" +
                "orderId=" + orderId +
                ", serverOrderId=" + serverOrderId +
                ", stauts=" + stauts +
                ", price=" + price +
                ", remark='" + remark + '\'' +
                ", can_upload=" + can_upload +
                ", back_order_no='" + back_order_no + '\'' +
                ", titleName='" + titleName + '\'' +
                '}';
    }
}
