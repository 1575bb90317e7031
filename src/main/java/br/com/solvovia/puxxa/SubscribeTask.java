package br.com.solvovia.puxxa;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This class is the asynchronous task to make the call to the server to subscribe a new device.
 * You should call {@link Puxxa#subscribe(Context)} giving your application's
 * {@link Context} to make calls correctly.</p>
 * 
 *
 */
public class SubscribeTask extends LocatedPuxxaTask {
	
	/**
	 * The callback to notify that the subscribe has been done.
	 */
	private SubscribeCallback callback;
	
	/**
	 * Creates a new AsyncTask to execute on Android background to subscribe a new device to be
	 * reached with push notifications.
	 * 
	 * @param context The current Android application context to access internal
	 * 				          configuration files and resources if needed.
	 * @param user The user identifier that the messages will be forwarded.
	 * @param deviceId The device delivery identifier returned by GCM.
	 * @param callback The {@link SubscribeCallback} to be executed when the HTTP call is
	 *				         finished.
	 */
	public SubscribeTask(Context context, String user, String deviceId, SubscribeCallback callback) {
		super(context, Service.SUBSCRIBE);
		this.callback = callback;				
		
		//persist deviceToken retrieved by Google GCM
		Puxxa.saveSetting(context, Puxxa.DEVICE_TOKEN, deviceId);
		
		//PUSH SERVICES PARAMETERS
		addParameter("regid", deviceId);
		addParameter("pushservicetype", "gcm");
		addParameter("account", Puxxa.getAccountName(context));
		addParameter("login", user);
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result != null && result.toLowerCase(Locale.getDefault()).contains("success")) {
			try {
				JSONObject jObj = new JSONObject(result);
				JSONObject jData = jObj.getJSONObject("data");
				
				if ( jData != null ) {
					String subsc = jData.getString("subscriber");
					if ( subsc != null && !subsc.equals("") ) {
						Puxxa.saveSubscriber(context, subsc);
						
						if (BuildConfig.DEBUG) {
							Log.v(Puxxa.TAG, "Subscribed with Success!");
						}
						
						if ( callback != null ) {
							callback.onSuccess();
						}
					} else {
						if (BuildConfig.DEBUG) {
							Log.e(Puxxa.TAG, "No subscribed!");
						}
						
						if (callback != null) {
							callback.onFail("No subscribed!");
						}
					}
				}
			} catch(JSONException e) {
				e.printStackTrace();
				
				if (callback != null) {
					callback.onFail("Error getting data from server response");
				}
			}
		} else {
			if (callback != null) {
				try {
					if (result == null) {
						callback.onFail("Error");
					} else {
						JSONObject resp = new JSONObject(result);
						String errorMesage = resp.getString("message");
						callback.onFail(errorMesage);
					}
				} catch(JSONException e) {
					if (BuildConfig.DEBUG) {
						Log.e("Topic", "JsonException when getting the error message from server response.");				
					}
			
					if (callback != null) {
						callback.onFail("Error");
					}
				}
			}
		}

	}

}
