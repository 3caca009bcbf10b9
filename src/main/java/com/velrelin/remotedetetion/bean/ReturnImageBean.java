/*
 * One photo to retake from a returned order: display name, key, reason and sample image key. Being
 * Parcelable lets lists of it pass through Intents and Bundles.
 */
package com.velrelin.remotedetetion.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 退回原因中需要重拍的一张照片(backreason)
 */
public class ReturnImageBean implements Parcelable {
    /**
     * 写入和读取Parcel的字段顺序必须一致
     */
    private String display;
    private String key;
    /**
     * 退回原因
     */
    private String reason;
    /**
     * 样图的图片key
     */
    private String sample;

    /**
     * fastjson需要无参构造
     */
    public ReturnImageBean() {
    }

    /**
     * Reads the four strings in the order writeToParcel wrote them. A field added to one method
     * must go in the same position in the other, or every later field shifts.
     */
    protected ReturnImageBean(Parcel in) {
        display = in.readString();
        key = in.readString();
        reason = in.readString();
        sample = in.readString();
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild instances, so renaming it
     * breaks unparceling.
     */
    public static final Creator<ReturnImageBean> CREATOR = new Creator<ReturnImageBean>() {
        @Override
        public ReturnImageBean createFromParcel(Parcel in) {
            return new ReturnImageBean(in);
        }

        @Override
        public ReturnImageBean[] newArray(int size) {
            return new ReturnImageBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(display);
        dest.writeString(key);
        dest.writeString(reason);
        dest.writeString(sample);
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSample() {
        return sample;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }
}
