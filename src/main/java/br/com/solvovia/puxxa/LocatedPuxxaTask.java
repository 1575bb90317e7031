package br.com.solvovia.puxxa;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * A {@link PuxxaTask} that adds the current latitude and longitude (the last known location, when
 * there is one) to the request's parameters.
 */
public class LocatedPuxxaTask extends PuxxaTask {

	public LocatedPuxxaTask(Context context, Service service) {
		super(context, service);

		Location location = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				Location last = manager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
		} catch (SecurityException e) {
			Log.w(Puxxa.TAG, "No permission to read the location");
		}

		if (location != null) {
			addParameter("latitude", String.valueOf(location.getLatitude()));
			addParameter("longitude", String.valueOf(location.getLongitude()));
		}
	}
}
