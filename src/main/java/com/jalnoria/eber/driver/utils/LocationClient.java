/*
 * Location updates from the framework's LocationManager. connect asks every enabled provider but
 * the passive one for fixes and then reports onConnected from the main looper, after connect has
 * returned; each fix goes to onLocationChanged; disconnect stops the updates. A missing location
 * permission is logged and leaves the client without fixes.
 */
package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
    private static final long UPDATE_INTERVAL = 5000L;

    private final LocationManager locationManager;
    private LocationListener listener;
    private final android.location.LocationListener providerListener =
            new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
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
            };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    public void connect() {
        try {
            for (String provider : locationManager.getProviders(true)) {
                // The passive provider hands on the other providers' fixes: each would come twice.
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0f,
                            providerListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            AppLogger.logException("LocationClient", e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConnected(null);
            }
        });
    }

    /**
     * The newest last-known fix of the enabled providers, or null when there is none.
     */
    public Location getLastLocation() {
        Location lastLocation = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null
                        && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
        } catch (SecurityException e) {
            AppLogger.logException("LocationClient", e);
        }
        return lastLocation;
    }

    public void disconnect() {
        locationManager.removeUpdates(providerListener);
    }

    public interface LocationListener {
        void onLocationChanged(Location location);

        void onConnected(Bundle bundle);
    }
}
