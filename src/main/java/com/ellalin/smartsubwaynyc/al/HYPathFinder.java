/*
 * find_path reads each route's time sheet for the day into HYTime connections that leave at or
 * after the departure, sorts them by departure time and loads the transfer links. A single pass
 * over the connections then tracks where a train can be caught and from when (board), the latest
 * node each trip has reached (tripLast) and the earliest arrival at each node (best). A node
 * reached first offers its transfer links as new places to board. The path is rebuilt from the
 * arrival through pathTracker links. mTripCount persists across readTimeSheet calls so trip ids
 * stay distinct across routes.
 */
package com.ellalin.smartsubwaynyc.al;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ellalin.smartsubwaynyc.al.item.HYStopNode;
import com.ellalin.smartsubwaynyc.al.item.HYStopNodeResult;
import com.ellalin.smartsubwaynyc.al.item.HYTime;
import com.ellalin.smartsubwaynyc.al.item.HYTrans;
import com.ellalin.smartsubwaynyc.common.DbHelper;
import com.ellalin.smartsubwaynyc.item.StationItem;
import com.ellalin.smartsubwaynyc.item.StationLineItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Earliest arrival between two stations on one day's time sheets. Stops are nodes named
 * route_stationId; each pair of successive stops of a trip is an HYTime connection, and TRANSFERS
 * rows join the nodes of two stations (or two routes of one station) as HYTrans. Connections are
 * scanned in departure order, so a node's first arrival is its earliest.
 */
public class HYPathFinder {
    private final DbHelper mDb;
    /**
     * Counts time sheet rows read by this finder and is never reset, so each row gets its own
     * patternId.
     */
    private int mTripCount;

    public HYPathFinder(Context context) {
        mDb = DbHelper.getInstance(context);
    }

