/*
 * Wraps TCAgent event reporting in a singleton, with an overload that sends an empty parameter map
 * and a login helper that reports event id and label "登录".
 */
package com.velrelin.remotedetetion.util;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据分析工具类TalkingData
 */
public enum TalkingDataUtil {
    INSTANCE;

    public void talkingOnEvent(Context context, String event_id, String event_label, Map<String,Object> map){
        TCAgent.onEvent(context,event_id,event_label,map);
    }

    public void talkingOnEvent(Context context, String event_id, String event_label){
        Map<String,Object> map = new HashMap<>();
        TCAgent.onEvent(context,event_id,event_label,map);
    }

    //数据统计埋点 成功登录
    public void talkingLogin(Context context){
        talkingOnEvent(context,"登录","登录");
    }
}
