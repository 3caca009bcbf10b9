package com.velrelin.remotedetetion.bean;

/**
 * 本地用户(UserInfoUtil 中只作类型使用)
 */
public class UserBean {
}
