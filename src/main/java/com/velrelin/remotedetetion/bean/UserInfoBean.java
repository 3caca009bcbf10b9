/*
 * Current user's profile as returned by the self endpoint: display name, login name, mobile number
 * and avatar image key. All are plain strings with no checks.
 */
package com.velrelin.remotedetetion.bean;

/**
 * 当前用户信息(/openapi/v1/self)
 */
public class UserInfoBean {
    /**
     * 姓名
     */
    private String name;
    /**
     * 用户名
     */
    private String username;
    /**
     * 手机号，修改密码时使用
     */
    private String mobile;
    /**
     * 头像的图片key
     */
    private String pic;

    public UserInfoBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
