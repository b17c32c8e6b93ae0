/*
 * Shows a Street View panorama built in code instead of from a layout: the view gets the
 * activity's saved state, becomes the content view, and hands the panorama asynchronously to
 * onStreetViewPanoramaReady, which moves it to the intent's coordinates.
 */
package com.ellalin.smartsubwaynyc;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;

/** Street View at the double extras "lat" and "lon". */
public class StreetViewActivity extends Activity implements OnStreetViewPanoramaReadyCallback {
    StreetViewPanoramaView mPanoramaView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPanoramaView = new StreetViewPanoramaView(this);
        mPanoramaView.onCreate(savedInstanceState);
        setContentView(mPanoramaView);
        mPanoramaView.getStreetViewPanoramaAsync(this);
    }

    @Override
    public void onStreetViewPanoramaReady(StreetViewPanorama panorama) {
        // A missing extra reads as 0, so absent coordinates place the panorama at latitude 0,
        // longitude 0.
        panorama.setPosition(new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0)));
    }
}
