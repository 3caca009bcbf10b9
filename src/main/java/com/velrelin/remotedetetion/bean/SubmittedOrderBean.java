/*
 * Holds one submitted order: id, order number, picture, valuation, submit time, status code and
 * message, main reason and return time. The class implements Parcelable so it can travel in an
 * Intent or Bundle: writeToParcel flattens the fields in a fixed order, and CREATOR rebuilds them
 * through the Parcel constructor in that same order.
 */
package com.velrelin.remotedetetion.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 已提交的订单信息
 */
public class SubmittedOrderBean implements Parcelable {
    /**
     * Zero until set by setId or read from a Parcel.
     */
    private int id;
    /*
        订单号
     */
    private String order_no;
    /*
        图片
     */
    private String picture;
    /*
        估值
     */
    private String valuation;
    /*
        提交时间
     */
    private String submited_at;
    /*
        当前状态
     */
    private int status;
    /*
        状态信息
     */
    private String status_msg;
    /*
        主要原因
     */
    private String main_reason;
    /*
        返回时间
     */
    private String back_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getValuation() {
        return valuation;
    }

    public void setValuation(String valuation) {
        this.valuation = valuation;
    }

    public String getSubmited_at() {
        return submited_at;
    }

    public void setSubmited_at(String submited_at) {
        this.submited_at = submited_at;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatus_msg() {
        return status_msg;
    }

    public void setStatus_msg(String status_msg) {
        this.status_msg = status_msg;
    }

    public String getMain_reason() {
        return main_reason;
    }

    public void setMain_reason(String main_reason) {
        this.main_reason = main_reason;
    }

    public String getBack_time() {
        return back_time;
    }

    public void setBack_time(String back_time) {
        this.back_time = back_time;
    }

    @Override
    public String toString() {
        // Lists every field; strings are wrapped in quotes and print as 'null' when unset.
        return "SubmittedOrderBean{" +
                "id=" + id +
                ", order_no='" + order_no + '\'' +
                ", picture='" + picture + '\'' +
                ", valuation='" + valuation + '\'' +
                ", submited_at='" + submited_at + '\'' +
                ", status=" + status +
                ", status_msg='" + status_msg + '\'' +
                ", main_reason='" + main_reason + '\'' +
                ", back_time='" + back_time + '\'' +
                '}';
    }

    /**
     * Plain constructor for code that fills the bean with setters.
     */
    public SubmittedOrderBean() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, two ints and seven strings
     * interleaved. If the two orders differ, values land in the wrong fields or the read fails.
     */
    protected SubmittedOrderBean(Parcel in) {
        this.id = in.readInt();
        this.order_no = in.readString();
        this.picture = in.readString();
        this.valuation = in.readString();
        this.submited_at = in.readString();
        this.status = in.readInt();
        this.status_msg = in.readString();
        this.main_reason = in.readString();
        this.back_time = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it in the same position in the Parcel
        // constructor.
        dest.writeInt(this.id);
        dest.writeString(this.order_no);
        dest.writeString(this.picture);
        dest.writeString(this.valuation);
        dest.writeString(this.submited_at);
        dest.writeInt(this.status);
        dest.writeString(this.status_msg);
        dest.writeString(this.main_reason);
        dest.writeString(this.back_time);
    }

    /**
     * Android looks up this static CREATOR field to rebuild objects from a Parcel.
     */
    public static final Creator<SubmittedOrderBean> CREATOR = new Creator<SubmittedOrderBean>() {
        @Override
        public SubmittedOrderBean createFromParcel(Parcel source) {
            return new SubmittedOrderBean(source);
        }

        @Override
        public SubmittedOrderBean[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new SubmittedOrderBean[size];
        }
    };
}
