/*
 * Turns each incoming push message into a status-bar notification that opens MainActivity.
 * onMessage lets the base service handle the message first, then reads the "msg" text and an
 * optional JSON string "userdefinedparam", whose "tabindex" and "url" keys become extras on the
 * launch intent. The "id" extra is always copied as well. The current time, cut to an int, serves
 * both as the PendingIntent request code and as the notification id.
 */
package br.com.solvovia.brainfeed.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.solvovia.brainfeed.MainActivity;
import br.com.solvovia.brainfeed.R;
import br.com.solvovia.puxxa.PuxxaGCMService;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentServiceDefault extends PuxxaGCMService {

	/*
	 * (non-Javadoc)
	 * @see br.com.solvovia.puxxa.PuxxaGCMService#onMessage(android.content.Context, android.content.Intent)
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// The base service sees the message before any notification is built here.
		super.onMessage(context, intent);

		String message = intent.getStringExtra("msg");
		Log.d("message ", String.valueOf(message));

		String userdefinedparam = intent.getStringExtra("userdefinedparam");

		Integer tabindex = null;
		String url = null;
		// A null, empty or whitespace-only parameter is skipped. A malformed JSON string, or a
		// non-numeric "tabindex", only prints the stack trace, and any value already read is kept.
		if (userdefinedparam != null && userdefinedparam.trim().equals("") == false) {
			JSONObject userdefinedparamJSON;
			try {
				userdefinedparamJSON = new JSONObject(userdefinedparam);
				if (userdefinedparamJSON.has("tabindex")) {
					tabindex = userdefinedparamJSON.getInt("tabindex");
				}
				if (userdefinedparamJSON.has("url")) {
					url = userdefinedparamJSON.getString("url");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		if (tabindex != null) {
			notificationIntent.putExtra(MainActivity.NOTIFICATION_PUSH_TABINDEX, tabindex);
		}
		if (url != null) {
			notificationIntent.putExtra(MainActivity.NOTIFICATION_PUSH_URL, url);
		}

		// The cast keeps the low 32 bits of the millisecond clock. A new request code per message
		// gives each notification its own PendingIntent, so FLAG_CANCEL_CURRENT does not replace
		// an earlier notification's extras.
		int requestID = (int) System.currentTimeMillis();
		String notificationCod = intent.getStringExtra("id");
		notificationIntent.putExtra(MainActivity.NOTIFICATION_COD, notificationCod);
		// If MainActivity is already in the task, the activities above it are cleared and it
		// receives the intent.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pending = PendingIntent.getActivity(context, requestID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		Notification note = new Notification(R.drawable.ic_launcher, "Notificação do " + getString(R.string.app_name) + ": " + message, System.currentTimeMillis());
		note.setLatestEventInfo(context, "Notificação do " + getString(R.string.app_name), message, pending);

		note.defaults |= Notification.DEFAULT_SOUND;
		note.defaults |= Notification.DEFAULT_VIBRATE;
		note.defaults |= Notification.DEFAULT_LIGHTS;

		// The notification is removed once the user taps it.
		note.flags |= Notification.FLAG_AUTO_CANCEL;

		notificationManager.notify(requestID, note);
	}
}
