/*
 * Stores the application context in a static field in onCreate; getContext returns null until
 * then.
 */
package com.tencent.QQVideo.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application object; keeps its context for the engine, the databases and code that has no
 * activity at hand.
 */
public class QQVideoApplication extends Application {
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
