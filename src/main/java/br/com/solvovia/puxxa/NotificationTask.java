package br.com.solvovia.puxxa;

import android.content.Context;
import android.util.Log;

import br.com.solvovia.puxxa.model.Notification;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This class is the asynchronous task to get the system notifications.
 * You can use it to show in a notification tab in your application.</p>
 * 
 *
 */
public class NotificationTask extends PuxxaTask {

	/**
	 * Keeps the specified callback as local reference.
	 */
	private NotificationCallback callback;
	
	/**
	 * Creates a new PuxxaTask instance for the specified {@link Context} and
	 * {@link Service}.
	 * When the task is finished the notifications list is returned to the specific
	 * callback. See {@link NotificationCallback}.
	 *  
	 * @param context {@link Context} to read preferences
	 * @param callback {@link NotificationCallback} to return data about the notification returned from the server
	 * @param page optional page number you want to use
	 * @param limit optional number of notifications you want to get
	 */
	public NotificationTask(Context context, NotificationCallback callback, Integer page, Integer limit) {
		super(context, Service.NOTIFICATION);
		
		this.callback = callback;

		if (page != null) {
			this.addParameter("page", page.toString());
		}
		if (limit != null) {
			this.addParameter("limit", limit.toString());
		}
	}

	@Override
	protected void onPostExecute(String result) {		
		super.onPostExecute(result);

		if (result != null && result.toLowerCase(Locale.getDefault()).contains("success")) {
			try {
				String data = new JSONObject(result).getString("data");
				
				if (callback != null){
					Type listType = new TypeToken<List<Notification>>(){}.getType();
					List<Notification> notifications = new Gson().fromJson(data, listType);
					callback.onSucess(notifications);
				}

			} catch (JSONException e) {
				Log.e("Notification", "JsonException when getting data from server response.");

				if (callback != null) {
					callback.onFail("Error getting data from server response");
				}
			}
		} else {
			if (callback != null) {
				try {
					String callbackMessage = "Problem getting the notifications. Please, verify your connection.";
					if (result != null) {
						JSONObject resp = new JSONObject(result);
	
						String errorMesage = resp.getString("message");
						String code = resp.getString("code");
						if (errorMesage.contains("subscriber") && "ERROR_PARAMETER".equals(code)) {
							callbackMessage = "This device was not subscribed yet.";
						} else {
							callbackMessage = errorMesage;
						}
					}

					callback.onFail(callbackMessage);
				} catch (JSONException e) {
					Log.e("Notification", "JsonException when getting the error message from server response.");

					if (callback != null) {
						callback.onFail("Error");
					}
				}
			}
		}
	}
}
