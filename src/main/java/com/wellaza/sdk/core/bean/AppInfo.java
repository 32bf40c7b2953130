/*
 * Holds one process-wide app identity (id, key and debug flag) in a static instance that save
 * creates on its first call and overwrites on later calls; getInstance returns null until save has
 * run.
 */
package com.wellaza.sdk.core.bean;

import java.io.Serializable;

public class AppInfo implements Serializable {
	private static AppInfo mAppInfo;
	private int mAppId;
	private String mAppKey;
	private boolean mIsDebug;

	public static void save(int appid, String appkey, boolean isDebug) {
		if (mAppInfo == null) {
			mAppInfo = new AppInfo();
		}
		mAppInfo.mAppId = appid;
		mAppInfo.mAppKey = appkey;
		mAppInfo.mIsDebug = isDebug;
	}

	public static AppInfo getInstance() {
		return mAppInfo;
	}

	private AppInfo() {

	}

	/**
	 * Reads the static instance rather than this object, and returns 0 before save is called.
	 */
	public int getAppId() {
		return mAppInfo != null ? mAppInfo.mAppId : 0;
	}

	public String getAppKey() {
		return mAppInfo != null ? mAppInfo.mAppKey : null;
	}

	public Boolean isDebug() {
		return mAppInfo != null ? mAppInfo.mIsDebug : false;
	}

	private static long serialVersionUID = 1L;

	@Override
	public String toString() {
		StringBuffer str = new StringBuffer();
		str.append("appid:" + mAppId).append(" appkey:" + mAppKey);
		return str.toString();
	}
}
