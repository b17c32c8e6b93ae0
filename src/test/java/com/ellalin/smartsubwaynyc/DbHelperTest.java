/*
 * Checks DbHelper queries against rows of the database that TestUtil.freshInstall lays down before
 * each test. The queries cover next departures, entrances, station shapes, names, colours and
 * coordinates, transfer positions, trip direction, map points, head signs, pattern-built
 * timetables and a route plan worked backwards. setUp calls DbHelper.getInstance only after the
 * reinstall.
 */
package com.ellalin.smartsubwaynyc;

import static org.junit.Assert.*;

import android.graphics.Point;

import com.ellalin.smartsubwaynyc.al.item.HYStopNode;
import com.ellalin.smartsubwaynyc.common.DbHelper;
import com.ellalin.smartsubwaynyc.item.EntranceItem;
import com.ellalin.smartsubwaynyc.item.NextTimeTableItem;
import com.ellalin.smartsubwaynyc.item.StationItem;
import com.ellalin.smartsubwaynyc.item.TimeTableItem2;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

/** Job 12: DbHelper's public calls read real rows of the shipped database. */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {
    DbHelper db;

    @Before
    public void setUp() throws Exception {
        TestUtil.freshInstall();
        db = DbHelper.getInstance(TestUtil.context());
    }

    /**
     * Turns "HH:mm" into seconds from midnight from characters 0 to 1 and from index 3 on; "08:50"
     * gives 8*3600 + 50*60 = 31800.
     */
    int seconds(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 3600 + Integer.parseInt(hhmm.substring(3)) * 60;
    }

    @Test
    public void nextTwoTrainsFollowNow() {
        Calendar now = Calendar.getInstance();
        // The current time is truncated to the minute, the same unit seconds() yields, so the
        // first train may equal now but not precede it.
        int time = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60;
        NextTimeTableItem next = db.getNextTimeTable("1", "127", 1, 0);
        assertTrue(seconds(next.firstTime) >= time);
        // The two returned trains must be exactly 900 s, or 15 minutes, apart.
        assertEquals(900, seconds(next.secondTime) - seconds(next.firstTime));
        assertEquals("SOUTH FERRY", next.firstTerminal);
    }

    @Test
    public void stationsRoutesAndTransfers() {
        ArrayList<EntranceItem> entrances = db.getEntranceList("A27");
        assertEquals(2, entrances.size());
        assertEquals("NW corner of W 42 St and 7 Av", entrances.get(0).desc);

        ArrayList<LatLng> shape = db.getStationShape("128", "127");
        assertEquals(3, shape.size());
        assertEquals(40.75529, shape.get(0).latitude, 1e-9);

        // In this data the station-name map holds 24 ids.
        assertEquals(24, db.getStationNmDic().size());
        assertEquals("42 St-Port Authority Bus Terminal", db.getStationNmDic().get("A27"));
        assertEquals("0039A6", db.getRouteColorDic().get("E"));
        assertEquals(40.757308, db.getStationLatitudeDic().get("A27"), 1e-9);
        assertEquals(-73.989735, db.getStationLongitudeDic().get("A27"), 1e-9);

        // A position comes back for the 126 to 127 then A27 to A28 change, and null when the next
        // leg runs A27 to A31.
        assertEquals("Rear cars", db.getTransPosition("126", "127", "A27", "A28"));
        assertNull(db.getTransPosition("126", "127", "A27", "A31"));
        // Stop ids carry their line as a prefix; an id absent from the data, 1_999, yields -1.
        assertEquals(0, db.getTripDirection("1_123", "1_127"));
        assertEquals(1, db.getTripDirection("1_127", "1_123"));
        assertEquals(-1, db.getTripDirection("1_123", "1_999"));
        assertTrue(db.isSameStation("127", "A27"));
        assertFalse(db.isSameStation("127", "128"));

        // The same latitude and longitude give a different map point for each flag value: (300,
        // 440) with true, (330, 460) with false.
        assertEquals(new Point(300, 440), db.getCrdByLatLng(new double[]{40.7553, -73.9875}, true));
        assertEquals(new Point(330, 460), db.getCrdByLatLng(new double[]{40.7553, -73.9875}, false));
        StationItem unique = db.getStationByUniqueId("E_A27", true);
        assertEquals(1, unique.size());
        assertEquals("E", unique.getCurrentLineItem().getLine());
        assertEquals("0039A6", db.getLineColor("A"));
        assertEquals("FAR ROCKAWAY-MOTT AV", db.getHeadSign(4));
        assertNull(db.getHeadSign(99));
    }

    @Test
    public void patternTimetableAndReverseTrip() {
        ArrayList<TimeTableItem2> times = db.getTimeTable2("1", "127", 1);
        assertFalse(times.isEmpty());
        for (TimeTableItem2 item : times) {
            // 127 lies 2400 s into the southbound pattern and 1200 s into the northbound one; trips start at 300 + 900 n
            assertEquals(0, (item.time - (item.bound == 0 ? 2400 : 1200) - 300) % 900);
        }

        // the latest trains that reach Jay St by 08:50, changing from the 1 to the A at Columbus Circle
        String[] stops = {"1_123", "1_124", "1_125", "A_A24", "A_A27", "A_A28", "A_A31", "A_A32", "A_A41"};
        ArrayList<HYStopNode> nodes = new ArrayList<>();
        for (String stop : stops) {
            HYStopNode node = new HYStopNode();
            node.stop_id = stop;
            // Only 1_125 is flagged as the transfer node, where the stop list passes from the 1
            // leg to the A leg.
            node.isTransFer = stop.equals("1_125");
            nodes.add(node);
        }
        // The last node, A_A41, gets 31800 s as its departure, which is 08:50 by seconds().
        nodes.get(8).departure_time = 31800;
        ArrayList<HYStopNode> earlier = db.getPrevNextReverseTrip(nodes, 1, false);
        // Traced in seconds: the A train leaves A_A41 at 30900 (08:35), the A leg starts at A_A24
        // at 29580 (08:13), and the 1 leg ends at 1_125 at 28500 (07:55), leaving 18 minutes at
        // the transfer.
        int[] expected = {28260, 28380, 28500, 29580, 29820, 29940, 30180, 30300, 30900};
        for (int i = 0; i < stops.length; i++) {
            assertEquals(stops[i], earlier.get(i).stop_id);
            assertEquals(expected[i], earlier.get(i).departure_time);
        }
    }
}
