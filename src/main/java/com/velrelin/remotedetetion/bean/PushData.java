/*
 * Eagerly created singleton whose fields are guarded by its own monitor. PushMessageReceiver
 * writes the type and extras there, and a reader on another thread sees them.
 */
package com.velrelin.remotedetetion.bean;

/**
 * 进程内保存一条在MainActivity启动前收到的推送，MainActivity处理后clear
 * 推送接收器写入，UI线程读取，所以方法都加锁
 */
public class PushData {

    /**
     * Created when the class loads, so getPushDataInstance needs no lock and never returns null.
     */
    private static final PushData INSTANCE = new PushData();

    /**
     * 推送类型，如 Global.TYPE_JPUSH
     */
    private String type;
    /**
     * 推送附带的extras(JSON)
     */
    private String data;

    private PushData() {
    }

    public static PushData getPushDataInstance() {
        return INSTANCE;
    }

    public synchronized String getType() {
        return type;
    }

    public synchronized void setType(String type) {
        this.type = type;
    }

    public synchronized String getData() {
        return data;
    }

    public synchronized void setData(String data) {
        this.data = data;
    }

    /**
     * 清空，避免同一条推送被处理两次
     */
    public synchronized void clear() {
        type = null;
        data = null;
    }
}
