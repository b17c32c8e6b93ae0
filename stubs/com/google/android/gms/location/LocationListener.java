// Stand-in for Google Play services (not served here): receives fused location fixes.
package com.google.android.gms.location;

public interface LocationListener {
    void onLocationChanged(android.location.Location location);
}
