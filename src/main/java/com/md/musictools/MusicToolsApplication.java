/*
 * Holds the running Application in a static field set in onCreate, so SettingsHandler and
 * BaseActivity can reach a Context, and starts a BugSense session.
 */
package com.md.musictools;

import android.app.Application;

import com.bugsense.trace.BugSenseHandler;

public class MusicToolsApplication extends Application {


	public static final String tag = "MusicToolsApplication";

	private static Application application;

	public static boolean debuggingFlag = false;


	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
	}


	public static Application getAppContext() {
		return application;
	}




}
