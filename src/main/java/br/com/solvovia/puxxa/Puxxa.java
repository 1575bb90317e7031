package br.com.solvovia.puxxa;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Patterns;

import br.com.solvovia.puxxa.model.Topic;

import com.google.android.gcm.GCMRegistrar;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * <p><b>How to use it?</b></p>
 * <p>Call registrar() on Activity onCreate() passing the GOOGLE_PROJECT_ID and defining
 * push_service_token and push_service_name in your strings.xml. Like this:</p>
 * <p>
 * <p>Puxxa.registrar( getApplicationContext(), GOOGLE_PROJECT_ID, KEY_AUTH_LOGIN );</p>
 * 
 */
public final class Puxxa {

	public static final String URL = System.getProperty("puxxa.url", "https://api.push-service.example");
	public static final String URL_SANDBOX = "https://sandbox.push-service.example";
	
	static final String PUXXA_SHAREDPREFERENCES_NAME = "puxxa_private_sharedpreferences";
	static final String GOOGLE = "com.google";
	static final String TAG = "Puxxa SDK";
	static final String KEY_AUTH_LOGIN = "KEY_AUTH_LOGIN";
	static final String DEVICE_TOKEN = "DEVICE_TOKEN";
	static final String GOOGLE_PROJECT_ID = "google_project_id";
	static final String PUSH_SERVICE_TOKEN = "push_service_token";
	static final String PUSH_SERVICE_NAME = "push_service_name";
	static final String PUSH_SERVICE_SANDBOX = "push_service_sandbox";
	static final String PUSH_SERVICE_DEVELOPEMENT_HOST = "push_service_development_host";
	static final String PUSH_SUBSCRIBER = "PUSH_SUBSCRIBER";

	public static void registrar(Context context, String gcmProjectId, String user) {
		if ( gcmProjectId != null && !gcmProjectId.equals("") ) {
			//DEFAULT BEHAVIOR
			
			//1st: Save the GOOGLE_PROJECT_ID & KEY_AUTH_LOGIN
			saveSetting(context, GOOGLE_PROJECT_ID, gcmProjectId);
			saveSetting(context, KEY_AUTH_LOGIN, user);
			
			//2nd: Registry with Google
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			String regId = GCMRegistrar.getRegistrationId(context);
			if ( regId.equals("") ) {
				GCMRegistrar.register(context, gcmProjectId);
			} else {
				Log.v(TAG, "Already registered");
				
				//3rd: Registry with Puxxa Broker
				subscribe(context, regId, user, null);
			}
		}
	}

	/**
	 * Call method to register the device to receive push tokens on your Android device
	 * using the Android account and the device unique hash (ODIN).
	 * 
	 * @param context The application {@link Context}.
	 */
	public static void subscribe(Context context) {
		subscribe(context, null, null);
	}
	
	/**
	 * Call method to register the device to receive push tokens on your Android device
	 * using the Android account and the device unique hash (ODIN).
	 * 
	 * @param context The application {@link Context}.
	 * @param callback called on finish subscribe call, in success or failure cases.
	 */
	public static void subscribe(Context context, SubscribeCallback callback) {
		subscribe(context, null, callback);
	}
	
