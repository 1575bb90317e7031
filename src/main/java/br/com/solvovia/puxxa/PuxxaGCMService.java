/*
 * GCM callback service for the SDK. It supplies GCM with sender ids: those from the base class
 * plus the project id saved by Puxxa.registrar. On registration it re-reads the saved login and
 * calls Puxxa.subscribe to send the device to the push server. The other callbacks only log or
 * defer to the base class.
 */
package br.com.solvovia.puxxa;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Service class to interact with GCM callbacks.
 * 
 */
public class PuxxaGCMService extends GCMBaseIntentService {

	@Override
	protected String[] getSenderIds(Context context) {
		String[] senderIds = null;
		// Any exception from the base lookup is logged and treated as no ids, so the saved project
		// id alone can still be returned.
		try {
			senderIds = super.getSenderIds(context);
		} catch (Exception e) {
			Log.w(Puxxa.TAG, e.getMessage());
		}
		
		String senderId = Puxxa.getSetting(context, Puxxa.GOOGLE_PROJECT_ID);
		if ( senderId != null ) {
			if (senderIds == null) {
				senderIds = new String[] { senderId };
			} else {
				// Appends rather than replaces, e.g. base ["a"] plus saved "b" gives ["a", "b"].
				String[] temp = new String[senderIds.length + 1];
				for (int i = 0; i < senderIds.length; i++) {
					temp[i] = senderIds[i];
				}
				temp[senderIds.length] = senderId;
				senderIds = temp;
			}
		}
		
		// Null when neither source yields an id.
		return senderIds;
	}
	
	@Override
	protected void onError(Context context, String error) {
		Log.d(context.getPackageName(), "onError: " + error);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(context.getPackageName(), "onRegistered: " + registrationId);
		
		String userLogin = Puxxa.getSetting(context, Puxxa.KEY_AUTH_LOGIN);
		Log.d(context.getPackageName(), "after register, has email: " + userLogin);
		// Subscribe looks up the registration id again itself instead of taking registrationId
		// from here.
		Puxxa.subscribe(getApplication(), userLogin);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(context.getPackageName(), "onUnregistered: " + registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d(context.getPackageName(), "onMessage");
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {		
		super.onDeletedMessages(context, total);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}	

}
