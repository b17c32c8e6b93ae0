// Stand-in for Google Play services (not served here): how often fixes are wanted.
package com.google.android.gms.location;

public class LocationRequest {
    long mInterval = 5000;

    public static LocationRequest create() {
        return new LocationRequest();
    }
}
