/*
 * Runs process-wide setup. It stores the application context in a static field for code that has
 * no Context and chains a crash handler to the one installed before it. It then starts the JPush
 * SDK in debug mode and logs the device identifiers and the configured host.
 */
package com.meltera.idpauthenticator_zt.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

import unnamed.AppConfigStore;
import unnamed.LogUtil;
import unnamed.PushUtils;

public class OTPManagerApplication extends Application {

	/**
	 * This is null until onCreate runs. The ErrorNumberConstants initializer reads it, so that
	 * enum depends on this being set first.
	 */
	private static Context appContext;
	private static OTPManagerApplication instance;
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	private List<Activity> activities = new LinkedList<Activity>();

	public static OTPManagerApplication getInstance() {
		if (instance == null) {
			instance = new OTPManagerApplication();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		OTPManagerApplication.appContext = getApplicationContext();
		
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				// Forwarding to the earlier handler keeps the platform's default crash handling
				// after this one runs.
				defaultExceptionHandler.uncaughtException(t, e);
			}
		});
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		LogUtil.log("TAG", "---->" + PushUtils.getUdid(appContext) + "-aaa->" + PushUtils.getRegistrationId());
		LogUtil.log("OTPManagerApplication", "host-->" + AppConfigStore.getHost(getApplicationContext()));
	}

	public static Context getAppContext() {
		return appContext;
	}
	
	/**
	 * Activities are appended in call order, and duplicates are not checked.
	 */
	public void addActivity(Activity activity) {
		this.activities.add(activity);
	}
}
