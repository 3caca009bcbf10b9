/*
 * Holds a token response: an error code, an error message and the token string, with getters,
 * setters and a readable toString.
 */
package com.velrelin.remotedetetion.bean;

/**
 * AppToken信息bean
 */
public class AppTokenBean {
    /*
        错误码
     */
    private int errcode;
    /*
        错误信息
     */
    private String errmsg;
    /*
        token值
     */
    private String token;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getToken() {
        return token;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Null strings print as 'null' inside the quotes.
        return "AppTokenBean{" +
                "errcode=" + errcode +
                ", errmsg='" + errmsg + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
