/*
 * Declares static lookups for the current user and for all locally stored users, both typed on
 * UserBean.
 */
package com.velrelin.remotedetetion.util;

import com.velrelin.remotedetetion.bean.UserBean;

import java.util.List;

public class UserInfoUtil {

	public static UserBean getCurrentUser(){
		return null;
	}

	public static List<UserBean> getAllLocalUser(){
		return null;
	}

	private UserBean user;
}
