/*
 * Drives StationActivity under Robolectric, setting the static App.sStation before each build and
 * reading results back through shadows and the static App fields. The tests cover four things:
 * favourites made on the panel and then read by FavoriteActivity, the notice list once its
 * background load ends, the start and end buttons' result codes, and the trip screen they open.
 * setUp goes through TestUtil.launch, so each test begins with newly opened database helpers and
 * the local status feed running.
 */
package com.ellalin.smartsubwaynyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.item.ServiceItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The station panel: jobs 5 (favourites) and 8 (station notices), and the trip it opens. */
@RunWith(RobolectricTestRunner.class)
public class StationActivityTest {

    @Before
    public void setUp() throws Exception {
        // launch() also runs MainActivity and swallows the panel it starts, so that started
        // activity does not show up in the shadows read below.
        TestUtil.launch();
    }

    StationActivity panel(String stationId) {
        // dayMode true takes the day map's point for the id; the StationItem returned carries
        // every line drawn at that point.
        App.sStation = TestUtil.station(stationId, true);
        return Robolectric.buildActivity(StationActivity.class, new Intent().putExtra("stationPointH", 100)).setup().get();
    }

    @Test
    public void launchPanelClosesAtOnce() {
        // Only an unrelated extra is passed, with no station point, and the panel finishes inside
        // setup().
        StationActivity station = Robolectric.buildActivity(StationActivity.class, new Intent().putExtra("test", "aa")).setup().get();
        assertTrue(station.isFinishing());
    }

    @Test
    public void panelOpensTimetableAndFavoriteOpensFromFavoritesUntilRemoved() {
        StationActivity station = panel("A27");
        station.findViewById(R.id.station_btn_timetable).performClick();
        // Only the started component is checked, not its extras.
        assertEquals(TimeTableActivity.class.getName(), shadowOf(station).getNextStartedActivity().getComponent().getClassName());
        TextView favorite = station.findViewById(R.id.station_btn_favorite);
        favorite.performClick();
        // The same TextView toggles its label, so its text shows whether the station is now a
        // favourite.
        assertEquals("Unfavorite", favorite.getText().toString());

        // Built after the favourite is stored, so its list reflects that one entry.
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ListView list = favorites.findViewById(R.id.favorite_list);
        assertEquals(1, list.getAdapter().getCount());
        // Cleared so the checks below prove that tapping the favourite set App.sStation again,
        // rather than leaving the panel's station in place.
        App.sStation = null;
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(favorites).getResultCode());
        assertEquals("42 St-Port Authority Bus Terminal", App.sStation.getName());
        // size() counts the lines held by the chosen station; there are two here.
        assertEquals(2, App.sStation.size());

        // The still-live panel's button is clicked again, which removes the favourite.
        favorite.performClick();
        assertEquals("Favorite", favorite.getText().toString());
        // A new FavoriteActivity is built because the earlier one filled its list at setup.
        favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        assertEquals(0, ((ListView) favorites.findViewById(R.id.favorite_list)).getAdapter().getCount());
        // With zero favourites the empty view is shown.
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.favorite_empty).getVisibility());
    }

    ListView notices(StationActivity station) throws Exception {
        final ListView list = station.findViewById(R.id.notice_list);
        // The progress view turns GONE once notices are loaded, and the feed answers only after
        // 300 ms. waitFor pumps the main looper so the result can be posted, for up to 500 rounds,
        // about 10 s.
        TestUtil.waitFor(() -> station.findViewById(R.id.fragment_notice_progress).getVisibility() == View.GONE);
        return list;
    }

    @Test
    public void panelListsStatusOfItsOwnLinesOnly() throws Exception {
        ListView list = notices(panel("A27"));
        // One row per line group the station serves: A27 lies on the ACE group only, and the
        // sample feed gives it 2 issues.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ACE", ((ServiceItem) list.getAdapter().getItem(0)).name);
        assertEquals(2, ((ServiceItem) list.getAdapter().getItem(0)).issueCount);

        // A second panel replaces App.sStation; at 127 only the 123 group is listed, so other
        // groups' notices are left out.
        list = notices(panel("127"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("123", ((ServiceItem) list.getAdapter().getItem(0)).name);
    }

    @Test
    public void startAndEndBothChosenOpenTheTrip() {
        // Both ends are cleared so that the first click leaves only the start chosen.
        App.sStationFrom = null;
        App.sStationTo = null;
        StationActivity station = panel("123");
        station.findViewById(R.id.station_btn_start).performClick();
        // Result data 2 marks a chosen start; no activity starts while the end is missing.
        assertEquals(2, shadowOf(station).getResultIntent().getIntExtra("data", 0));
        assertNull(shadowOf(station).getNextStartedActivity());

        // App.sStationFrom still holds the start chosen above, so choosing an end here gives data
        // 1, stores Jay St-MetroTech and opens TripSelectActivity.
        station = panel("A41");
        station.findViewById(R.id.station_btn_end).performClick();
        assertEquals(1, shadowOf(station).getResultIntent().getIntExtra("data", 0));
        assertEquals("Jay St-MetroTech", App.sStationTo.getName());
        assertEquals(TripSelectActivity.class.getName(), shadowOf(station).getNextStartedActivity().getComponent().getClassName());
    }
}
