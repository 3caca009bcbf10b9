/*
 * Holds app-wide constants in static fields: the database version, UI label strings, and
 * external-storage paths for the APK cache and mask images. It also defines order type and status
 * codes, Handler message codes for upload progress, and intent extra keys for passing upload
 * progress.
 */
package com.velrelin.remotedetetion.util;

import android.os.Environment;

/**
 * All members are static and read through the class name; the two paths are built once, when the
 * class is first loaded, from the external storage directory at that time.
 */
public class Global {
	/** 数据库版本id */
	public static final int DB_VERSION = 1;

	/**
	 * Type tag string whose value equals its own name.
	 */
	public static final String TYPE_JPUSH = "TYPE_JPUSH";

	/** 事件id, 登录失败 */
	public static final int EVENT_ID_LOGIN_FAIL_10 = 10;
	/**
	 * Display labels for menu and action items, such as add photo, supplement, returned, change
	 * password, forget password, about, quit, announcement, check for new version, registration
	 * certificate, training tutorial, upload and drafts.
	 */
	public static final String STR_ADD = "添加照片";
	public static final String STR_ADDTIONAL  = "补充";
	public static final String STR_RETURN = "已退回";
	public static final String STR_CHANGE_PASS = "修改密码";
	public static final String STR_FORGET_PASS= "忘记密码";
	public static final String STR_ABOUT = "关于";
	public static final String STR_QUIT = "退出";
	public static final String STR_ANN = "公告";
	public static final String STR_CHECK_VERSION = "检查新版本";
	public static final String STR_REGISTRATION = "登记证";
	public static final String STR_TRAINING = "培训教程";
	public static final String STR_UPLOAD = "上传";
	public static final String STR_DRAFT = "草稿箱";
	
	/** 路径:apk缓存路径 */
	public static final String APK_PATH = Environment.getExternalStorageDirectory() + "/remotedetection/file/";

	/** 路径:mask缓存路径 */
	public static String IMAGEPATH_MASK = Environment.getExternalStorageDirectory() + "/velrelin/remote/mask/";

	/** type ：1订单列表（ 新订单或被退回订单），2草稿 */
	public static final int newOrderFlag = 1;
	/** type ：1订单列表（ 新订单或被退回订单），2草稿 */
	public static final int draftFlag = 2;
	/** carFlag:1创建新订单， 2车型重新选择 */
	public static final int carFlag = 1;
	/**
	 * 刷新进度条的handler what值
	 */
	public static final int WHAT_UPDATE_PROGRESS = 10;
	/**
	 * 刷新进度条的handler what值
	 */
	public static final int WHAT_UPLOAD_FAILED = 11;
	/**
	 * 刷新进度条的handler what值
	 */
	public static final int WHAT_UPLOAD_ALL_FAILED = 12;

	/**
	 * 刷新进度条的handler what值
	 */
	public static final int WHAT_UPLOAD_PAUSE = 13;
	/**
	 * 刷新进度条的handler what值
	 */
	public static final int WHAT_UPLOAD_ALL_PAUSE = 14;
	/**
	 * 上传照片时候，进度条更新时候的key，用intent传递使用
	 */
	public static final String UPDATE_PRO_ORDERID_KEY = "update_progress_orderid_key";
	/**
	 * 上传照片时候，进度条更新时候的key，用intent传递使用
	 */
	public static final String UPLOAD_STATUS_KEY = "upload_status_key";
	/**
	 * 上传照片时候，进度条更新时候的key，用intent传递使用
	 */
	public static final String UPLOAD_PROGRESS_KEY = "progress_key";
	/**
	 * Order status codes run from 1 to 5. The values overlap with newOrderFlag, draftFlag and
	 * carFlag, and the login-failure event id shares 10 with WHAT_UPDATE_PROGRESS, so a number's
	 * meaning depends on which set it is compared with.
	 */
	public static final int ORDER_STATUS_DRAFT = 1;
	public static final int ORDER_STATUS_RETURNED = 2;
	public static final int ORDER_STATUS_UPLADING = 3;
	public static final int ORDER_STATUS_UPLAD_FAIL = 4;
	public static final int ORDER_STATUS_UPLAD_SUCCES = 5;
}