    /**
     * Leaving from at departure (seconds from midnight) on date (1 weekday, 2 Saturday, 3
     * holiday); null when no train reaches to. The nodes run in travel order, the first stop of
     * every later leg marked isTransFer, each with the time its train is there.
     */
    public HYStopNodeResult find_path(StationItem from, StationItem to, int departure, int date) {
        ArrayList<HYTime> connections = new ArrayList<>();
        // One TIME_SHEET table per route key of getRouteColorDic.
        for (String route : mDb.getRouteColorDic().keySet()) {
            readTimeSheet(route, date, departure, connections);
        }
        // The early break and the first-arrival-is-earliest rule both need this order;
        // Collections.sort is stable, so connections of one trip with equal times keep their stop
        // order.
        Collections.sort(connections, new Comparator<HYTime>() {
            @Override
            public int compare(HYTime lhs, HYTime rhs) {
                return Integer.compare(lhs.departure_time, rhs.departure_time);
            }
        });
        HashMap<String, ArrayList<HYTrans>> transfers = readTransfers();

        // trains are boarded only at the start or after a transfer, so each leg is one train
        HashMap<String, HYStopNode> board = new HashMap<>();
        // The earliest arrival seen at each node, used to skip expanding the transfers of a later
        // arrival.
        HashMap<String, HYStopNode> best = new HashMap<>();
        // Every line of the starting station is a boarding point at the departure time, with no
        // pathTracker, which ends the path walk.
        for (StationLineItem lineItem : from.getLineItem()) {
            HYStopNode start = new HYStopNode();
            start.stop_id = lineItem.getLine() + "_" + lineItem.getStationId();
            start.arrival_time = departure;
            board.put(start.stop_id, start);
        }
        ArrayList<String> targets = new ArrayList<>();
        for (StationLineItem lineItem : to.getLineItem()) {
            targets.add(lineItem.getLine() + "_" + lineItem.getStationId());
        }

        // Once a trip is boarded, its later connections extend the chain through here even at
        // stops not in board; that is how a ride continues.
        HashMap<Integer, HYStopNode> tripLast = new HashMap<>();
        HYStopNode arrived = null;
        for (String target : targets) {
            if (board.containsKey(target)) {
                // the start already is the end: the trip is the departure itself
                arrived = board.get(target);
            }
        }
        for (HYTime c : connections) {
            // Given that no connection arrives before it departs, one leaving at or after the best
            // arrival cannot improve it.
            if (arrived != null && c.departure_time >= arrived.arrival_time) {
                break;
            }
            HYStopNode last = tripLast.get(c.patternId);
            if (last == null) {
                HYStopNode boarding = board.get(c.from_stop_id);
                // Boarding needs the rider there by the departure: ready at 29700 and leaving at
                // 29700 boards, ready at 29760 does not.
                if (boarding == null || boarding.arrival_time > c.departure_time) {
                    continue;
                }
                // the train is boarded here: this stop shows the train's time
                last = copy(boarding);
                last.departure_time = c.departure_time;
                last.arrival_time = c.departure_time;
            }
            HYStopNode node = new HYStopNode();
            node.stop_id = c.to_stop_id;
            node.arrival_time = c.arrival_time;
            // Riding carries the transfer count unchanged; only a transfer adds one.
            node.trans_count = last.trans_count;
            node.pathTracker = last;
            tripLast.put(c.patternId, node);

            // The arrival is checked before pruning, so a target reached again later never
            // replaces an earlier arrival.
            if (targets.contains(node.stop_id) && (arrived == null || node.arrival_time < arrived.arrival_time)) {
                arrived = node;
            }
            HYStopNode known = best.get(node.stop_id);
            // An equal or earlier arrival already offered its transfers, but tripLast was updated
            // above, so the train still rides on.
            if (known != null && known.arrival_time <= node.arrival_time) {
                continue;
            }
            best.put(node.stop_id, node);
            ArrayList<HYTrans> links = transfers.get(node.stop_id);
            for (int i = 0; links != null && i < links.size(); i++) {
                HYTrans link = links.get(i);
                HYStopNode transfer = new HYStopNode();
                transfer.stop_id = link.to_stop_id;
                // For example arriving at 30000 with a 180 s minimum transfer offers boarding from
                // 30180.
                transfer.arrival_time = node.arrival_time + link.min_transfer_time;
                transfer.isTransFer = true;
                transfer.trans_count = node.trans_count + 1;
                transfer.pathTracker = node;
                HYStopNode other = board.get(transfer.stop_id);
                // Only an earlier boarding time replaces the current one for that node.
                if (other == null || other.arrival_time > transfer.arrival_time) {
                    board.put(transfer.stop_id, transfer);
                }
            }
        }
        if (arrived == null) {
            return null;
        }

        HashMap<String, String> names = mDb.getStationNmDic();
        HYStopNodeResult result = new HYStopNodeResult();
        result.HYStopNodeAry = new ArrayList<>();
        // Walking back from the arrival and inserting at the front yields travel order.
        for (HYStopNode node = arrived; node != null; node = node.pathTracker) {
            result.HYStopNodeAry.add(0, node);
        }
        StringBuilder path = new StringBuilder();
        for (HYStopNode node : result.HYStopNodeAry) {
            String name = names.get(node.stop_id.split("_")[1]);
            // A name already at the end of the string is not repeated, so a route change inside
            // one station appears once.
            if (path.length() == 0 || !path.toString().endsWith(name)) {
                path.append(path.length() == 0 ? "" : " - ").append(name);
            }
        }
        result.path = path.toString();
        arrived.path_string = result.path;
        return result;
    }

    /**
     * Arrival and departure times are not copied; the caller sets them.
     */
    private HYStopNode copy(HYStopNode node) {
        HYStopNode copy = new HYStopNode();
        copy.stop_id = node.stop_id;
        copy.isTransFer = node.isTransFer;
        copy.trans_count = node.trans_count;
        copy.pathTracker = node.pathTracker;
        return copy;
    }

