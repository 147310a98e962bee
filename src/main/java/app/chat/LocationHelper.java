/*
 * Tracks the device position: the constructor registers this listener with whichever of the
 * network and GPS providers are enabled and seeds location from their last-known fixes, after
 * which the system's callbacks keep feeding useFix. latitude and longitude mirror whichever fix
 * useFix last accepted.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The phone's position for the distance filters. Made only once the location permission is
 * granted. It starts from the newest last-known fix of the enabled providers and keeps listening
 * to them; the owner calls locationManager.removeUpdates(helper) when it pauses.
 */
public class LocationHelper implements LocationListener {
	/**
	 * Minimum interval between updates in milliseconds (one minute); the next constant is the
	 * minimum movement in meters. Both are passed to requestLocationUpdates.
	 */
	public static final long MIN_TIME = 60000;
	public static final float MIN_DISTANCE = 10;

	public final Activity activity;
	public LocationManager locationManager;
	public boolean canGetLocation = false;
	public Location location;
	public double latitude;
	public double longitude;

	public LocationHelper(Activity activity) {
		this.activity = activity;
		getLocation();
	}

	public Location getLocation() {
		try {
			locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			boolean gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// True when at least one provider is on, even if neither has a last-known fix, so
			// location can still be null here.
			canGetLocation = gpsOn || networkOn;
			if (networkOn) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
				useFix(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
			}
			if (gpsOn) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
				useFix(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			canGetLocation = false;
		}
		return location;
	}

	public void useFix(Location fix) {
		// A fix replaces the current one only when it is at least as new. On equal times the later
		// call wins, so GPS, handled second in getLocation, overrides a network fix with the same
		// time.
		if (fix != null && (location == null || fix.getTime() >= location.getTime())) {
			location = fix;
			latitude = fix.getLatitude();
			longitude = fix.getLongitude();
		}
	}

	@Override
	public void onLocationChanged(Location fix) {
		useFix(fix);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
