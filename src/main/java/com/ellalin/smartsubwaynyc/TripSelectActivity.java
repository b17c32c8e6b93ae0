/*
 * Finds and shows a trip between two stations. onCreate turns the current time into seconds since
 * midnight and runs HYPathFinder.find_path on an AsyncTask, off the main thread; onPostExecute
 * then calls showTrip on the main thread. showTrip rebuilds the stop rows and summary and keeps
 * the nodes in mNodes, which the previous and next buttons hand to DbHelper.getPrevNextTrip to get
 * another trip to show. mStationNames is loaded once and turns the station part of each stop_id
 * into a name.
 */
package com.ellalin.smartsubwaynyc;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.al.HYPathFinder;
import com.ellalin.smartsubwaynyc.al.item.HYStopNode;
import com.ellalin.smartsubwaynyc.al.item.HYStopNodeResult;
import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.common.DbHelper;
import com.ellalin.smartsubwaynyc.widget.LineTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The trip from App.sStationFrom to App.sStationTo leaving now: every stop with its line and time,
 * transfers marked, and the previous or next train for the same route.
 */
public class TripSelectActivity extends Activity {
    TextView mTxtSummary;
    LinearLayout mLayoutStops;
    ArrayList<HYStopNode> mNodes;
    /**
     * Maps the station part of a route_station stop_id to its name, for the rows and the summary.
     */
    HashMap<String, String> mStationNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_select);
        ((App) getApplication()).tripSelectActivity = this;

        mTxtSummary = (TextView) findViewById(R.id.trip_select_txt_summary);
        mLayoutStops = (LinearLayout) findViewById(R.id.trip_select_layout_stops);
        mStationNames = DbHelper.getInstance(this).getStationNmDic();
        findViewById(R.id.trip_select_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.trip_select_btn_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTrip(false);
            }
        });
        findViewById(R.id.trip_select_btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTrip(true);
            }
        });

        Calendar now = Calendar.getInstance();
        // For example 08:15:30 gives 8*3600 + 15*60 + 30 = 29730 seconds, the same scale as the
        // time sheets.
        final int departure = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        new AsyncTask<Void, Void, HYStopNodeResult>() {
            @Override
            protected HYStopNodeResult doInBackground(Void... params) {
                // App.sStationFrom and App.sStationTo are read on the background thread when it
                // runs, and both must be non-null.
                return new HYPathFinder(getApplicationContext()).find_path(App.sStationFrom, App.sStationTo, departure, ((App) getApplication()).getDayOfWeek());
            }

            @Override
            protected void onPostExecute(HYStopNodeResult result) {
                showTrip(result == null ? null : result.HYStopNodeAry);
            }
        }.execute();
    }

    void moveTrip(boolean nextTrip) {
        // Until a search succeeds mNodes is null, so the buttons do nothing.
        if (mNodes == null) {
            return;
        }
        ArrayList<HYStopNode> nodes = DbHelper.getInstance(this).getPrevNextTrip(mNodes, ((App) getApplication()).getDayOfWeek(), nextTrip);
        // With no such train only the summary changes; the rows and mNodes keep the trip shown
        // before.
        if (nodes == null) {
            mTxtSummary.setText(nextTrip ? "No later train today" : "No earlier train today");
        } else {
            showTrip(nodes);
        }
    }

    void showTrip(ArrayList<HYStopNode> nodes) {
        // The rows are cleared even for a null result, so a failed search leaves an empty list.
        mLayoutStops.removeAllViews();
        if (nodes == null) {
            mTxtSummary.setText("No train serves this trip now");
            return;
        }
        // Stored only for a found trip, so later prev or next searches start from it.
        mNodes = nodes;
        // Whole minutes from the first node's time to the last's: 31590 - 29730 = 1860 s gives 31
        // min; a remainder under 60 s is dropped.
        int minutes = (nodes.get(nodes.size() - 1).arrival_time - nodes.get(0).arrival_time) / 60;
        int transfers = 0;
        for (HYStopNode node : nodes) {
            if (node.arrival_time == -1) {
                // the shown train passes this stop
                continue;
            }
            // A stop_id is route_station, so index 0 picks the line badge and index 1 the name
            // key.
            String[] routeAndStation = node.stop_id.split("_");
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView time = new TextView(this);
            // The modulo keeps times past midnight on a 24 h clock: 90000 % 86400 = 3600 gives
            // hour 01, 90000 % 3600 / 60 = 0 gives minute 00, shown as "01:00".
            time.setText(String.format(Locale.US, "%02d:%02d  ", node.arrival_time % 86400 / 3600, node.arrival_time % 3600 / 60));
            row.addView(time);
            row.addView(new LineTextView(this, routeAndStation[0], false));
            TextView name = new TextView(this);
            name.setText("  " + mStationNames.get(routeAndStation[1]) + (node.isTransFer ? "  (transfer)" : ""));
            name.setTextColor(node.isTransFer ? Color.parseColor("#EE352E") : Color.BLACK);
            row.addView(name);
            mLayoutStops.addView(row);
            // Only rows actually shown are counted, so a transfer node with time -1 adds nothing.
            if (node.isTransFer) {
                transfers++;
            }
        }
        // The summary names the stations of the first and last nodes, whichever way those were
        // reached.
        mTxtSummary.setText(String.format(Locale.US, "%s to %s: %d min, %d transfer(s)",
                mStationNames.get(nodes.get(0).stop_id.split("_")[1]),
                mStationNames.get(nodes.get(nodes.size() - 1).stop_id.split("_")[1]), minutes, transfers));
    }
}
