package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the old analytics tracker library, which no registry serves; the analytics service
 * is not rebuilt: a session only writes a line to the log.
 */
public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
		Log.i("GoogleAnalyticsTracker", "New session for " + accountId + " in " + context.getPackageName());
	}
}
