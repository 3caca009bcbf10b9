/*
 * Parses server JSON for orders, return reasons, pictures, user info and announcements into beans
 * with fastjson, through one lazily created shared instance. Every method catches its own
 * exceptions and prints or logs them instead of rethrowing. Callers must therefore check for null
 * or empty results, and which of the two they get differs from method to method.
 */
package com.velrelin.remotedetetion.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velrelin.remotedetetion.bean.Announcement;
import com.velrelin.remotedetetion.bean.OrderBean;
import com.velrelin.remotedetetion.bean.PictureMetadata;
import com.velrelin.remotedetetion.bean.PicturesBean;
import com.velrelin.remotedetetion.bean.ReturnImageBean;
import com.velrelin.remotedetetion.bean.ReturnedDataBean;
import com.velrelin.remotedetetion.bean.UserInfoBean;
import com.velrelin.remotedetetion.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParseJson {
    public static ParseJson parseJson;

    /**
     * Creates the instance on the first call and reuses it afterwards. The field is public, so
     * code can also assign it directly.
     */
    public static ParseJson getInstance() {
        if (parseJson == null) {
            parseJson = new ParseJson();
        }
        return parseJson;
    }

    public Map<String, String> jsonStringToMap(String jsonString) {
        // The LinkedHashMap keeps keys in the order the parsed object yields them. getString turns
        // nested objects and arrays into their JSON text.
        HashMap<String, String> map = new LinkedHashMap<>();
        try {
            JSONObject jsonObj = JSONObject.parseObject(jsonString);
            // Returns null when the parser yields no object. If an exception occurs mid-loop, the
            // entries added so far are returned.
            if (jsonObj == null) {
                return null;
            }
            for (Iterator<String> iter = jsonObj.keySet().iterator(); iter.hasNext(); ) {
                String key = iter.next();
                String value = jsonObj.getString(key);
                map.put(key, value);
            }
        } catch (Exception localException) {
        }
        return map;
    }

    /**
     * 解析图片元数据（含补拍）
     */
    public List<PictureMetadata> getPictureMetadataList(String data) {
        // Main entries come first, then append_metadata entries; a missing picture_metadata counts
        // as empty. The initial empty list is returned only if parsing throws before list is
        // reassigned.
        List<PictureMetadata> list = new ArrayList<PictureMetadata>();
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            list = JSONObject.parseArray(jsonObject.getString("picture_metadata"), PictureMetadata.class);
            if (list == null)
                list = new ArrayList<PictureMetadata>();
            List<PictureMetadata> listAppend = JSONObject.parseArray(jsonObject.getString("append_metadata"), PictureMetadata.class);
            if (listAppend != null)
                list.addAll(listAppend);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return list;
    }

    public List<String> getPictureGroupsList(String data) {
        // Returns null when parsing fails or when "picture_groups" is absent.
        List<String> list = null;
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            list = JSONObject.parseArray(jsonObject.getString("picture_groups"), String.class);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return list;
    }

    //补拍列表
    public List<PictureMetadata> getAppendMetadataList(String data) {
        // This empty list survives only if parsing throws. Otherwise it is replaced by the
        // parseArray result, which can be null when "append_metadata" is missing.
        List<PictureMetadata> list = new ArrayList<PictureMetadata>();
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            list = JSONObject.parseArray(jsonObject.getString("append_metadata"), PictureMetadata.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取所有退回数据
     * 解析退回数据
     */
    public List<OrderBean> getBackOrderListData(String data) {
        List<OrderBean> backOrderFieldList = new ArrayList<OrderBean>();
        try {
            // The input must be a top-level JSON array of order objects. If one element fails, the
            // orders built before it are still returned.
            JSONArray jsonArray = JSONObject.parseArray(data);
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject orderObject = jsonArray.getJSONObject(i);
                OrderBean orderBean = new OrderBean();
                orderBean.setServerOrderId(orderObject.getInteger("id"));
                orderBean.setBack_order_no(orderObject.getString("order_no"));
                orderBean.setBack_time(orderObject.getString("back_time"));
                orderBean.setBack_reason(orderObject.getString("main_reason"));
                orderBean.setBack_picture(orderObject.getString("picture"));
                // Every order from this list is marked with status 2 and the fixed returned title,
                // whatever the server sent.
                orderBean.setStauts(2);
                orderBean.setTitleName("已退回");
                backOrderFieldList.add(orderBean);
                LogUtil.i("", "orderNo" + orderObject.getString("orderNo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return backOrderFieldList;
    }

    /**
     * 获取所有退回数据
     * 解析退回信息
     */
    public List<ReturnImageBean> getOrderDetailData(String data) {
        // Reads the "backreason" field as a string and parses that string again as an array of
        // ReturnImageBean. Returns null on failure and logs the whole input.
        List<ReturnImageBean> backOrderFieldList = null;
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            String backReason = jsonObject.getString("backreason");
            LogUtil.logger("back", "back temp" + backReason);
            backOrderFieldList = JSONObject.parseArray(backReason, ReturnImageBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logger("back", "back 返回数据Exception" + data);
        }
        return backOrderFieldList;
    }

    public ReturnedDataBean getOrderDetail(String data) {
        ReturnedDataBean returnedData = null;
        try {
            // Maps the whole response object onto ReturnedDataBean. Returns null if fastjson
            // throws.
            returnedData = JSONObject.parseObject(data, ReturnedDataBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logger("back", "back 返回数据Exception" + data);
        }
        return returnedData;
    }

    //补拍全部图片
    public List<PicturesBean> getBackOrderPicturs(String back) {
        List<PicturesBean> picturesBeanList = null;
        try {
            JSONObject jsonObject = JSONObject.parseObject(back);
            // Only the "pictures" array is read. Returns null on failure.
            picturesBeanList = JSONObject.parseArray(jsonObject.getString("pictures"), PicturesBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return picturesBeanList;
    }

    public List<ReturnImageBean> getOrderMsgData(String data) {
        List<ReturnImageBean> backOrderFieldList = null;
        try {
            // Follows the same steps as getOrderDetailData, so both return the same list for the
            // same input.
            JSONObject jsonObject = JSONObject.parseObject(data);
            String backReason = jsonObject.getString("backreason");
            LogUtil.logger("back", "back temp" + backReason);
            backOrderFieldList = JSONObject.parseArray(backReason, ReturnImageBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logger("back", "back 返回数据Exception" + data);
        }
        return backOrderFieldList;
    }


    /**
     * 解析UserInfoBean
     */
    public UserInfoBean getUserInfoBean(String data) {
        UserInfoBean userInfoBean = null;
        try {
            // Returns null when fastjson throws, after printing the stack trace.
            userInfoBean = JSONObject.parseObject(data, UserInfoBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userInfoBean;
    }

    /**
     * 解析首页公告
     */
    public List<Announcement> parseAnnouncement(String back) {
        List<Announcement> datas = null;
        try {
            // Expects the response to be a bare JSON array. Returns null on failure.
            datas = JSONObject.parseArray(back, Announcement.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }
}
