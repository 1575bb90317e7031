/*
 * Sends topic requests through the inherited task and turns the JSON reply into callback calls. A
 * reply containing "success" has its "data" field parsed by Gson into a list of Topic for
 * onSuccess, and any other reply becomes an onFail message. executeUpdate switches the service to
 * TOPIC_UPDATE and adds the key and subscribe parameters before starting execution. A null
 * callback means results are dropped.
 */
package br.com.solvovia.puxxa;

import android.content.Context;
import android.util.Log;

import br.com.solvovia.puxxa.model.Topic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicTask extends PuxxaTask {


	private TopicCallback callback;
	
	public TopicTask(Context context, TopicCallback callback) {
		super(context, Service.TOPIC);
		this.callback = callback;
	}

	
	public void executeUpdate(Topic topic, Boolean subscribe) {
		// The service change stays on this instance, so a later request from the same object also
		// uses TOPIC_UPDATE.
		super.setService(Service.TOPIC_UPDATE);
		addParameter("key", String.valueOf(topic.getKey()));
		addParameter("subscribe", String.valueOf(subscribe));
		execute();
	}
	
	
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// Success is a case-insensitive substring match on the whole raw reply, lowercased with
		// the default locale.
		if (result != null && result.toLowerCase(Locale.getDefault()).contains("success")) {
			try {
				JSONObject resp = new JSONObject(result);
				
				String data = resp.getString("data");
				
				if (callback!=null) {
					Type listType = new TypeToken<List<Topic>>(){}.getType();
					List<Topic> topics = new Gson().fromJson(data, listType);
					callback.onSuccess(topics);
				}
			} catch (JSONException e) {
				Log.e("Topic", "JsonException when getting data from server response.");
				if (callback!=null) {
					callback.onFail("Error getting data from server response");
				}
			}
		} else if (callback != null && result == null) {
			callback.onFail("Error");
		} else if (callback!=null){
			try {
				JSONObject resp = new JSONObject(result);
				
				String errorMesage = resp.getString("message");
				String code = resp.getString("code");
				
				// A parameter error whose message mentions a subscriber gets a fixed
				// not-subscribed message; other server messages pass through unchanged.
				if (errorMesage.contains("subscriber") && "ERROR_PARAMETER".equals(code)) {
					callback.onFail("This device was not subscribed yet.");
				}
				else {
					callback.onFail(errorMesage);
				}
			} catch (JSONException e) {
				Log.e("Topic", "JsonException when getting the error message from server response.");
				if (callback != null) {
					callback.onFail("Error");
				}
			}			
		}
	}
}
