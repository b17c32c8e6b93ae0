/*
 * Tests HYPathFinder's earliest-arrival search directly, then TripSelectActivity's display of its
 * results. find() looks up day-mode stations and passes a departure in seconds after midnight;
 * setUp pins the App's day of week to 1. open() sets the static App.sStationFrom and
 * App.sStationTo and waits until the summary appears. showTrip then swaps in given stop nodes, and
 * the prev and next buttons move to other trains.
 */
package com.ellalin.smartsubwaynyc;

import static org.junit.Assert.*;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.al.HYPathFinder;
import com.ellalin.smartsubwaynyc.al.item.HYStopNode;
import com.ellalin.smartsubwaynyc.al.item.HYStopNodeResult;
import com.ellalin.smartsubwaynyc.common.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 11: the trip from 72 St (1) to Jay St-MetroTech (A), leaving at 08:00 on a weekday. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    @Before
    public void setUp() throws Exception {
        // Newly opened database helpers, and the local feed started once per JVM.
        TestUtil.freshInstall();
        ((App) TestUtil.context()).setDayOfWeek(1);
    }

    HYStopNodeResult find(String from, String to, int departure) {
        // departure is in seconds after midnight: 28800 = 8 × 3600, which is 08:00.
        return new HYPathFinder(TestUtil.context()).find_path(TestUtil.station(from, true), TestUtil.station(to, true), departure, 1);
    }

    @Test
    public void earliestArrivalChangesAtColumbusCircle() {
        HYStopNodeResult result = find("123", "A41", 28800);
        // Stop ids read line_stop: three stops on the 1, then the A from the transfer station on.
        String[] stops = {"1_123", "1_124", "1_125", "A_A24", "A_A27", "A_A28", "A_A31", "A_A32", "A_A41"};
        // Arrival times are in seconds, for example 29160 = 08:06 and 31800 = 08:50. That is 44
        // minutes, matching the summary checked in the screen test.
        int[] times = {29160, 29280, 29400, 30480, 30720, 30840, 31080, 31200, 31800};
        assertEquals(stops.length, result.HYStopNodeAry.size());
        for (int i = 0; i < stops.length; i++) {
            HYStopNode node = result.HYStopNodeAry.get(i);
            assertEquals(stops[i], node.stop_id);
            assertEquals(times[i], node.arrival_time);
            // Only the fourth node, A_A24 at 59 St-Columbus Circle, is marked as the transfer.
            assertEquals(i == 3, node.isTransFer);
        }
        // The last node's count holds the trip's total of transfers.
        assertEquals(1, result.HYStopNodeAry.get(8).trans_count);
        assertEquals("72 St - 66 St-Lincoln Center - 59 St-Columbus Circle - 42 St-Port Authority Bus Terminal - 34 St-Penn Station - 14 St - W 4 St-Wash Sq - Jay St-MetroTech", result.path);

        // no train leaves after the day's sheet; the A skips 50 St by day, but a night trip stops there
        assertNull(find("123", "A41", 100000));
        // 3600 × 2 is 02:00; the last stop id, after the "_", must be A25.
        HYStopNodeResult night = find("A27", "A25", 3600 * 2);
        assertEquals("A25", night.HYStopNodeAry.get(night.HYStopNodeAry.size() - 1).stop_id.split("_")[1]);
    }

    /** The trip screen between two stations, once it shows its first trip. */
    TripSelectActivity open(String from, String to) throws Exception {
        App.sStationFrom = TestUtil.station(from, true);
        App.sStationTo = TestUtil.station(to, true);
        TripSelectActivity trip = Robolectric.buildActivity(TripSelectActivity.class).setup().get();
        TextView summary = trip.findViewById(R.id.trip_select_txt_summary);
        // The summary stays empty until the first trip has been found.
        TestUtil.waitFor(() -> summary.getText().length() > 0);
        return trip;
    }

    String firstTime(TripSelectActivity trip) {
        // Child 0 of each stop row holds its time.
        LinearLayout row = (LinearLayout) ((LinearLayout) trip.findViewById(R.id.trip_select_layout_stops)).getChildAt(0);
        return ((TextView) row.getChildAt(0)).getText().toString().trim();
    }

    @Test
    public void screenListsStopsAndMovesToOtherTrains() throws Exception {
        TripSelectActivity trip = open("123", "A41");
        TextView summary = trip.findViewById(R.id.trip_select_txt_summary);

        // Replaces the trip shown at open with the 08:00 result.
        trip.showTrip(find("123", "A41", 28800).HYStopNodeAry);
        LinearLayout stops = trip.findViewById(R.id.trip_select_layout_stops);
        // One row per node, nine in all.
        assertEquals(9, stops.getChildCount());
        // Child 2 of a row holds the stop name, with a transfer suffix on the fourth row.
        assertEquals("  59 St-Columbus Circle  (transfer)", ((TextView) ((LinearLayout) stops.getChildAt(3)).getChildAt(2)).getText().toString());
        assertEquals("72 St to Jay St-MetroTech: 44 min, 1 transfer(s)", summary.getText().toString());

        // Next shows the following train, which leaves at 08:21 and arrives at 09:05. Prev twice
        // then steps back past the 08:06 train to the 07:51 one.
        trip.findViewById(R.id.trip_select_btn_next).performClick();
        assertEquals("08:21", firstTime(trip));
        assertEquals("09:05", ((TextView) ((LinearLayout) stops.getChildAt(8)).getChildAt(0)).getText().toString().trim());
        trip.findViewById(R.id.trip_select_btn_prev).performClick();
        trip.findViewById(R.id.trip_select_btn_prev).performClick();
        assertEquals("07:51", firstTime(trip));

        // Departure 0 gives the day's first train, 00:36, so prev finds nothing earlier and keeps
        // that train.
        trip.showTrip(find("123", "124", 0).HYStopNodeAry);
        trip.findViewById(R.id.trip_select_btn_prev).performClick();
        assertEquals("No earlier train today", summary.getText().toString());
        assertEquals("00:36", firstTime(trip));
    }

    @Test
    public void passedStopIsLeftOutAndSameStationIsNoRide() throws Exception {
        // Start and end are the same station: one row, 0 min and 0 transfers.
        TripSelectActivity trip = open("120", "120");
        TextView summary = trip.findViewById(R.id.trip_select_txt_summary);
        LinearLayout stops = trip.findViewById(R.id.trip_select_layout_stops);
        assertEquals("96 St to 96 St: 0 min, 0 transfer(s)", summary.getText().toString());
        assertEquals(1, stops.getChildCount());

        // 22:50 on a weekday: the 22:58 A stops at 50 St, the 22:43 before it passes it
        trip.showTrip(find("A24", "A27", 82200).HYStopNodeAry);
        // Three rows: 59 St, 50 St and 42 St.
        assertEquals(3, stops.getChildCount());
        trip.findViewById(R.id.trip_select_btn_prev).performClick();
        assertEquals(2, stops.getChildCount());
        assertEquals("22:43", firstTime(trip));
        assertEquals("  42 St-Port Authority Bus Terminal", ((TextView) ((LinearLayout) stops.getChildAt(1)).getChildAt(2)).getText().toString());
        // The summary follows the shown train: 4 min from 22:43.
        assertEquals("59 St-Columbus Circle to 42 St-Port Authority Bus Terminal: 4 min, 0 transfer(s)", summary.getText().toString());
    }
}
