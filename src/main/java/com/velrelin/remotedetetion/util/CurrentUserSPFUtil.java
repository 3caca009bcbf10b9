/*
 * Keeps login state and settings in two SharedPreferences files through one enum instance. A
 * shared file named PUB_SPF_NAME_KEY records the current user, server URLs, versions, group order
 * and tips status. A per-user file named user name plus SUB_NAME holds that user's name, password,
 * token, Wi-Fi flag and search history. The spf field caches the per-user file, and
 * getPrivateSpfInstance opens it lazily from the current-user entry. whenLoginSucc must run after
 * each login before other per-user calls, and whenLogout drops the cache so the next call resolves
 * it again. Every write uses commit, so it is on disk when the call returns.
 */
package com.velrelin.remotedetetion.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrelin.remotedetetion.base.BaseApplication;
import com.velrelin.remotedetetion.db.ImageDao;
import com.velrelin.remotedetetion.db.OrderDao;
import com.velrelin.remotedetetion.net.RequestData;

import java.util.ArrayList;
import java.util.List;

/**
 * 单例 Enum
 */

public enum  CurrentUserSPFUtil {
    /**
     * The only instance; the JVM creates it once when the enum is first used, so all callers share
     * the same cached spf.
     */
    INSTANCE;
    /**
     * Per-user preferences file, null before first use and after whenLogout; the per-user getters
     * and setters reopen it through getPrivateSpfInstance before reading or writing.
     */
    private SharedPreferences spf;
    /**
     * 每次登陆成功，保存当前用户名，密码，app_token，pubspf , spf
     */
    public void whenLoginSucc(String name,String password,String app_token){
        // Opens the new user's file directly rather than through getPrivateSpfInstance, which
        // would keep any file still cached for a previous user. This must come before the saves
        // below, since saveAppToken does nothing while spf is null.
        spf = BaseApplication.getInstance().getSharedPreferences(name + SUB_NAME, Context.MODE_PRIVATE);
        saveCurrentPassword(password);
        saveCurrentUsername(name);
        saveAppToken(app_token);
        SharedPreferences pubSpf = BaseApplication.getInstance().
                getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE);
        // Marks this user as current in the shared file, so a later getPrivateSpfInstance after
        // the cache is cleared finds the same per-user file again.
        pubSpf.edit().putString(CURRENT_USER_KEY,name).commit();
        LogUtil.logger("username","当前登录的用户名" +
        pubSpf.getString(CURRENT_USER_KEY,"default"));
    }
    /**
     * 每次用户主动退出登录，删除保存的密码，清空保存的当前用户名，关闭数据库，清空spf
     */
    public void whenLogout(){
        // Makes sure spf is the current user's file so the password is removed from the right
        // place; the stored user name and token stay in that file.
        getPrivateSpfInstance();
        spf.edit().remove(USER_PSW_KEY).commit();
        SharedPreferences pubSpf = BaseApplication.getInstance().
                getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE);
        // A null value makes the editor remove the key, so the current user reads back as null
        // afterwards.
        pubSpf.edit().putString(CURRENT_USER_KEY,null).commit();
        ImageDao.INSTANCE.clearAndClose();
        OrderDao.INSTANCE.clearAndClose();
        // Clearing the cache forces the next per-user call to look up the current user again; with
        // that entry removed, it opens the file built from a null name below.
        spf = null;
    }
    /**
     * 按当前用户名获取私有spf（文件名为 用户名 + SUB_NAME）
     */
    private void getPrivateSpfInstance(){
          // Only the first call after startup or logout reads the shared file; later calls reuse
          // the cached instance.
          if (spf == null){
              SharedPreferences pubSpf = BaseApplication.getInstance().
                      getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE);
              String currentUserName = pubSpf.getString(CURRENT_USER_KEY, null);
              LogUtil.logger("token","hahahahah哈哈啊哈"+currentUserName);
              // Both branches open the same name. With no current user, Java string concatenation
              // makes the file name "null_config", so spf is never left null here.
              if (currentUserName != null) {
                  spf = BaseApplication.getInstance().getSharedPreferences(
                          currentUserName + SUB_NAME, Context.MODE_PRIVATE);
              }else {
                  spf = BaseApplication.getInstance().getSharedPreferences(
                          currentUserName + SUB_NAME, Context.MODE_PRIVATE);
              }
          }
    }
    public void whenPswChanged(String newPassWord){
       saveCurrentPassword(newPassWord);
    }

    /**
     * 获取上传时是否仅在wifi状态下上传的配置，默认为否
     * @return
     */
    public boolean getWifiConfig() {
        getPrivateSpfInstance();
        // getPrivateSpfInstance always leaves spf set, so this read runs directly; a flag that was
        // never saved reads as false.
        return spf.getBoolean(UPLOAD_WIFI_ONLY_KEY,false);
    }

    public void saveWifiConfig(boolean upload_wifi_only) {
        getPrivateSpfInstance();
        if (spf != null) {
            spf.edit().putBoolean(UPLOAD_WIFI_ONLY_KEY, upload_wifi_only).commit();
        }
    }

    public String getCurrentUsername(){
        getPrivateSpfInstance();
        if (spf != null) {
            LogUtil.logger("token",spf.getString(USER_NAME_KEY, null)+"yonghuming卡看把");
            // Returns the name that whenLoginSucc wrote into the per-user file, or null if it was
            // never saved.
            return spf.getString(USER_NAME_KEY, null);
        }
        return null;
    }
    public String getCurrentPassword(){
        getPrivateSpfInstance();
        if (spf != null) {
            LogUtil.logger("token","mima卡看把");
            return spf.getString(USER_PSW_KEY, null);
        }
        return null;
    }
    public void saveCurrentUsername(String uName){
        LogUtil.logger("token",uName+"保存name");
        getPrivateSpfInstance();
        if (spf != null) {
            spf.edit().putString(USER_NAME_KEY,uName).commit();
            LogUtil.logger("token",spf.getString(USER_NAME_KEY, null)+"获取保存name");
        }
    }
    public void saveCurrentPassword(String uPsw){
        getPrivateSpfInstance();
        if (spf != null) {
            spf.edit().putString(USER_PSW_KEY, uPsw).commit();
        }
    }
    public String getSearchHistory(){
        getPrivateSpfInstance();
        if (spf != null) {
            LogUtil.logger("search","本地获取到的search history"+
                    spf.getString(SERVER_APP_VERSION, null));
            return spf.getString(SEARCH_HISTORY_KEY, null);
        }
        return null;
    }
    public void saveSearchHistory(String history){
        getPrivateSpfInstance();
        if (spf != null) {
            spf.edit().putString(SEARCH_HISTORY_KEY, history).commit();
        }
    }
    public String getAppToken(){
        getPrivateSpfInstance();
        if (spf != null) {
            LogUtil.logger("token","获取 app token");
            // A missing token, including one cleared by saveAppToken, reads back as the
            // placeholder "error_used_token" rather than null.
            return spf.getString(APP_TOKEN_KEY, "error_used_token");
        }
        return null;
    }
    /**
     * Stores the token only when spf is already open; a call before any login or after whenLogout
     * changes nothing.
     */
    public synchronized void saveAppToken(String app_token){
        if (spf != null){
            // Only a token that StringUtil.isLegal accepts and that is longer than 50 characters
            // is passed to RequestData.updataAppToken and stored. A 40-character token falls to
            // the else branch, which removes the key, so getAppToken then returns
            // "error_used_token".
            if (StringUtil.isLegal(app_token) && app_token.length()>50) {
                RequestData.updataAppToken(app_token);
                getPrivateSpfInstance();
                LogUtil.logger("token","保存的是啥哈哈啊哈");
                spf.edit().putString(APP_TOKEN_KEY, app_token).commit();
            }else {
                spf.edit().putString(APP_TOKEN_KEY, null).commit();
            }
        }
    }
    /**
     * When set, this static value takes precedence over the stored one in getPictureUrl;
     * savePictureUrl writes only to the shared file and leaves it unchanged.
     */
    public static String pictureUrl;
    public void savePictureUrl(String picUrl){
        SharedPreferences pubSpf = BaseApplication.getInstance().
                getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE);
        // Input rejected by StringUtil.isLegal is replaced by the same default that getPictureUrl
        // falls back to, so a rejected save and a missing key yield the same URL.
        if (StringUtil.isLegal(picUrl)) {
            pubSpf.edit().putString(BASE_PIC_URL_KEY, picUrl).commit();
        }else {
            pubSpf.edit().putString(BASE_PIC_URL_KEY, "http://pictures.example").commit();
        }
    }
    public String getPictureUrl(){
        return pictureUrl == null ? BaseApplication.getInstance().
                getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE)
                .getString(BASE_PIC_URL_KEY, "http://pictures.example") : pictureUrl;
    }
    public void saveBaseUrl(String baseUrl){
        SharedPreferences pubSpf = BaseApplication.getInstance().
                getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE);
        // Same rule as savePictureUrl: rejected input stores the default that getBaseUrl returns
        // when nothing is saved.
        if (StringUtil.isLegal(baseUrl)) {
            pubSpf.edit().putString(BASE_URL_KYE, baseUrl).commit();
        }else {
            pubSpf.edit().putString(BASE_URL_KYE, "https://main.example").commit();
        }
    }
    public String getBaseUrl(){
        return BaseApplication.getInstance().
                getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE)
                .getString(BASE_URL_KYE, "https://main.example");
    }
    public void saveLocalMetadataVersion(String version){
        SharedPreferences pubSpf = BaseApplication.getInstance().
                getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE);
            // The version is stored as given, with no validation, unlike the URL setters.
            pubSpf.edit().putString(METADATA_VERSION_KYE, version).commit();
    }
    public String getLocalMetadataVersion(){
        return BaseApplication.getInstance().
                getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE)
                .getString(METADATA_VERSION_KYE, "");
    }
    public void saveAppTokenBaseUrl(String baseUrl){
        SharedPreferences pubSpf = BaseApplication.getInstance().
                getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE);
        // Rejected input stores the same default that getAppTokenBaseUrl returns when the key is
        // missing.
        if (StringUtil.isLegal(baseUrl)) {
            pubSpf.edit().putString(APP_TOKEN_URL_KEY, baseUrl).commit();
        }else {
            pubSpf.edit().putString(APP_TOKEN_URL_KEY, "https://login.example").commit();
        }
    }
    public String getAppTokenBaseUrl(){
        return BaseApplication.getInstance().
                getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE)
                .getString(APP_TOKEN_URL_KEY, "https://login.example");
    }
    public void saveServerAppVersion(String version){
        LogUtil.logger("update","保存版本："+version);
        SharedPreferences pubSpf = BaseApplication.getInstance().
                getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE);
        // A rejected server version is replaced by the installed version; getServerAppVersion uses
        // the same fallback, so with nothing valid saved it equals the installed version.
        if (StringUtil.isLegal(version)) {
            pubSpf.edit().putString(SERVER_APP_VERSION, version).commit();
        }else {
            pubSpf.edit().putString(SERVER_APP_VERSION, BaseApplication.getInstance().getCurrentVersion()).commit();
        }
    }
    //获取服务器端最新的app version
    public String getServerAppVersion(){
        SharedPreferences pubSpf = BaseApplication.getInstance().
                getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE);
        return pubSpf.getString(SERVER_APP_VERSION, BaseApplication.getInstance().getCurrentVersion());
    }
    /**
     * 保存分类顺序
     */
    public void saveGoupsOrder(List<String> groups){
        if (groups != null) {
            SharedPreferences pubSpf = BaseApplication.getInstance().
                    getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE);
            //使用 ;;; 拼接
            String sortOrder = "";
                  // Appends each name followed by ";;;", so ["a", "b"] becomes "a;;;b;;;"; a null
                  // list leaves the saved order unchanged.
                  for (int i = 0; i < groups.size(); i++){
                         if (i == 0){
                             sortOrder = groups.get(i) + ";;;";
                         }else{
                             sortOrder = sortOrder + groups.get(i)+";;;";
                         }
                  }
            pubSpf.edit().putString(GOUPS_ORDER_KEY, sortOrder).commit();
        }
    }
    /**
     * 获取保存的分类顺序类型
     */
    public  List<String> getGoupsOrder(){
        List<String> groups = new ArrayList<>();
        String sortOrder = BaseApplication.getInstance().
                getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE)
                .getString(GOUPS_ORDER_KEY,"");
        // split drops trailing empty strings, so "a;;;b;;;" reads back as ["a", "b"]; a name that
        // itself contains ";;;" comes back as several entries.
        String[] temGroups = sortOrder.split(";;;");
        if (groups == null) {
            groups = null;
        }else {
                for (int i = 0; i < temGroups.length; i++) {
                    groups.add(temGroups[i]);
                }
            }
        return groups;
    }
