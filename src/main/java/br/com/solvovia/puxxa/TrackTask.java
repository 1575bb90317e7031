/*
 * Sends a tracking event of one of three kinds, with the enum name as type and an optional value.
 */
package br.com.solvovia.puxxa;

import android.content.Context;

public class TrackTask extends LocatedPuxxaTask {

	public static enum Type {
		PUXXA_APPLICATION_OPENED,
		PUXXA_NOTIFICATION_OPENED,
		PUXXA_NOTIFICATION_RECEIVED;
	}
	
	
	
	public TrackTask(Context context, String value, Type type) {
		super(context, Service.TRACK);

		if (value != null) {
			addParameter("value", value);
		}

		addParameter("type", type.name());
	}
}
