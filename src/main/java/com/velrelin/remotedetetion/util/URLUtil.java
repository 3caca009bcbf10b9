/*
 * Collects base addresses for production, test and development servers, plus endpoint paths that
 * callers append to a chosen base. Only getRecommitOrderUrl and getImgUptokenUrl assemble paths
 * themselves.
 */
package com.velrelin.remotedetetion.util;

/**
 * APP中用到的所有的URL都放在这里
 */
public class URLUtil {
    public static final String BASE_URL = "https://hpl.vendor.example";
    public static final String BASE_URL_TEST = "https://test.hpl.vendor.example";
    public static final String BASE_URL_DEV = "https://uathpl.vendor.example";

    public static final String TOKEN_BASE_URL = "https://auth.vendor.example";
    public static final String TOKEN_BASE_URL_DEV = "https://uatauth.vendor.example";
    public static final String TOKEN_BASE_URL_TEST = "https://test.auth.vendor.example";

    //获取图片外网基础URL
    public static final String PICTURE_BASE_URL = "http://cdn.vendor.example";

    public static final String RESETPW = "/openapi/resetpw";//修改密码接口

    public static final String METADATA = "/openapi/metadata";

    //更新token
    public static final String APP_TOKEN_URL = "/token/gen";

    //获取图片上传token
    public static final String UPLOAD_TOKEN_URL = "/openapi/v1/uploadtoken";
    //提交订单
    public static final String ORDER_URL = "/openapi/v1/order";
    //初始化信息
    public static final String STARTUP_INIT = "/openapi/init";
    //重提订单
    public static String getRecommitOrderUrl(int orderID){
        // Adds the order id as a path segment: id 57 gives "/openapi/v1/order/57", still relative
        // to a base URL.
        return ORDER_URL+"/"+orderID;
    }

    public static final String CODE = "/openapi/code";
    //我的订单-个人信息
    public static final String SELF = "/openapi/v1/self";
    //培训信息
    public static final String TRAININGLIST = "/openapi/v1/training";
    //新版本提交工单
    public static final String NEW_ORDER_COMMIT = "/openapi/v1/order";
    //公告
    public static final String ANNOUNCELIST = "/openapi/v1/announce";

    /**
     * 获取图片上传token的地址
     * @return
     */
    public static String getImgUptokenUrl() {
        // Reads the base URL from CurrentUserSPFUtil at each call and appends the upload-token
        // path.
        return CurrentUserSPFUtil.INSTANCE.getBaseUrl() + UPLOAD_TOKEN_URL;
    }
}
