// Stand-in for Google Play services' LocationCallback (com.google.android.gms.location), which needs
// Google Play services on the device: overridden to receive location updates.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public LocationCallback() {
    }

    public void onLocationResult(LocationResult result) {
    }
}
