/*
 * Application subclass that starts crash reporting, push, TalkingData analytics, the image loader
 * and RequestData when the process starts. It also stores the instance in a static field for
 * global access and caches the screen size in static fields. It offers helpers for the app
 * version, the package name and whether a process is running, plus a shared Handler and
 * MainActivity reference that other code sets and reads.
 */
package com.velrelin.remotedetetion.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;
import com.velrelin.remotedetetion.activity.MainActivity;
import com.velrelin.remotedetetion.net.RequestData;
import com.velrelin.remotedetetion.util.ImageLoaderUtil;
import com.velrelin.remotedetetion.util.LogUtil;

import java.util.List;

public class BaseApplication extends Application {

	/**
	 * Unset until some caller uses setHandler; getHandler returns null before that.
	 */
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 屏幕宽高参数
	 */
	public static float screenDensity;
	/**
	 * Set once in initScreenSize at startup; this class never updates them, for example after a
	 * rotation.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Assigned at the start of onCreate; getInstance and getAPPPackageName return null or fail if
	 * called before that.
	 */
	public static BaseApplication mApplication;

	/**
	 * 是否在开发流程中
	 */
	public static boolean isDebug = false;

	/**
	 * MainActivity实例
	 */
	public MainActivity mainActivity;
	/**
	 * 闪屏页是否已经展示过了
	 */
	public static boolean bSplashScreenDisplayed;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before initScreenSize and init, because both reach the application through
		// getInstance or mApplication.
		mApplication = this;
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		initScreenSize();
		init();
		initTalkingData();
		// RequestData.appInit runs last, after the image loader and SDKs have started.
		RequestData.appInit();
	}

	/**
	 * 获取BaseApplication实例
	 *
	 * @return
	 */
	public static BaseApplication getInstance() {
		return mApplication;
	}

	private void init() {
		// Cleared on each process start, so the splash screen shows once per launch.
		bSplashScreenDisplayed = false;// 开启应用，还没展示
		ImageLoaderUtil.initImageLoader(mApplication);
	}

	/**
	 * 初始化TalkingData数据采集
	 */
	private void initTalkingData() {
		TCAgent.LOG_ON = true;
		TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", "remote_channel_id");
		TCAgent.setReportUncaughtExceptions(true);
	}

	/**
	 * Reads versionName from PackageManager for this package; on any exception it prints the stack
	 * trace and returns an empty string.
	 */
	public String getCurrentVersion() {
		String currentVersionName;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			currentVersionName = info.versionName;
			LogUtil.logger("update", "LocalVersion:" + currentVersionName);
		} catch (Exception e) {
			e.printStackTrace();
			currentVersionName = "";
		}

		return currentVersionName;
	}

	/**
	 * 判断app是否存活
	 *
	 * @param context
	 * @param packageName
	 * @return boolean 返回类型
	 */
	public static boolean isAppAlive(Context context, String packageName) {
		// Compares each running process name with packageName for an exact match; it returns true
		// on the first match and false when none match.
		ActivityManager activityManager = (ActivityManager)
				context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos
				= activityManager.getRunningAppProcesses();
		for (int i = 0; i < processInfos.size(); i++) {
			if (processInfos.get(i).processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 提供给第三方sdk需要包名的地方
	 *
	 * @return
	 */
	public static String getAPPPackageName() {
		return BaseApplication.getInstance().getPackageName();
	}

	/**
	 * 初始化屏幕尺寸
	 */
	private void initScreenSize() {
		// Pixel sizes come from the display metrics at startup; density is the scale factor, such
		// as 2.0 when 1 dp equals 2 px.
		DisplayMetrics curMetrics = BaseApplication.getInstance()
				.getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = curMetrics.widthPixels;
		screenHeight = curMetrics.heightPixels;
		screenDensity = curMetrics.density;
	}

}
