/*
 * Asks the LocationManager once, in the constructor, which of the GPS and network providers is on.
 * It keeps the first last known fix it finds, trying GPS first. The getters only read that stored
 * state and never request a new fix, so they return what was known when the object was built.
 */
package com.zenrilix.rahul.morningalarm.Common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Reads the device's last known location from the GPS or the network provider. When neither is on,
 * showSettingsAlert offers to open the location settings.
 */
public class GPSTracker {

    private final Context mContext;
    private boolean canGetLocation = false;
    private Location location;

    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                // Only the first non-null fix is kept, so a GPS fix wins over a network one.
                // canGetLocation can be true while location stays null.
                if (location == null) location = locationManager.getLastKnownLocation(provider);
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    /**
     * With no stored fix this gives 0, the same value as a real point on the equator.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("Location is off")
                .setMessage("Turn on location to fill the address from where you are.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tracker does not see a change made here until a new GPSTracker is
                        // built, because only the constructor reads the providers.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
