/*
 * Keeps the user's search history and favourite stations in a small writable SQLite database. One
 * instance on the application context serves the whole app; HISTORY and FAVORITE share one schema,
 * one list query and one insert routine. List methods return open cursors that the caller must
 * close; lookups open and close their own. A row stores the station id and name of the current
 * line and a comma-joined list of all the station's lines.
 */
package com.ellalin.smartsubwaynyc.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ellalin.smartsubwaynyc.item.StationItem;
import com.ellalin.smartsubwaynyc.item.StationLineItem;

import java.util.ArrayList;

/** The user's own data: search history and favourite stations, newest first. */
public class WritableDbHelper extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WritableDbHelper mWritableDbHelper;

    private static final String TABLE_HISTORY = "HISTORY";
    private static final String TABLE_FAVORITE = "FAVORITE";
    /**
     * AUTOINCREMENT makes _id grow with each insert, so DESC puts the newest first; _id is also
     * the column SimpleCursorAdapter needs.
     */
    private static final String LIST_QUERY = "SELECT _id, station_id, station_name, station_lines FROM %s ORDER BY _id DESC";

    private WritableDbHelper(Context context) {
        super(context, "writable.sqlite", null, Constants.WRITABLE_DB_VER);
    }

    public static WritableDbHelper getInstance(Context context) {
        if (mWritableDbHelper == null) {
            // The application context is kept so the helper never holds on to an Activity.
            mWritableDbHelper = new WritableDbHelper(context.getApplicationContext());
        }
        return mWritableDbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{TABLE_HISTORY, TABLE_FAVORITE}) {
            // Both tables get the same columns, which lets one query and one insert serve them.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, station_id TEXT, station_name TEXT, station_lines TEXT)");
        }
    }

    /**
     * A raised WRITABLE_DB_VER runs nothing here, so existing tables stay as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor getHistoryStationList() {
        return getReadableDatabase().rawQuery(String.format(LIST_QUERY, TABLE_HISTORY), null);
    }

    /** The station_id at that position of getHistoryStationList. */
    public String getHistoryStation(int position) {
        // OFFSET counts in the same newest-first order as the list: position 0 is the newest row,
        // and a position past the end gives null.
        Cursor c = getReadableDatabase().rawQuery(String.format(LIST_QUERY, TABLE_HISTORY) + " LIMIT 1 OFFSET ?",
                new String[]{String.valueOf(position)});
        String stationId = c.moveToFirst() ? c.getString(c.getColumnIndex("station_id")) : null;
        c.close();
        return stationId;
    }

    public void deleteHistoryStation(String stationId) {
        // Every row with that id is removed, duplicates included.
        getWritableDatabase().delete(TABLE_HISTORY, "station_id = ?", new String[]{stationId});
    }

    public void insertHistoryStation(StationItem station) {
        // Inserts a new row without checking for an existing one with the same id.
        insert(TABLE_HISTORY, station);
    }

    public Cursor getFavoriteStationList() {
        return getReadableDatabase().rawQuery(String.format(LIST_QUERY, TABLE_FAVORITE), null);
    }

    public boolean isFavoriteStation(String stationId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT _id FROM " + TABLE_FAVORITE + " WHERE station_id = ?", new String[]{stationId});
        // True when at least one row matches.
        boolean isFavorite = c.moveToFirst();
        c.close();
        return isFavorite;
    }

    public void insertFavoriteStation(StationItem station) {
        insert(TABLE_FAVORITE, station);
    }

    public void deleteFavoriteStation(String stationId) {
        getWritableDatabase().delete(TABLE_FAVORITE, "station_id = ?", new String[]{stationId});
    }

    private void insert(String table, StationItem station) {
        ArrayList<String> lines = new ArrayList<>();
        for (StationLineItem lineItem : station.getLineItem()) {
            lines.add(lineItem.getLine());
        }
        ContentValues values = new ContentValues();
        values.put("station_id", station.getId());
        values.put("station_name", station.getName());
        // Lines "4", "5", "6" are stored as "4,5,6"; a station with no lines stores an empty
        // string.
        values.put("station_lines", TextUtils.join(",", lines));
        getWritableDatabase().insert(table, null, values);
    }
}