    /** Columns run in direction 0 stop order, so a direction 1 trip reads them backwards. */
    private void readTimeSheet(String route, int date, int departure, ArrayList<HYTime> connections) {
        SQLiteDatabase db = mDb.getReadableDatabase();
        // The table name is built from the route key, while the day filter goes in as a bound
        // argument.
        Cursor c = db.rawQuery("SELECT * FROM TIME_SHEET_" + route + " WHERE date = ?", new String[]{String.valueOf(date)});
        // Stop columns follow trip_headsign_idx, and each column's name is a station id.
        int firstStop = c.getColumnIndex("trip_headsign_idx") + 1;
        while (c.moveToNext()) {
            boolean reverse = c.getInt(c.getColumnIndex("dire")) == 1;
            HYTime previous = null;
            for (int i = 0; i < c.getColumnCount() - firstStop; i++) {
                // With 10 columns and firstStop 4 there are 6 stop columns: forward reads 4 to 9,
                // reverse reads 9 down to 4.
                int column = reverse ? c.getColumnCount() - 1 - i : firstStop + i;
                int time = c.getInt(column);
                // -1 marks a stop the trip skips; previous is kept, so the connection spans to the
                // next stop it serves.
                if (time == -1) {
                    continue;
                }
                String stop = route + "_" + c.getColumnName(column);
                // A connection is kept only if it leaves at or after the requested departure.
                if (previous != null && previous.departure_time >= departure) {
                    previous.to_stop_id = stop;
                    previous.arrival_time = time;
                    connections.add(previous);
                }
                previous = new HYTime();
                previous.route_id = route;
                previous.from_stop_id = stop;
                previous.departure_time = time;
                // Every connection of one row shares this patternId, which is how find_path
                // follows a single train.
                previous.patternId = mTripCount;
            }
            // Incremented per row even when no connection was kept, so ids stay unique.
            mTripCount++;
        }
        c.close();
    }

    /** TRANSFERS between station ids, made into links between the route nodes at each end. */
    private HashMap<String, ArrayList<HYTrans>> readTransfers() {
        SQLiteDatabase db = mDb.getReadableDatabase();
        // Maps each station id to the route ids that serve it.
        HashMap<String, ArrayList<String>> routes = new HashMap<>();
        Cursor c = db.rawQuery("SELECT DISTINCT station_id, route_id FROM STATIONS", null);
        while (c.moveToNext()) {
            if (!routes.containsKey(c.getString(0))) {
                routes.put(c.getString(0), new ArrayList<String>());
            }
            routes.get(c.getString(0)).add(c.getString(1));
        }
        c.close();

        HashMap<String, ArrayList<HYTrans>> transfers = new HashMap<>();
        c = db.rawQuery("SELECT from_stop_id, to_stop_id, min_transfer_time FROM TRANSFERS", null);
        while (c.moveToNext()) {
            // Each TRANSFERS row becomes a link for every pair of routes at its two ends: station
            // S with routes A and B listed to itself gives A_S to B_S and B_S to A_S.
            for (String fromRoute : routes.get(c.getString(0))) {
                for (String toRoute : routes.get(c.getString(1))) {
                    HYTrans link = new HYTrans();
                    link.from_stop_id = fromRoute + "_" + c.getString(0);
                    link.to_stop_id = toRoute + "_" + c.getString(1);
                    link.min_transfer_time = c.getInt(2);
                    // A route to the same station and route would be a self link, so it is
                    // dropped.
                    if (link.from_stop_id.equals(link.to_stop_id)) {
                        continue;
                    }
                    if (!transfers.containsKey(link.from_stop_id)) {
                        transfers.put(link.from_stop_id, new ArrayList<HYTrans>());
                    }
                    transfers.get(link.from_stop_id).add(link);
                }
            }
        }
        c.close();
        return transfers;
    }
}
