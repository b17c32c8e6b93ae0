/*
 * Lists the user's favourite stations from WritableDbHelper and turns a tapped row into the
 * station the map shows. onCreate registers the activity with App, opens one cursor that backs the
 * list for the screen's whole life, and onDestroy closes it. A tap resolves the saved station_id
 * to a map coordinate and then to the station at that coordinate, both in the current day or night
 * mode. Back and a pick both call into App.mainActivity before finishing, so that activity must be
 * set.
 */
package com.ellalin.smartsubwaynyc;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.common.DbHelper;
import com.ellalin.smartsubwaynyc.common.WritableDbHelper;

/** Favourite stations; a pick sets App.sStation and finishes with RESULT_OK. */
public class FavoriteActivity extends Activity {
    /**
     * The adapter and the click handler both read this one cursor, so it stays open until
     * onDestroy.
     */
    Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        ((App) getApplication()).favoriteActivity = this;

        findViewById(R.id.favorite_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCursor = WritableDbHelper.getInstance(this).getFavoriteStationList();
        ListView listView = (ListView) findViewById(R.id.favorite_list);
        // With zero favourite rows the list hides itself and favorite_empty is shown instead.
        listView.setEmptyView(findViewById(R.id.favorite_empty));
        // SimpleCursorAdapter needs an "_id" column, which LIST_QUERY selects; flag 0 registers no
        // content observer, so rows added elsewhere appear only when the screen is opened again.
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, mCursor,
                new String[]{"station_name"}, new int[]{android.R.id.text1}, 0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((App) getApplication()).mainActivity.clearLayoutTop(false);
                // List positions map one to one onto cursor rows, so moving to position selects
                // the tapped favourite.
                mCursor.moveToPosition(position);
                boolean dayMode = ((App) getApplication()).isDayMode();
                // The saved id goes through a coordinate so that App.sStation becomes whatever
                // getStationByCrd returns for that point, not an object rebuilt from the favourite
                // row.
                Point crd = DbHelper.getInstance(getApplicationContext()).getCrdByStationId(mCursor.getString(mCursor.getColumnIndex("station_id")), dayMode);
                App.sStation = DbHelper.getInstance(getApplicationContext()).getStationByCrd(crd, dayMode);
                setResult(RESULT_OK);
                finish();
                // Called after finish() so the closing transition uses the R.anim.nothing pair
                // instead of the default.
                overridePendingTransition(R.anim.nothing, R.anim.nothing);
            }
        });
    }

    /**
     * super is not called: App.mainActivity gets clearLayoutTop(true) and appearTopBar() first,
     * then this screen finishes with no result set.
     */
    @Override
    public void onBackPressed() {
        ((App) getApplication()).mainActivity.clearLayoutTop(true);
        ((App) getApplication()).mainActivity.appearTopBar();
        finish();
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cursor is closed only here, after the list no longer needs it.
        mCursor.close();
    }
}
