package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Small working replacement for the OpenUDID library, which no registry serves: one random id for
 * the device, kept in the app's preferences.
 */
public class OpenUDID_manager {

	private static final String PREF_KEY = "openudid";
	private static String openUDID;

	public static void sync(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		String id = preferences.getString(PREF_KEY, null);
		if (id == null) {
			id = Long.toHexString(new SecureRandom().nextLong());
			preferences.edit().putString(PREF_KEY, id).commit();
		}
		openUDID = id;
	}

	public static boolean isInitialized() {
		return openUDID != null;
	}

	public static String getOpenUDID() {
		return openUDID;
	}
}
