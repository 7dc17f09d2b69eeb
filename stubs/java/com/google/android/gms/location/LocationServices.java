// Stand-in for Google Play services' LocationServices (com.google.android.gms.location), which needs
// Google Play services on the device: hands out a FusedLocationProviderClient backed by
// android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
