// Stand-in for Google Maps (Play services, not served here): the Street View panorama, which keeps the position
// it is set to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {
    private LatLng mPosition;

    public void setPosition(LatLng position) {
        mPosition = position;
    }
}
