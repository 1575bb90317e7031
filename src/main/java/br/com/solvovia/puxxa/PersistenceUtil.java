package br.com.solvovia.puxxa;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PersistenceUtil {
	
	private static String FILENAME = "subscriber.properties";
	private static String PROPERTY_SUBSCRIBER = "subscriber";
	
	/**
	 * Saves the subscriber in a file on the external storage, inside
	 * a hidden folder named after the package ("/sdcard/.package_name/")
	 * 
	 * @param context
	 */
	public static void saveSubscriberProperties(Context context, String subscriber) {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		} else {
		    // Something else is wrong. It may be one of many other states, but all we need
		    //  to know is we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			Properties properties = new Properties();
			
			File folder = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName());
			if (!folder.exists()) {
				folder.mkdirs();
			}
			
			File file = new File(folder, FILENAME);
			try{
				if (folder.exists() && !file.exists()) {
					file.createNewFile();
				}
				if (file.exists()) {
					properties.setProperty(PROPERTY_SUBSCRIBER, subscriber);
					try (FileOutputStream out = new FileOutputStream(file)) {
						properties.store(out, null);
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Gets the subscriber saved in the file on the external storage, inside
	 * a hidden folder named after the package ("/sdcard/.package_name/")
	 * 
	 * @param context
	 * @return The subscriber hash or null if there is no file
	 */
	public static String readSubscriberProperties(Context context) {
		Properties properties = new Properties();
		File folder = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName());
		File file = new File(folder, FILENAME);
		
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				properties.load(in);
				return properties.getProperty(PROPERTY_SUBSCRIBER);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		return null;
	}

}
