/*
 * Holds startup settings as strings: the metadata version, the picture domain, app info, the
 * user-token domain and the API base domain.
 */
package com.velrelin.remotedetetion.bean;

public class StartupDataBean {
    /**
     * 元数据版本
     */
    private String metadata_version;
    /**
     * 图片域名
     */
    private String picture_domain;
    /**
     * 应用信息
     */
    private String app_info;
    /**
     * 用户token域名
     */
    private String user_token_domain;
    /**
     * API域名
     */
    private String base_domain;

    /**
     * Leaves every field null, for code that fills the bean through its setters.
     */
    public StartupDataBean() {

    }

    /**
     * All five parameters are strings, so the compiler cannot catch swapped arguments; they must
     * follow the order metadata version, picture domain, app info, user-token domain, base domain.
     */
    public StartupDataBean(String metadata_version, String picture_domain, String app_info, String user_token_domain, String base_domain) {
        this.metadata_version = metadata_version;
        this.picture_domain = picture_domain;
        this.app_info = app_info;
        this.user_token_domain = user_token_domain;
        this.base_domain = base_domain;
    }

    public String getMetadata_version() {
        return metadata_version;
    }

    public void setMetadata_version(String metadata_version) {
        this.metadata_version = metadata_version;
    }

    public String getPicture_domain() {
        return picture_domain;
    }

    public void setPicture_domain(String picture_domain) {
        this.picture_domain = picture_domain;
    }

    public String getApp_info() {
        return app_info;
    }

    public void setApp_info(String app_info) {
        this.app_info = app_info;
    }

    public String getUser_token_domain() {
        return user_token_domain;
    }

    public void setUser_token_domain(String user_token_domain) {
        this.user_token_domain = user_token_domain;
    }

    public String getBase_domain() {
        return base_domain;
    }

    public void setBase_domain(String base_domain) {
        this.base_domain = base_domain;
    }
}
