/*
 * Application subclass that stores itself in a static field in onCreate, registers the app with
 * the WeChat API and listens for connectivity changes for the app's whole life. The SQLHelper is
 * created on first request and then reused. Activities added through addActivity stay in a list
 * until exit finishes every one of them and empties it.
 */
package com.selnero.application;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.selnero.db.SQLHelper;
import com.selnero.receiver.NetBroadcastReceiver;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用入口：保存全局实例、数据库帮助类和已打开的Activity
 */
public class MyApp extends Application {

	private static final String WX_APP_ID = "wx_app_id";

	private static MyApp instance;

	public static IWXAPI mWxApi;

	private SQLHelper sqlHelper;

	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		mWxApi.registerApp(WX_APP_ID);
		registerReceiver(new NetBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public SQLHelper getSQLHelper() {
		if (sqlHelper == null) {
			sqlHelper = new SQLHelper(getApplicationContext());
		}
		return sqlHelper;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
