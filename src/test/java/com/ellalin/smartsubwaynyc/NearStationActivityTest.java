/*
 * Covers the nearby-stations screen. Without the permission, the main screen's near button only
 * asks for coarse location; with it, the button starts a screen for result. A simulated GPS fix
 * then fills the list and the map markers with stations sorted by distance, widening to 1 km when
 * none lies within 600 m. Other checks: a marker's info window opens StreetViewActivity with that
 * station's coordinates, a picked row returns through App.sStation, and a fix that comes before
 * the map exists is still shown.
 */
package com.ellalin.smartsubwaynyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.item.StationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 6: nearby stations and Street View. */
@RunWith(RobolectricTestRunner.class)
public class NearStationActivityTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // TestUtil.launch supplies a running MainActivity for each test.
        main = TestUtil.launch();
    }

    Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    NearStationActivity openAt(double lat, double lon) {
        NearStationActivity near = Robolectric.buildActivity(NearStationActivity.class).setup().get();
        // The fix is pushed through the shadowed LocationManager to the listeners the activity
        // registered during setup, and the looper is drained so the list and markers are built.
        shadowOf((LocationManager) near.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(lat, lon));
        TestUtil.waitForIdle();
        return near;
    }

    @Test
    public void withoutPermissionTheTapOnlyAsks() {
        main.findViewById(R.id.main_top_bar_near).performClick();
        TestUtil.waitForIdle();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request uses request code 2 and names coarse location first.
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main).getNextStartedActivity(); // the system's permission dialog
        // After the permission dialog nothing else was started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fixListsNearestStationsFirstAndPicksAndShowsStreetView() {
        shadowOf((Application) TestUtil.context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.main_top_bar_near).performClick();
        TestUtil.waitForIdle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // With permission granted, the tap starts an activity for result with request code 14.
        assertEquals(14, request.requestCode);

        // on 7 Av at W 41 St: Times Sq, Port Authority and both 34 St stations lie within 600 m
        NearStationActivity near = openAt(40.7547, -73.9882);
        ListView list = near.findViewById(R.id.near_station_list);
        assertEquals(4, list.getAdapter().getCount());
        int last = 0;
        // Each distance must be at least the one before and below 600 m, so the list runs nearest
        // first.
        for (int i = 0; i < near.mArrayList.size(); i++) {
            int distance = near.mArrayList.get(i).getCurrentLineItem().getDistance();
            assertTrue(distance >= last && distance < 600);
            last = distance;
        }
        assertEquals("Times Sq-42 St", near.mArrayList.get(0).getName());
        // The row shows the distance in whole metres followed by "m".
        assertEquals(near.mArrayList.get(0).getCurrentLineItem().getDistance() + "m",
                ((TextView) list.getChildAt(0).findViewById(R.id.item_near_distance)).getText().toString());
        // There is one marker per listed station, in list order, so marker 0 is the nearest.
        assertEquals(4, near.mMarkerList.size());
        assertEquals("Times Sq-42 St", near.mMarkerList.get(0).getTitle());

        // onInfoWindowClick is called directly with the second marker; the resulting intent must
        // carry that station's coordinates as the double extras "lat" and "lon".
        near.onInfoWindowClick(near.mMarkerList.get(1));
        Intent streetView = shadowOf(near).getNextStartedActivity();
        assertEquals(StreetViewActivity.class.getName(), streetView.getComponent().getClassName());
        assertEquals(near.mArrayList.get(1).getCurrentLineItem().getLatLng().latitude, streetView.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(near.mArrayList.get(1).getCurrentLineItem().getLatLng().longitude, streetView.getDoubleExtra("lon", 0), 1e-9);

        StationItem first = near.mArrayList.get(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(near).getResultCode());
        // Picking a row ends with RESULT_OK and puts the same StationItem instance, checked by
        // identity, into App.sStation.
        assertSame(first, App.sStation);
    }

    @Test
    public void noStationWithin600mFallsBackToOneKilometre() {
        shadowOf((Application) TestUtil.context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // on the Hudson River Greenway at W 36 St
        NearStationActivity near = openAt(40.7560, -74.0040);
        assertFalse(near.mArrayList.isEmpty());
        for (StationItem station : near.mArrayList) {
            int distance = station.getCurrentLineItem().getDistance();
            // Every listed station must lie between 600 and 1000 m away.
            assertTrue(distance >= 600 && distance <= 1000);
        }
    }

    @Test
    public void fixBeforeTheMapIsReadyIsShownOnceItIs() {
        shadowOf((Application) TestUtil.context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only create and start are run, so mMap is still null when onLocationChanged gets the
        // fix; after idling, the list and all four markers must still appear.
        NearStationActivity near = Robolectric.buildActivity(NearStationActivity.class).create().start().get();
        assertNull(near.mMap);
        near.onLocationChanged(fix(40.7547, -73.9882));
        TestUtil.waitForIdle();
        assertEquals(4, ((ListView) near.findViewById(R.id.near_station_list)).getAdapter().getCount());
        assertEquals(4, near.mMarkerList.size());
    }
}
