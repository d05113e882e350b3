/*
 * Stand-in for the BugSense crash-report library, which no registry here serves and whose server
 * can't be reached. It keeps the one call the app makes; no session is started and nothing is sent.
 */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

	/**
	 * Empty here; BugSense starts a crash-report session.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
	}
}
