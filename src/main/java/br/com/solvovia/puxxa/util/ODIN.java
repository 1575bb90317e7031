/*
 * Hashes the device's ANDROID_ID with SHA-1 and returns 40 lowercase hex characters, or null when
 * there is no id or no SHA-1 provider.
 */
package br.com.solvovia.puxxa.util;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * ODIN-1 device id: the SHA-1 hex of the device's ANDROID_ID.
 */
public class ODIN {

	public static String getODIN1(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			return null;
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(androidId.getBytes(StandardCharsets.ISO_8859_1));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// %02x prints each byte unsigned and padded to two digits, so -1 becomes "ff" and
				// 5 becomes "05".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
