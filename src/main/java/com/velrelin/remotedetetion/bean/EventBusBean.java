/*
 * Immutable event whose id and payload are fixed at construction; receivers cast the Object
 * payload according to the id.
 */
package com.velrelin.remotedetetion.bean;

/**
 * EventBus 事件
 * 1：上传进度/失败(Bundle)；10：获取token失败；1001：用户中心返回；1~5 也用作拍照的requestCode
 */
public class EventBusBean {
    private final int eventId;
    private final Object eventData;

    public EventBusBean(int eventId, Object eventData) {
        this.eventId = eventId;
        this.eventData = eventData;
    }

    public int getEventId() {
        return eventId;
    }

    public Object getEventData() {
        return eventData;
    }
}
