/*
 * Stores and reads one subscriber identifier in a properties file inside a hidden folder, named
 * after the app package, at the external storage root. Saving needs mounted storage, creates the
 * folder and file when absent and rewrites the whole file. Reading returns null when the file is
 * missing or cannot be read. Both methods build the same path, so a rename must be made in both.
 */
package br.com.solvovia.puxxa.util;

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
	
	
	
	public static void saveSubscriberProperties(Context context, String subscriber) {
		
		String state = Environment.getExternalStorageState();
		
		// Only write when external storage is mounted read-write
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			return;
		}
		
		Properties properties = new Properties();
		File dir = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName());
		File file = null;
		 
		if(!dir.exists()) {
			dir.mkdirs();
		}
		
		file = new File(dir, FILENAME);
		
		try {
			if (dir.exists() && !file.exists()) {
				file.createNewFile();
			}
			if (file.exists()) {
				// The subscriber must not be null, because setProperty throws
				// NullPointerException, which the IOException handler does not catch.
				properties.setProperty(PROPERTY_SUBSCRIBER, subscriber);
				try (FileOutputStream out = new FileOutputStream(file)) {
					properties.store(out, null);
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}	
	
	
	
	public static String readSubscriberProperties(Context context) {
			
		Properties properties = new Properties();
		File dir = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName());
		File file = new File(dir, FILENAME);
		
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				properties.load(in);
				// Returns null when the file exists but has no subscriber key.
				return properties.getProperty(PROPERTY_SUBSCRIBER);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		return null;
	}
	
}