	/**
	 * Call method to register the device to receive push tokens on your Android device
	 * using the user identifier and device unique hash (ODIN).
	 * 
	 * @param context The application {@link Context}.
	 * @param email The user identifier. This value will be used on push notifications api
	 * 					looks for devices when sending pushs.
	 */
	public static void subscribe(Context context, String email) {
		subscribe(context, email, null);
	}
	
		
	/**
	 * Call method to register the device to receive push tokens on your Android device
	 * using the user identifier and device unique hash (ODIN).
	 * 
	 * @param context The application {@link Context}.
	 * @param email The user identifier. This value will be used on push notifications api
	 * 					looks for devices when sending pushs.
	 * @param callback called on finish subscribe call, in success or failure cases.
	 */
	public static void subscribe(Context context, String email, SubscribeCallback callback) {
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			String regId = GCMRegistrar.getRegistrationId(context);			
			if ( !regId.equals("") ) {
				subscribe(context, regId, email, callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Call method to register the device to receive push tokens on your Android device using 
	 * the token returned by Google GCM and the device unique hash (ODIN).
	 * 
	 * @param context The application {@link Context}.
	 * @param regId Token obtained by google gcm.
	 * @param email The user identifier. This value will be used on push notifications api
	 * 					looks for devices when sending pushs.
	 * @param callback called on finish subscribe call, in success or failure cases.
	 */
	public static void subscribe(Context context, String regId, String email, SubscribeCallback callback){
		try {
			if (BuildConfig.DEBUG) {
				Log.d(TAG, "Subscribing...");			
			}
			
			new SubscribeTask(context, email, regId, callback).execute();			
		} catch (Exception e) {
			if (BuildConfig.DEBUG) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Sends to the push notification platform a signal that the specified {@code notificationId}
	 * was shown on the application.
	 * 
	 * @param context The application {@link Context}.
	 * @param notificationId The id of the notification.
	 */
	public static void trackNotificationOpened(Context context, String notificationId) {
		try {
			new TrackTask(context, notificationId, TrackTask.Type.PUXXA_NOTIFICATION_OPENED).execute();
		} catch (Exception e) {
			if (BuildConfig.DEBUG) {
				e.printStackTrace();
			}		
		}
	}	
	
	/**
	 * Tracks that the application is running. Using this, you can know how many times the application
	 * was executed and how many devices use it.
	 * 
	 * @param context The application {@link Context}.
	 */
	public static void trackApplicationOpened(Context context) {
		try {
			new TrackTask(context, null, TrackTask.Type.PUXXA_APPLICATION_OPENED).execute();
		} catch (Exception e) {
			if (BuildConfig.DEBUG) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Call method to subscribe or unsubscribe the mobile device to the specified {@link Topic}.
	 * If someone send a message to platform using the name of the topic you will receive the messages
	 * correctly, and if you unsubscribe from that you will lost it.
	 * When the update fails or it is done a {@link TopicCallback} will be executed to inform the user
	 * about the result.
	 * 
	 * @param context The application {@link Context}.
	 * @param topic The specified {@link Topic}.
	 * @param subscribe If true this will attempt to receive messages from topic, otherwise just will unsubscribe
	 * @param callback called on finish update call, in success or failure cases.
	 */
	public static void updateTopic(Context context, Topic topic, Boolean subscribe, TopicCallback callback) {
		try {
			new TopicTask(context, callback).executeUpdate(topic, subscribe);
		} catch (Exception e) {
			if (BuildConfig.DEBUG) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Get the topics registered into the push service account you are configured to
	 * use.
	 * 
	 * @param context
	 * @param callback The callback to return data after get topics information from system
	 */
	public static void getTopics(Context context, TopicCallback callback) {		
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "Getting topics...");			
		}
		
		try {
			new TopicTask(context, callback).execute();			
		} catch (Exception e) {
			if (BuildConfig.DEBUG) {
				e.printStackTrace();
			}
		}	
	}
	
	/**
	 * Get the notifications of the device.
	 * The returned object is a {@link Notification} list. Use it to show
	 * them in your application list. 
	 * 
	 * @param callback The callback to return data about the notification returned from the server
	 */
	public static void getNotifications(Context context, NotificationCallback callback){
		getNotifications(context, callback, null, null);
	}
	
	/**
	 * Get the notifications of the device.
	 * The returned object is a {@link Notification} list. Use it to show
	 * them in your application list. 
	 * 
	 * @param context
	 * @param callback The callback to return data about the notification returned from the server
	 * @param page optional page number you want to use
	 * @param limit optional number of notifications you want to get
	 */
	public static void getNotifications(Context context, NotificationCallback callback, Integer page, Integer limit) {		
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "Getting notifications...");			
		}
		
		try {
			new NotificationTask(context, callback, page, limit).execute();			
		} catch (Exception e) {
			if (BuildConfig.DEBUG) {
				e.printStackTrace();
			}
		}	
	}
	
	//############################ AUXILIAR ###################################	
	/**
	 * Get the value of the string resource with the specified {@code resource_name}.
	 * Use it to get the strings to be used in the class calls.
	 * 
	 * @param context The application {@link Context}.
	 * @param resource_name The system resource name you want to get the value.
	 * @return The {@code resource_name} value or null if there is no defined
	 *         {@code resource_name} in settings file.
	 */
	static String getString(Context context, String resource_name) {
		try {
			int resourceID = context.getResources().getIdentifier(resource_name,
					"string", context.getPackageName());
			
			if (resourceID != 0) {
				return context.getResources().getString(resourceID);
			}
		} catch (Exception e) {
			if (BuildConfig.DEBUG) {
				Log.e(TAG, "getString - resource_name: " + resource_name);
				e.printStackTrace();
			}
		}
		
		return null;
		
	}
	
	/**
	 * Retrieves the name of the first Google account configured in 
	 * settings whose name is an e-mail address.
	 * 
	 * @param context The application {@link Context}
	 * @return accountName The accountName, or null if there is none
	 */
	static String getAccountName(Context context) {
		String accountName = null;
		
		// Retrieves the desired account using regex
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccounts();
		
		for (Account account : accounts) {
			if (GOOGLE.equals(account.type) 
					&& emailPattern.matcher(account.name).matches()) {
				accountName = account.name;
				break;
			}
		}
		
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "Email a ser registrado: " + accountName);
		}
		
		return accountName;
	}
	
	/**
	 * Gets the current subscriber of this device or null if the subscriber is not defined yet.
	 * 
	 * @param context The application {@link Context}.
	 * @return The subscriber or null if it has not defined yet.
	 */
	public static String getSubscriber(Context context) {
		String subscriber = getSetting(context, PUSH_SUBSCRIBER);
		
		if (subscriber == null || subscriber.equals("") ) {
			subscriber = PersistenceUtil.readSubscriberProperties(context);
		}
		
		return subscriber;
	}
	
	/**
 	* Saves any {@code value} on internal settings file of the 
 	* application with the name {@code key} and the associated {@code value}.
 	* 
 	* @param context The application {@link Context}.
 	* @param key The name of the setting (should identify with the content). 
 	* @param value The associated value.
	*/
	static void saveSetting(Context context, String key, String value) {
		SharedPreferences setting = getSharedPreferences(context);
		SharedPreferences.Editor settingEditor = setting.edit();
		settingEditor.putString(key, value);
		settingEditor.commit();
	}

	/**
	 * Gets the configuration value previously saved by {@link #saveSetting(Context, String, String)}
	 * referenced by the name {@code key}.
	 * 
	 * @param context The application {@link Context}.
	 * @param key The name of the setting that the method will retrieve from the file. 
	 * @return The name of the value finded into setting file or null if there is no defined
	 *         {@code key}.
	 */
	static String getSetting(Context context, String key) {
		SharedPreferences setting = getSharedPreferences(context);
		return setting.getString(key, null);
	}
	
	/**
	 * Saves the subscriber to keep it in a persistent way on SDCARD...
	 * 
	 * @param context
	 * @param subscriber
	 */
	static void saveSubscriber(Context context, String subscriber) {
		saveSetting(context, PUSH_SUBSCRIBER, subscriber);
		
		try {
			PersistenceUtil.saveSubscriberProperties(context, subscriber);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Gets the internal settings file from the application to perform
	 * actions like retrieve, write or erase data.
	 * 
	 * @param context The application {@link Context}
	 * @return The {@link SharedPreferences} with the access to internal file.
	 */
	private static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(Puxxa.PUXXA_SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	/**
 	* A helper to verify what values are saved on internal setting file.
 	* For debug only.
 	* 
 	* @param context The application {@link Context}.
 	*/
	static void seeSharedPreferencesValues(Context context) {
		SharedPreferences prefs = getSharedPreferences(context);
		Map<String, ?> keys = prefs.getAll();
 
		for (Map.Entry<String, ?> entry : keys.entrySet()) {
		    Log.d("Preferences Debug", "PUXXA: " + entry.getKey() + ": " + entry.getValue().toString());
		}
	}

}
