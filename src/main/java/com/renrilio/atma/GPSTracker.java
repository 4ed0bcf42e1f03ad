/*
 * Tracks the device position through the LocationManager. Construction registers this object for
 * updates from the network and GPS providers and seeds the position from each provider's last
 * known fix; later fixes arrive through onLocationChanged. updatePosition is the only writer of
 * location, latitude and longitude, and it ignores null, so the fields keep the last non-null fix
 * and latitude and longitude stay 0.0 until one comes. The activity passed in is used only for the
 * settings dialog.
 */
package com.renrilio.atma;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/** The device's position from the LocationManager's GPS or network provider. */
public class GPSTracker implements LocationListener {

    /**
     * Updates are requested no more often than every 60,000 ms and only after about 10 metres of
     * movement.
     */
    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    private final Activity mActivity;
    private final LocationManager locationManager;

    private boolean canGetLocation;
    private Location location;
    private double latitude;
    private double longitude;

    public GPSTracker(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reading at construction fills the fields and registers the providers as soon as the
        // tracker exists.
        getLocation();
    }

    /** Reads the position again, from GPS where it is on, else from the network; the caller holds the permission. */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // When both providers are off nothing is registered and location keeps its previous value,
        // which may be null.
        canGetLocation = isGPSEnabled || isNetworkEnabled;
        // Network is read before GPS, so when both have a last known fix the GPS one overwrites it
        // and wins.
        if (isNetworkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            // getLastKnownLocation gives null when the provider has no fix yet; updatePosition
            // then leaves the previous values.
            updatePosition(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        }
        if (isGPSEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            updatePosition(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
        // May be an older fix, or null if no provider has given one yet.
        return location;
    }

    private void updatePosition(Location newLocation) {
        if (newLocation != null) {
            location = newLocation;
            latitude = newLocation.getLatitude();
            longitude = newLocation.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Offers the location settings when neither GPS nor the network provider is on. */
    public void showSettingsAlert() {
        // Settings opens the system screen for location sources; Cancel only dismisses the dialog.
        new AlertDialog.Builder(mActivity)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // Later fixes from either provider pass through the same null check as the first reads.
        updatePosition(newLocation);
    }

    /**
     * The provider callbacks do nothing, so canGetLocation changes only when getLocation runs
     * again.
     */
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
