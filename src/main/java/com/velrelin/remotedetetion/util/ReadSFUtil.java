/*
 * Records read messages in a private SharedPreferences file: saving an id stores "1" under it, and
 * isReaded treats any stored value as read.
 */
package com.velrelin.remotedetetion.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrelin.remotedetetion.base.BaseApplication;

/** 已读消息存储 */
public enum ReadSFUtil {
	INSTANCE;
	public static final String SP_READ_NAME = "sp_read_name";

	/*
	 * 保存已读消息的id
	 */
	public void saveReadMsg(String key){
		SharedPreferences pubSpf=BaseApplication.getInstance().getSharedPreferences(SP_READ_NAME, Context.MODE_PRIVATE);
		pubSpf.edit().putString(key, "1").commit();// 表示已完成阅读
	}
	
	/*
	 * 判断消息是否被阅读过
	 */
	public boolean isReaded(String key){
		SharedPreferences pubSpf=BaseApplication.getInstance().getSharedPreferences(SP_READ_NAME, Context.MODE_PRIVATE);
		// Only presence matters; the stored "1" is never compared.
		return pubSpf.getString(key, null) != null;
	}
}
