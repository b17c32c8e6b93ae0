/*
 * Shows a panel for one station and returns the user's choice to the caller. onCreate keeps the
 * App.sStation reference, places the panel under the tapped map point, fills in the name and line
 * badges, wires the buttons and puts NoticeFragment in its container. The favourite button toggles
 * the station's row in WritableDbHelper, and showFavorite rereads the database to relabel itself.
 * choose sets the result, opens TripSelectActivity once App.sStationFrom and App.sStationTo are
 * both set, and closes this screen.
 */
package com.ellalin.smartsubwaynyc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.common.Constants;
import com.ellalin.smartsubwaynyc.common.WritableDbHelper;
import com.ellalin.smartsubwaynyc.fragment.NoticeFragment;
import com.ellalin.smartsubwaynyc.item.StationItem;
import com.ellalin.smartsubwaynyc.item.StationLineItem;
import com.ellalin.smartsubwaynyc.widget.LineTextView;

/**
 * Panel of App.sStation below the point "stationPointH" of the map: its lines, start and end,
 * timetable, favourite and the service status of its lines. Start and end return RESULT_OK with
 * "data" MODE_FROM or MODE_TO.
 */
public class StationActivity extends FragmentActivity {
    /**
     * The reference taken in onCreate; assigning a new station to App.sStation later does not
     * change which station this panel acts on.
     */
    StationItem mStation;
    TextView mBtnFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity opens this screen once at launch with "test": it closes at once
        if (getIntent().hasExtra("test")) {
            finish();
            return;
        }
        // The "test" check runs first, so that instance never inflates a layout or reads
        // App.sStation.
        setContentView(R.layout.activity_station);
        mStation = App.sStation;

        // The top margin is stationPointH plus the square dimension: for example 300 px plus 40 px
        // puts the panel at 340 px; without the extra it sits one square below the top.
        View panel = findViewById(R.id.station_layout_panel);
        ((FrameLayout.LayoutParams) panel.getLayoutParams()).topMargin = getIntent().getIntExtra("stationPointH", 0)
                + getResources().getDimensionPixelSize(R.dimen.fragment_time_table_square_WH);
        // A tap on the root layout closes the screen through onBackPressed, with no result set.
        findViewById(R.id.station_layout_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.station_txt_name)).setText(mStation.getName());
        LinearLayout lineLayout = (LinearLayout) findViewById(R.id.station_layout_lines);
        // One LineTextView badge per line of the station, in getLineItem order.
        for (StationLineItem lineItem : mStation.getLineItem()) {
            lineLayout.addView(new LineTextView(this, lineItem.getLine(), false));
        }

        findViewById(R.id.station_btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before choose so its check that both ends are set already sees this station.
                App.sStationFrom = mStation;
                choose(Constants.MODE_FROM);
            }
        });
        findViewById(R.id.station_btn_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.sStationTo = mStation;
                choose(Constants.MODE_TO);
            }
        });
        findViewById(R.id.station_btn_timetable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StationActivity.this, TimeTableActivity.class));
            }
        });
        mBtnFavorite = (TextView) findViewById(R.id.station_btn_favorite);
        mBtnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WritableDbHelper db = WritableDbHelper.getInstance(StationActivity.this);
                // Keyed by getId, the station_id of the current line, so the check and delete work
                // on one line's id; checking first means this button never stores a second row for
                // that id.
                if (db.isFavoriteStation(mStation.getId())) {
                    db.deleteFavoriteStation(mStation.getId());
                } else {
                    db.insertFavoriteStation(mStation);
                }
                showFavorite();
            }
        });
        showFavorite();

        getSupportFragmentManager().beginTransaction().replace(R.id.station_layout_notice, new NoticeFragment()).commit();
    }

    void showFavorite() {
        // The label is read back from the database each time rather than kept in a flag, so it
        // always matches the stored state after a toggle.
        mBtnFavorite.setText(WritableDbHelper.getInstance(this).isFavoriteStation(mStation.getId()) ? "Unfavorite" : "Favorite");
    }

    /** Once both a start and an end are chosen, the trip between them opens as well. */
    void choose(int mode) {
        // The result is set before finish() so the caller receives MODE_FROM or MODE_TO.
        setResult(RESULT_OK, new Intent().putExtra("data", mode));
        // For example, a start chosen earlier and an end chosen now make both non-null, so the
        // trip screen opens while this one closes.
        if (App.sStationFrom != null && App.sStationTo != null) {
            startActivity(new Intent(this, TripSelectActivity.class));
        }
        finish();
    }
}
