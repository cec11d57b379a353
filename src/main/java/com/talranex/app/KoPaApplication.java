/*
 * Stores the application context statically for code without a Context; it is null until onCreate
 * runs.
 */
package com.talranex.app;

import android.app.Application;
import android.content.Context;

public class KoPaApplication extends Application {
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return sContext;
	}
}