/**
 * 保存tips浏览状态
 */
  public void saveTipsReadStatus(boolean readStatus){
      SharedPreferences pubSpf = BaseApplication.getInstance().
              getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE);
      // Kept in the shared file, so the status is the same whichever user is logged in.
      pubSpf.edit().putBoolean(TIPS_READ_KEY, readStatus).commit();
  }
    /**
     * 获取tips浏览状态
     */
    public boolean getTipsReadStatus(){
       return BaseApplication.getInstance().
               getSharedPreferences(PUB_SPF_NAME_KEY, Context.MODE_PRIVATE)
               .getBoolean(TIPS_READ_KEY, false);
    }
    /**
     * Shared file name; per-user files are named user name plus SUB_NAME, so user u1 gets
     * "u1_config".
     */
    public static final String PUB_SPF_NAME_KEY = "pubspf_name_key";
    public static final String SUB_NAME = "_config";
    public static final String USER_NAME_KEY = "user_name_key";
    public static final String USER_PSW_KEY = "user_psw_key";
    public static final String CURRENT_USER_KEY = "current_user_key";
    public static final String SEARCH_HISTORY_KEY = "search_history_key";
    public static final String UPLOAD_WIFI_ONLY_KEY = "upload_wifi_only_key";
    public static final String APP_TOKEN_KEY = "app_token_key";
    public static final String APP_TOKEN_URL_KEY = "app_token_url_key";
    public static final String BASE_PIC_URL_KEY = "base_pic_url_key";
    public static final String BASE_URL_KYE = "base_url_c_key";
    public static final String METADATA_VERSION_KYE = "metadata_version_kye1";
    public static final String SERVER_APP_VERSION = "server_app_version_key";
    public static final String GOUPS_ORDER_KEY = "goups_order_url_key";
    public static final String TIPS_READ_KEY = "tips_read_key";
}
