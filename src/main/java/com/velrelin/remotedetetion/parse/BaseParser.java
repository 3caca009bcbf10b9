/*
 * Static helpers that turn server JSON strings into beans with fastjson. Update and token parsing
 * catch their own failures, while parseQnSuccess has no try block, so its parse errors reach the
 * caller.
 */
package com.velrelin.remotedetetion.parse;

import com.alibaba.fastjson.JSONObject;
import com.velrelin.remotedetetion.bean.AppTokenBean;
import com.velrelin.remotedetetion.bean.AppUpdateBean;
import com.velrelin.remotedetetion.util.LogUtil;

/**
 * Json 解析器
 *
 */
public class BaseParser {

    /**
     * 解析返回的版本信息数据
     * @param back 服务器返回数据
     * @return AppUpdateBean
     */
    public static AppUpdateBean parseUpdateBean(String back) {
        // Stays null when parsing throws, and the failure is logged under the "update" tag.
        AppUpdateBean bean = null;
        try {
            bean = JSONObject.parseObject(back, AppUpdateBean.class);
        } catch (Exception e) {
            LogUtil.logger("update", "更新版本解析异常");
            e.printStackTrace();
        }
        return bean;
    }

    public static String parseQnSuccess(String result){
        JSONObject jsonObject = JSONObject.parseObject(result);
        return jsonObject.getString("key");
    }

    public static AppTokenBean parseAppToken(String result){
        // The bean is created before parsing, so callers always get a non-null object, and fields
        // set before an exception keep their values. getIntValue gives 0 when "errcode" is absent.
        AppTokenBean data = new AppTokenBean();
        try {
            JSONObject jsonObject = JSONObject.parseObject(result);
            data.setErrcode(jsonObject.getIntValue("errcode"));
            data.setErrmsg(jsonObject.getString("errmsg"));
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // The token is set only when a "data" object is present. Otherwise it keeps the bean's
            // default.
            if (dataObject != null) {
                data.setToken(dataObject.getString("token"));
            }
        } catch (Exception e) {

        }
        return data;
    }
}
