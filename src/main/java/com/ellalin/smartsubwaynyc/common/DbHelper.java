/*
 * Read-only query layer over a prebuilt SQLite database of subway data: stations with day and
 * night map coordinates and lat/lon, routes with colors and terminus columns, per-line timetable
 * tables, headsigns, entrances, transfers, transfer-position rows and stop-time patterns. One
 * process-wide instance is built lazily from a database name and version kept in default shared
 * preferences, and it creates or migrates nothing, so the file must already exist on disk. Almost
 * every method opens the readable database, formats SQL, walks a Cursor, closes it and returns
 * values, Points, item objects or maps; getStationName instead hands its cursor back open. Map
 * lookups pick day or night coordinate columns by a flag, and the two trip methods retime a stop
 * path segment by segment, chaining each line's timetable lookup across transfers.
 */
package com.ellalin.smartsubwaynyc.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ellalin.smartsubwaynyc.al.item.HYStopNode;
import com.ellalin.smartsubwaynyc.item.EntranceItem;
import com.ellalin.smartsubwaynyc.item.NextTimeTableItem;
import com.ellalin.smartsubwaynyc.item.StationItem;
import com.ellalin.smartsubwaynyc.item.StationLineItem;
import com.ellalin.smartsubwaynyc.item.TimeTableItem;
import com.ellalin.smartsubwaynyc.item.TimeTableItem2;
import com.ellalin.smartsubwaynyc.item.TrainPatternItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

/**
 * Station and route queries on the prebuilt database, reached through getInstance rather than the
 * public constructor.
 */
public class DbHelper extends SQLiteOpenHelper
{
    /**
     * Lazily set by getInstance and never cleared, so the first caller's Context and stored
     * database name stay in use for the life of the process.
     */
    private static DbHelper mDBHelper;

    /**
     * Public column names of the STATIONS table, so code outside this class can read rows by name,
     * for example from the cursor getStationName returns.
     */
    public static final String STATION_STATION_UNIQUE_ID = "unique_station_id";
    public static final String STATION_STATION_NAME = "station_name";
    public static final String STATION_STATION_ID = "station_id";
    public static final String STATION_ROUTE_ID = "route_id";
    public static final String STATION_ID = "_id";

    private final String TABLE_ROUTES = "ROUTES";
    private final String TABLE_STATION = "STATIONS";
    /**
     * Prefix, not a full table name: each line has its own timetable table named by appending the
     * line id, such as TIME_SHEET_ + "A".
     */
    private final String TABLE_TIME_SHEET = "TIME_SHEET_";
    private final String TABLE_HEAD_SIGN = "HEADSIGN";
    private final String TABLE_STATIONS_SHAPES = "STATIONS_SHAPES";
    private final String TABLE_ENTRANCE = "ENTRANCE";
    private final String TABLE_TRANSFERS = "TRANSFERS";
    private final String TABLE_TRANS_INFO = "TRANS_INFO";

    private final String ROUTES_ROUTE_ID = "route_id";
    private final String ROUTES_ROUTE_COLOR = "route_color";
    private final String ROUTES_UNIQUE_ROUTE_ID = "unique_station_id";
    /**
     * Terminus columns, one per day type, day or night, and up or down direction; getDestination
     * reads exactly one up and one down column. A value may hold two unique station ids joined by
     * "/".
     */
    private final String ROUTES_WKD_DAY_UP = "wkd_day_up";
    private final String ROUTES_WKD_NIGHT_UP = "wkd_night_up";
    private final String ROUTES_SAT_DAY_UP = "sat_day_up";
    private final String ROUTES_SAT_NIGHT_UP = "sat_night_up";
    private final String ROUTES_SUN_DAY_UP = "sun_day_up";
    private final String ROUTES_SUN_NIGHT_UP = "sun_night_up";
    private final String ROUTES_WKD_DAY_DN = "wkd_day_dn";
    private final String ROUTES_WKD_NIGHT_DN = "wkd_night_dn";
    private final String ROUTES_SAT_DAY_DN = "sat_day_dn";
    private final String ROUTES_SAT_NIGHT_DN = "sat_night_dn";
    private final String ROUTES_SUN_DAY_DN = "sun_day_dn";
    private final String ROUTES_SUN_NIGHT_DN = "sun_night_dn";

    /**
     * Schematic map coordinates, read as ints; a separate pair exists for the night map, and every
     * coordinate query picks the pair by its dayMode flag.
     */
    private final String STATION_DAY_X = "day_x";
    private final String STATION_DAY_Y = "day_y";
    private final String STATION_NIGHT_X = "night_x";
    private final String STATION_NIGHT_Y = "night_y";
    private final String STATION_LAT = "station_lat";
    private final String STATION_LON = "station_lon";

    /**
     * Besides these three columns, each timetable table has one column per station id holding that
     * train's time in seconds, with -1 where the train does not stop there; the queries below
     * select those columns by quoting the station id.
     */
    private final String TIME_SHEET_COLUMN_DATE = "date";
    private final String TIME_SHEET_COLUMN_DIRE = "dire";
    /**
     * Holds an index, not text; getHeadSign turns it into the headsign string via the HEADSIGN
     * table's _id.
     */
    private final String TIME_SHEET_COLUMN_DESTINATION = "trip_headsign_idx";

    private final String HEAD_SIGN_COL_ID = "_id";
    private final String HEAD_SIGN_COL_TRIP_HEAD_SIGN = "trip_headsign";

    private final String ENTRANCE_NAME = "name";
    private final String ENTRANCE_DESC = "desc";
    private final String ENTRANCE_ROUTES = "routes";
    private final String ENTRANCE_LON = "lon";
    private final String ENTRANCE_LAT = "lat";
    private final String ENTRANCE_STATIONS = "stations";

    private final String STATIONS_SHAPES_FROM_STATION = "fromStation";
    private final String STATIONS_SHAPES_TO_STATION = "toStation";
    private final String STATIONS_SHAPES_SHAPE_PT_LAT = "shape_pt_lat";
    private final String STATIONS_SHAPES_SHAPE_PT_LON = "shape_pt_lon";
    private final String STATIONS_SHAPES_SEQ = "seq";

    /**
     * TRANSFERS links two stop ids and gives the minimum seconds needed to change between them,
     * used by isSameStation and the trip retiming methods.
     */
    private final String GTFS_TRANS_FROM_STOP_ID = "from_stop_id";
    private final String GTFS_TRANS_TO_STOP_ID = "to_stop_id";
    private final String GTFS_MIN_TRANSFER_TIME = "min_transfer_time";

    /**
     * TRANS_INFO keys a position value by four consecutive stop ids around a transfer: the stop
     * before, the two transfer stops, and the stop after.
     */
    private final String TRANS_INFO_BEFORE_FROM_STOP_ID = "before_from_stop_id";
    private final String TRANS_INFO_FROM_STOP_ID = "from_stop_id";
    private final String TRANS_INFO_TO_STOP_ID = "to_stop_id";
    private final String TRANS_INFO_AFTER_TO_STOP_ID = "after_to_stop_id";
    private final String TRANS_INFO_POSITION = "position";


    /**
     * Tables used only by getTimeTable2: STOP_TIMES lists trip start times per route and day type,
     * and PATTERNS stores per-trip stop offsets as text.
     */
    final String TABLE_STOP_TIMES = "STOP_TIMES";
    final String COL_ROUTE_ID = "route_id";
    final String COL_DAY_TYPE = "day_type";
    final String COL_START_TIME = "start_time";
    final String COL_PATTERN_IDX = "pattern_idx";

    final String TABLE_PATTERNS = "PATTERNS";
    final String COL_ID = "_id";
    final String COL_PATTERN = "pattern";
    final String COL_BOUND = "dire";


    /**
     * Kept for building timetable items and for the analytics logging in getPrevNextTrip.
     */
    private Context mContext;

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        mContext = context;
    }

    /**
     * Reads the database name and version from default shared preferences on the first call only;
     * later calls ignore the Context and any changed preferences. If no name is stored the
     * condition is only logged and the helper is still built with a null name, which
     * SQLiteOpenHelper treats as an in-memory database.
     */
    public static DbHelper getInstance(Context context)
    {
        if (mDBHelper == null)
        {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String dbName = pref.getString(Constants.PREF_DB_NAME, null);
            int dbVer = pref.getInt(Constants.PREF_DB_VER, 0);

            if (dbName == null) {
                Debug.HooLog(context.getClass(), "getInstance", "db empty err");
            }

            mDBHelper = new DbHelper(context, dbName, null, dbVer);
        }

        return mDBHelper;
    }

    /**
     * Left empty because the schema ships with the database file; nothing here creates tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
    }

    /**
     * Left empty, so raising the stored version triggers no migration of the existing file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Groups routes by color and concatenates each group's route ids with commas, orders the
     * groups by that concatenated text, then splits every group back into single ids. A color
     * shared by A, C and E gives one row "A,C,E", which adds A, C and E in that order, so routes
     * of the same color stay adjacent. An empty table gives an empty list.
     */
    public ArrayList<String> getColorOrderedRouteList()
    {
        String query = String.format("SELECT group_concat(%s) FROM %s GROUP BY %s ORDER BY group_concat(%s)",
                ROUTES_ROUTE_ID, TABLE_ROUTES, ROUTES_ROUTE_COLOR, ROUTES_ROUTE_ID);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        ArrayList<String> res = new ArrayList<>();
        while (c.moveToNext())
        {
            String tmp = c.getString(0);

            for (String s : tmp.split(","))
            {
                res.add(s);
            }
        }

        c.close();
        return res;
    }

    /**
     * Returns the cursor open, so the caller owns and must close it. Rows are grouped by the map
     * coordinate pair, so stations drawn at one point collapse into one row whose first column
     * holds all their route ids concatenated. Because LIKE is used, any % or _ typed by the user
     * acts as a wildcard.
     */
    public Cursor getStationName(String stationName, boolean dayMode)
    {
        String crdX = dayMode ? STATION_DAY_X : STATION_NIGHT_X;
        String crdY = dayMode ? STATION_DAY_Y : STATION_NIGHT_Y;

        // the search text is bound as arguments: names contain first, names starting with it ranked first
        String query = String.format(Locale.US, "SELECT GROUP_CONCAT(%s), * FROM %s WHERE %s LIKE ? GROUP BY %s, %s ORDER BY CASE WHEN %s like ? THEN 1 ELSE 2 END, %s",
                STATION_ROUTE_ID, TABLE_STATION, STATION_STATION_NAME, crdX, crdY, STATION_STATION_NAME, STATION_STATION_NAME);

        return getReadableDatabase().rawQuery(query, new String[] { "%" + stationName + "%", stationName + "%" });
    }

    /**
     * Returns the name of the first matching row, or null when no row has that station id;
     * getStationNameByUniqueId returns an empty string instead.
     */
    public String getStationNameByStationId(String stationId)
    {
        String query = String.format("SELECT * FROM %s WHERE %s = '%s'", TABLE_STATION, STATION_STATION_ID, stationId);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        String stationName = null;
        if (c.moveToFirst()) {
            stationName = c.getString(c.getColumnIndex(STATION_STATION_NAME));
        }
        c.close();

        return stationName;
    }



    /**
     * Looks up by the row _id and returns the chosen coordinate pair; when no row matches, the
     * Point keeps its default (0, 0).
     */
    public Point getStationById(long _id, boolean dayMode)
    {
        String crdX = dayMode ? STATION_DAY_X : STATION_NIGHT_X;
        String crdY = dayMode ? STATION_DAY_Y : STATION_NIGHT_Y;

        String query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d", TABLE_STATION, STATION_ID, _id);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        Point crd = new Point();
        if (c.moveToFirst()) {
            crd.x = c.getInt(c.getColumnIndex(crdX));
            crd.y = c.getInt(c.getColumnIndex(crdY));
        }
        c.close();

        return crd;
    }


    /**
     * Collects every station row sitting exactly on the given map coordinates, so one StationItem
     * carries one line entry per route serving that point. An empty result gives an item with no
     * line entries.
     */
    public StationItem getStationByCrd(Point crd, boolean dayMode)
    {
        StationItem stationItem = new StationItem();

        String crdX = dayMode ? STATION_DAY_X : STATION_NIGHT_X;
        String crdY = dayMode ? STATION_DAY_Y : STATION_NIGHT_Y;

        String query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d AND %s = %d",
                TABLE_STATION, crdX, crd.x, crdY, crd.y);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        while (c.moveToNext())
        {
            // Written on every row, but all rows share the queried coordinates, so the value stays
            // the same.
            stationItem.setCrd(c.getInt(c.getColumnIndex(crdX)), c.getInt(c.getColumnIndex(crdY)));

            String stationId = c.getString(c.getColumnIndex(STATION_STATION_ID));
            String name = c.getString(c.getColumnIndex(STATION_STATION_NAME));
            String line = c.getString(c.getColumnIndex(STATION_ROUTE_ID));
            LatLng latLng = new LatLng(c.getDouble(c.getColumnIndex(STATION_LAT)), c.getDouble(c.getColumnIndex(STATION_LON)));

            // A row is added for the first row or when its route differs from the entry at
            // stationItem.size() - 1; with no ORDER BY, only repeats of the same route on
            // consecutive rows are collapsed.
            if (c.isFirst() ||
                !line.equals(stationItem.getLineItem().get(stationItem.size() - 1).getLine())) {

                stationItem.getLineItem().add(new StationLineItem(stationId, name, line, latLng));
            }
        }

        c.close();

        return stationItem;
    }

    /**
     * Uses only the first row for the unique id, so the result holds at most one line entry; with
     * no match the item is returned empty and its coordinates are not set here.
     */
    public StationItem getStationByUniqueId(String uniqueStationId, boolean dayMode)
    {
        String crdX = dayMode ? STATION_DAY_X : STATION_NIGHT_X;
        String crdY = dayMode ? STATION_DAY_Y : STATION_NIGHT_Y;

        String query = String.format("SELECT * FROM %s WHERE %s = '%s'",
                TABLE_STATION, STATION_STATION_UNIQUE_ID, uniqueStationId);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        StationItem info = new StationItem();
        if (c.moveToFirst())
        {
            info.setCrd(c.getInt(c.getColumnIndex(crdX)), c.getInt(c.getColumnIndex(crdY)));

            String stationId = c.getString(c.getColumnIndex(STATION_STATION_ID));
            String name = c.getString(c.getColumnIndex(STATION_STATION_NAME));
            String line = c.getString(c.getColumnIndex(STATION_ROUTE_ID));
            LatLng latLng = new LatLng(c.getDouble(c.getColumnIndex(STATION_LAT)), c.getDouble(c.getColumnIndex(STATION_LON)));

            info.getLineItem().add(new StationLineItem(stationId, name, line, latLng));
        }

        c.close();

        return info;
    }

    /**
     * Finds the nearest station on the schematic map within range, comparing squared distance with
     * range squared so no square root is needed. With mnX 100, mnY 200 and range 30 the limit is
     * 900; a station at (110, 215) scores 100 + 225 = 325 and qualifies, while one exactly 30 away
     * scores 900 and is excluded by the strict less-than.
     */
    public StationItem getNearStation(int mnX, int mnY, int range, boolean dayMode)
    {
        StationItem stationItem = new StationItem();

        String crdX = dayMode ? STATION_DAY_X : STATION_NIGHT_X;
        String crdY = dayMode ? STATION_DAY_Y : STATION_NIGHT_Y;

        String sqlCondition = String.format(Locale.US, "(%s - %d) * (%s - %d) + (%s - %d) * (%s - %d)",
                crdX, mnX, crdX, mnX, crdY, mnY, crdY, mnY);
        String query = String.format(Locale.US, "SELECT * FROM %s WHERE %s < %d ORDER BY %s LIMIT 1",
                TABLE_STATION, sqlCondition, (range * range), sqlCondition);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {
            Point crd = new Point(c.getInt(c.getColumnIndex(crdX)), c.getInt(c.getColumnIndex(crdY)));
            // Re-queries by the winning coordinates so every line at that map point is returned,
            // not just the single nearest row.
            stationItem = getStationByCrd(crd, dayMode);
        }

        c.close();
        return stationItem;
    }


    /**
     * Chooses the up and down terminus columns from the day or night flag and the day-type
     * constant, reads them from the route's row, and converts them to station names. Results are
     * written into the line entry at App.sStation's current index, so App.sStation must be set
     * before calling.
     */
    public void getDestination(boolean isDay, String routeId, int week) {

        String stationUp = null, stationDown = null;

        String up = null, down = null;

        // week: 1 weekday, 2 saturday, 3 sunday
        if (isDay) {

            switch (week) {
                case Constants.DAY_WEEK:
                    up = ROUTES_WKD_DAY_UP;
                    down = ROUTES_WKD_DAY_DN;
                    break;
                case Constants.DAY_SAT:
                    up = ROUTES_SAT_DAY_UP;
                    down = ROUTES_SAT_DAY_DN;
                    break;
                case Constants.DAY_HOLIDAY:
                    up = ROUTES_SUN_DAY_UP;
                    down = ROUTES_SUN_DAY_DN;
                    break;
            }
        } else {
            switch (week) {
                case Constants.DAY_WEEK:
                    up = ROUTES_WKD_NIGHT_UP;
                    down = ROUTES_WKD_NIGHT_DN;
                    break;
                case Constants.DAY_SAT:
                    up = ROUTES_SAT_NIGHT_UP;
                    down = ROUTES_SAT_NIGHT_DN;
                    break;
                case Constants.DAY_HOLIDAY:
                    up = ROUTES_SUN_NIGHT_UP;
                    down = ROUTES_SUN_NIGHT_DN;
                    break;
            }
        }

            String query = String.format("SELECT * FROM %s WHERE %s = '%s'", TABLE_ROUTES, ROUTES_ROUTE_ID, routeId);

            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery(query, null);

            // Loops over all matching rows, so if a route id appeared more than once the last
            // row's termini would win.
            while (c.moveToNext()) {
                stationUp = c.getString(c.getColumnIndex(up));
                stationDown = c.getString(c.getColumnIndex(down));
            }

            c.close();

        App.sStation.getLineItem().get(App.sStation.getIndex()).setTerminalUp(getUniqueId(stationUp));
        App.sStation.getLineItem().get(App.sStation.getIndex()).setTerminalDown(getUniqueId(stationDown));
    }

    /**
     * Despite its name, returns station names: one unique id becomes its name, and two ids joined
     * by "/" become both names joined by "/". Only the first two parts are used, and an unknown id
     * contributes an empty string, so "X/Y" with Y unknown yields "nameOfX/".
     */
    String getUniqueId(String terminus) {

        String result;

        if (terminus.contains("/")) {

            String s1 = terminus.split("/")[0];
            String s2 = terminus.split("/")[1];

            result = getStationNameByUniqueId(s1) + "/";
            result += getStationNameByUniqueId(s2);

        } else {
            result = getStationNameByUniqueId(terminus);
        }

        return result;
    }

    /**
     * Returns an empty string rather than null when no station has this unique id, which keeps the
     * concatenation in getUniqueId free of the text "null".
     */
    public String getStationNameByUniqueId(String uniqueId) {

        String query = String.format("SELECT * FROM %s WHERE %s = '%s'", TABLE_STATION, STATION_STATION_UNIQUE_ID, uniqueId);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        String stationName = "";
        if (c.moveToFirst()) {
            stationName = c.getString(c.getColumnIndex(STATION_STATION_NAME));
        }

        c.close();

        return stationName;
    }


    /**
     * Returns the distinct hours that have trains at the station column id. It takes the day's
     * rows with times from 0 up to 86399 plus the previous day's rows with times of 86400 or more,
     * which are trains running past midnight, and the -1 bound drops rows where the train does not
     * stop. Time modulo 86400 divided by 3600 gives the hour: 90000 from yesterday becomes 3600
     * and hour 1.
     */
    public ArrayList<Integer>   getHourGroupInTimeTable(String line, String id, int day, int yesterday)
    {
        ArrayList<Integer> res = new ArrayList<>();

        String query = String.format("SELECT ( \"%s\" %% 86400 ) / 3600 FROM  %s WHERE ( %s = %s AND -1 < \"%s\" AND \"%s\" < 86400 ) OR ( %s = %s AND 86400 <= \"%s\") GROUP BY ( \"%s\" %% 86400 ) / 3600 ",
                id, TABLE_TIME_SHEET + line, TIME_SHEET_COLUMN_DATE, day, id, id, TIME_SHEET_COLUMN_DATE, yesterday, id, id);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        while (c.moveToNext())
        {
            res.add(c.getInt(0));
        }

        c.close();

        return res;
    }

    /**
     * Uses the same today-plus-yesterday-past-midnight filter as getHourGroupInTimeTable, but
     * returns one item per train, sorted by time of day. A yesterday time of 90600 wraps to 4200
     * seconds, so it sorts among today's early trains.
     */
    public ArrayList<TimeTableItem> getTimeTable(String line, String id, int day, int yesterday)
    {

        ArrayList<TimeTableItem> items = new ArrayList<>();

        String query = String.format("SELECT \"%s\" %% 86400,%s,%s,%s FROM %s WHERE ( %s = %s AND -1 < \"%s\" AND \"%s\" < 86400 ) OR ( %s = %s AND 86400 <= \"%s\") ORDER BY \"%s\"  %% 86400 ",
                id, TIME_SHEET_COLUMN_DATE, TIME_SHEET_COLUMN_DIRE, TIME_SHEET_COLUMN_DESTINATION, TABLE_TIME_SHEET + line,
                TIME_SHEET_COLUMN_DATE, day, id, id, TIME_SHEET_COLUMN_DATE, yesterday, id, id);

        Debug.byunLog(query);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);



        while (c.moveToNext())
        {
            int time    = c.getInt(0);
            int date    = c.getInt(c.getColumnIndex(TIME_SHEET_COLUMN_DATE));
            int dire    = c.getInt(c.getColumnIndex(TIME_SHEET_COLUMN_DIRE));
            int destination = c.getInt(c.getColumnIndex(TIME_SHEET_COLUMN_DESTINATION));

            TimeTableItem item = new TimeTableItem(mContext, date, dire, destination, time);

            items.add(item);
        }
        c.close();

        return items;

    }

    /**
     * Finds up to two trains in the given direction that reach the station after the current
     * wall-clock time, counted in seconds since midnight. Each time is shown as zero-padded hours
     * and minutes, so 3725 becomes "01:02"; hours are not wrapped, so a stored 90000 would show as
     * "25:00". With fewer than two trains, the unfilled slot is left as NextTimeTableItem set it.
     */
    public NextTimeTableItem getNextTimeTable(String line, String id, int day, int dire) {

        NextTimeTableItem nextTime = new NextTimeTableItem(mContext);

        Calendar calendar = Calendar.getInstance();
        int now_hour = calendar.get(Calendar.HOUR_OF_DAY);
        int now_minute = calendar.get(Calendar.MINUTE);
        int now_second = calendar.get(Calendar.SECOND);
        // Seconds since local midnight, e.g. 14:05:30 gives 14 * 3600 + 5 * 60 + 30 = 50730, the
        // same unit as the timetable columns.
        int time = now_hour * 3600 + now_minute * 60 + now_second;

        String query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d AND %s = %d AND \"%s\" > %d AND \"%s\" != -1 ORDER BY \"%s\" LIMIT 2",
                TABLE_TIME_SHEET + line, TIME_SHEET_COLUMN_DATE, day, TIME_SHEET_COLUMN_DIRE, dire, id, time, id, id);
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        int i = 0;
        while (c.moveToNext()) {

            int getTime = c.getInt(c.getColumnIndex(id));
            int getDestination = c.getInt(c.getColumnIndex(TIME_SHEET_COLUMN_DESTINATION));

            int hour = getTime / 3600;
            int min = (getTime % 3600) / 60;

            String resultTime;
            String resultMin;
            if (hour < 10) {
                resultTime = "0" + hour;
            } else {
                resultTime = "" + hour;
            }
            if (min < 10) {
                resultMin = "0" + min;
            } else {
                resultMin = "" + min;
            }
            // The query orders by time, so the first row is the nearest train and the second is
            // the one after it.
            if (i == 0) {
                nextTime.setFirstTime(String.format("%s:%s", resultTime, resultMin), getDestination);
            } else {
                nextTime.setSecondTime(String.format("%s:%s", resultTime, resultMin), getDestination);
            }
            i++;
        }

        c.close();

        return nextTime;


    }

    /**
     * Maps a destination index from the timetable to its headsign text, or null when the index has
     * no row.
     */
    public String getHeadSign(int id) {

        String result = null;
        String query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d", TABLE_HEAD_SIGN, HEAD_SIGN_COL_ID, id);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {
            result = c.getString(c.getColumnIndex(HEAD_SIGN_COL_TRIP_HEAD_SIGN));
        }

        c.close();

        return result;
    }

    /**
     * Scans every station location, grouped by lat/lon, and measures real distance in meters with
     * Location.distanceBetween. Locations up to 1000 m go into a fallback list, and those under
     * 600 m also go into the main list. With stations at 450 m and 800 m only the 450 m one is
     * returned; with stations at 700 m and 900 m both are returned. Lists keep query order, not
     * distance order.
     */
    public ArrayList<StationItem> getStationListByGps(LatLng latLng, boolean dayMode)
    {
        String crdX = dayMode ? STATION_DAY_X : STATION_NIGHT_X;
        String crdY = dayMode ? STATION_DAY_Y : STATION_NIGHT_Y;

        String query = String.format("SELECT GROUP_CONCAT(%s),* FROM %s GROUP BY %s, %s",
                STATION_ROUTE_ID, TABLE_STATION, STATION_LAT, STATION_LON);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        ArrayList<StationItem> secondary = new ArrayList<>();
        ArrayList<StationItem> stationItem = new ArrayList<>();
        while (c.moveToNext())
        {
            double lat = c.getDouble(c.getColumnIndex(STATION_LAT));
            double lon = c.getDouble(c.getColumnIndex(STATION_LON));

            float results[] = new float[1];
            Location.distanceBetween(latLng.latitude, latLng.longitude, lat, lon, results);

            if (results[0] > 1000f) continue;  // only stations within 1 km

            Point crd = new Point(c.getInt(c.getColumnIndex(crdX)), c.getInt(c.getColumnIndex(crdY)));
            String stationId = c.getString(c.getColumnIndex(STATION_STATION_ID));
            String name = c.getString(c.getColumnIndex(STATION_STATION_NAME));
            // Reads the single route_id column, not the concatenated first column, so each entry
            // carries one route id from the group.
            String line = c.getString(c.getColumnIndex(STATION_ROUTE_ID));
            LatLng station = new LatLng(c.getDouble(c.getColumnIndex(STATION_LAT)),
                    c.getDouble(c.getColumnIndex(STATION_LON)));
            int distance = (int)results[0];

            if (results[0] < 600f) {

                StationItem temp = new StationItem();
                temp.setCrd(crd.x, crd.y);
                temp.getLineItem().add(new StationLineItem(stationId, name, line, station));
                temp.getLineItem().get(temp.getLineItem().size() - 1).setDistance(distance);

                stationItem.add(temp);
            }

            StationItem temp = new StationItem();
            temp.setCrd(crd.x, crd.y);
            temp.getLineItem().add(new StationLineItem(stationId, name, line, station));
            temp.getLineItem().get(temp.getLineItem().size() - 1).setDistance(distance);

            secondary.add(temp);

        }

        c.close();

        // no station within 600 m: fall back to those within 1 km
        if (stationItem.isEmpty()) { stationItem = secondary; }

        return stationItem;
    }


    /**
     * Expects the route to exist; the result of moveToFirst is ignored, so the color is read from
     * the first row directly.
     */
    public String getLineColor(String line) {

        String query = String.format("SELECT * FROM %s WHERE %s = '%s'", TABLE_ROUTES, ROUTES_ROUTE_ID, line);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        String color = c.getString(c.getColumnIndex(ROUTES_ROUTE_COLOR));

        c.close();

        return color;
    }


    /**
     * Like getLineColor, reads the first row without checking moveToFirst, so the station id is
     * expected to exist.
     */
    public Point getCrdByStationId(String stationId, boolean dayMode)
    {
        String crdX = dayMode ? STATION_DAY_X : STATION_NIGHT_X;
        String crdY = dayMode ? STATION_DAY_Y : STATION_NIGHT_Y;

        String query = String.format("SELECT * FROM %s WHERE %s = '%s'",
                TABLE_STATION, STATION_STATION_ID, stationId);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();

        Point crd = new Point(c.getInt(c.getColumnIndex(crdX)), c.getInt(c.getColumnIndex(crdY)));

        c.close();

        return crd;
    }

    /**
     * True when TRANSFERS links the two ids in either order, i.e. a transfer is possible between
     * them.
     */
    public boolean isSameStation(String fromId, String toId)
    {
        String query = String.format("SELECT * FROM %s WHERE (%s = '%s' AND %s = '%s') OR (%s = '%s' AND %s = '%s')",
                TABLE_TRANSFERS, GTFS_TRANS_FROM_STOP_ID, fromId, GTFS_TRANS_TO_STOP_ID, toId,
                GTFS_TRANS_FROM_STOP_ID, toId, GTFS_TRANS_TO_STOP_ID, fromId);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        boolean isSameStation = c.moveToFirst();

        c.close();

        return isSameStation;
    }

    /**
     * Returns the polyline points between two stops, matching the pair in either order. Points are
     * ordered by seq as stored, so asking for the reverse pair gives the same point order, not a
     * reversed one. An unknown pair gives an empty list.
     */
    public ArrayList<LatLng> getStationShape(String fromStop, String toStop)
    {
        ArrayList<LatLng> res = new ArrayList<>();

        String query = String.format("SELECT %s,%s FROM %s WHERE " +
                        " ( %s = '%s' AND %s = '%s' ) OR ( %s = '%s' AND %s = '%s' )" +
                        " ORDER BY %s",
                STATIONS_SHAPES_SHAPE_PT_LAT, STATIONS_SHAPES_SHAPE_PT_LON, TABLE_STATIONS_SHAPES,
                STATIONS_SHAPES_FROM_STATION, fromStop, STATIONS_SHAPES_TO_STATION, toStop,
                STATIONS_SHAPES_FROM_STATION, toStop, STATIONS_SHAPES_TO_STATION, fromStop,
                STATIONS_SHAPES_SEQ);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        while (c.moveToNext())
        {
            res.add(new LatLng(c.getDouble(c.getColumnIndex(STATIONS_SHAPES_SHAPE_PT_LAT)),
                    c.getDouble(c.getColumnIndex(STATIONS_SHAPES_SHAPE_PT_LON))));
        }

        c.close();

        return res;
    }

    /**
     * One entry per station id; since the query groups by id, a station with several rows still
     * yields one name.
     */
    public HashMap<String, String> getStationNmDic()
    {
        HashMap<String, String> dic = new HashMap<>();

        String query = String.format("SELECT %s,%s FROM %s GROUP BY %s",
                STATION_STATION_ID, STATION_STATION_NAME, TABLE_STATION, STATION_STATION_ID);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        while (c.moveToNext()) {
            String id = c.getString(c.getColumnIndex(STATION_STATION_ID));
            String name = c.getString(c.getColumnIndex(STATION_STATION_NAME));
            dic.put(id, name);
        }

        c.close();

        return dic;
    }

    /**
     * Route id to color; if a route id repeated, the later row would overwrite the earlier in the
     * map.
     */
    public HashMap<String, String> getRouteColorDic()
    {
        HashMap<String, String> dic = new HashMap<>();

        String query = String.format("SELECT %s,%s FROM %s",
                ROUTES_ROUTE_ID, ROUTES_ROUTE_COLOR, TABLE_ROUTES);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        while (c.moveToNext()) {
            String route = c.getString(c.getColumnIndex(ROUTES_ROUTE_ID));
            String color = c.getString(c.getColumnIndex(ROUTES_ROUTE_COLOR));
            dic.put(route, color);
        }
        c.close();

        return dic;
    }

    /**
     * Station id to latitude, grouped so each id appears once; getStationLongitudeDic builds the
     * matching longitude map the same way.
     */
    public HashMap<String, Double> getStationLatitudeDic() {

        HashMap<String, Double> dic = new HashMap<>();
        String query = String.format("SELECT %s,%s FROM %s GROUP BY %s",
                STATION_STATION_ID, STATION_LAT, TABLE_STATION,STATION_STATION_ID);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        while (c.moveToNext()) {

            String station = c.getString(c.getColumnIndex(STATION_STATION_ID));
            double lat = c.getDouble(c.getColumnIndex(STATION_LAT));
            dic.put(station, lat);

        }

        c.close();

        return dic;

    }

    /**
     * Longitude counterpart of getStationLatitudeDic, keyed by the same station ids.
     */
    public HashMap<String, Double> getStationLongitudeDic() {

        HashMap<String, Double> dic = new HashMap<>();

        String query = String.format("SELECT %s,%s FROM %s GROUP BY %s",
                STATION_STATION_ID, STATION_LON, TABLE_STATION,STATION_STATION_ID);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        while (c.moveToNext()) {

            String station = c.getString(c.getColumnIndex(STATION_STATION_ID));
            double lon = c.getDouble(c.getColumnIndex(STATION_LON));
            dic.put(station, lon);

        }

        c.close();

        return dic;

    }

    // ==============================================================================================
    // Nearby
    // ==============================================================================================
    public ArrayList<EntranceItem> getEntranceList(String station_id) {

        // Matches entrances whose stations text contains the id anywhere, so an id that is a
        // substring of another id, like "12" inside "123", also matches.
        String query = String.format("SELECT * FROM %s WHERE %s LIKE '%%%s%%'", TABLE_ENTRANCE, ENTRANCE_STATIONS, station_id);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        ArrayList<EntranceItem> entranceItemArrayList = new ArrayList<>();

        while (c.moveToNext()) {

            String name = c.getString(c.getColumnIndex(ENTRANCE_NAME));
            String desc = c.getString(c.getColumnIndex(ENTRANCE_DESC));
            String route = c.getString(c.getColumnIndex(ENTRANCE_ROUTES));
            Double lon = c.getDouble(c.getColumnIndex(ENTRANCE_LON));
            Double lat = c.getDouble(c.getColumnIndex(ENTRANCE_LAT));
            String stationIds = c.getString(c.getColumnIndex(ENTRANCE_STATIONS));

            entranceItemArrayList.add(new EntranceItem(name, desc, route, lon, lat, stationIds));

        }
        c.close();


        return entranceItemArrayList;
    }

        /**
         * Looks up the _id of both stations and returns 1 when the origin's _id is greater than or
         * equal to the destination's, 0 when smaller, and -1 when either is missing. With origin
         * _id 50 and destination 40 the result is 1. If both arguments are the same unique id,
         * every row is taken as the origin, the destination stays -1, and the result is -1.
         */
        public int getTripDirection(String fromUniqueStationId, String toUniqueStationId) {

            int direction, fromStopId = -1, toStopId = -1;

            String query = String.format("SELECT %s,%s FROM %s WHERE %s='%s' OR %s='%s'",
                    STATION_ID, STATION_STATION_UNIQUE_ID,
                    TABLE_STATION, STATION_STATION_UNIQUE_ID, fromUniqueStationId,
                    STATION_STATION_UNIQUE_ID, toUniqueStationId);

            Debug.byunLog(query);
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.rawQuery(query, null);

            while (c.moveToNext()) {

                String uniqueStationId = c.getString(c.getColumnIndex(STATION_STATION_UNIQUE_ID));

                if (uniqueStationId.equals(fromUniqueStationId)) {
                    fromStopId = c.getInt(c.getColumnIndex(STATION_ID));
                }else{
                    toStopId = c.getInt(c.getColumnIndex(STATION_ID));
                }
            }

            c.close();

            if (fromStopId == -1 || toStopId == -1) {
                direction = -1;
            }else if (fromStopId >= toStopId) {
                direction = 1;
            }else {
                direction = 0;
            }
            return direction;
        }


            // ==============================================================================================
    // Directions
    // ==============================================================================================

    public String getTransPosition(String before_from_stop_id, String from_stop_id, String to_stop_id, String after_to_stop_id) {

        // Requires an exact match on all four stop ids; if several rows match, the last one read
        // wins, and null means none matched.
        String position = null;
        String query = String.format("SELECT %s FROM %s WHERE %s='%s' AND %s='%s' AND %s='%s' AND %s='%s'",
                TRANS_INFO_POSITION, TABLE_TRANS_INFO,
                TRANS_INFO_BEFORE_FROM_STOP_ID, before_from_stop_id,
                TRANS_INFO_FROM_STOP_ID, from_stop_id,
                TRANS_INFO_TO_STOP_ID, to_stop_id,
                TRANS_INFO_AFTER_TO_STOP_ID, after_to_stop_id);

        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        while (c.moveToNext()) {
            position = c.getString(c.getColumnIndex(TRANS_INFO_POSITION));
        }

        c.close();


        Debug.byunLog(position + " / " + query);

        return position;
    }


    /**
     * Retimes a stop path onto real trains going forward. Stop ids have the form line_station, and
     * a node flagged as a transfer starts a new line segment. For each segment it picks one train
     * from that line's timetable and copies the train's time at every stop in the segment into new
     * nodes. Returns null when the first node is a transfer or when any segment finds no train.
     */
    public ArrayList<HYStopNode> getPrevNextTrip(ArrayList<HYStopNode> orgNodes, int date, boolean nextTrip) {

        String order, comparation;
        if (nextTrip) {
            order = "ASC";
            comparation = ">=";
        }else {
            order = "DESC";
            comparation = "<=";
        }

        // Shifts the first search by one second so the next search is strictly after the original
        // arrival time and the previous search is strictly before it.
        int removeError = nextTrip ? 1 : -1;

        ArrayList<HYStopNode> newNodes = new ArrayList<>();

        int startIndex = 0;
        int previousTime = orgNodes.get(startIndex).arrival_time + removeError;
        boolean passedTransfer = true;


        for (int i = 0; i < orgNodes.size() ; i++) {

            // A segment closes at each transfer node or at the last node; when the last node is
            // itself a transfer, the last-node branch takes it into the segment being closed.
            if (orgNodes.get(i).isTransFer  || i == orgNodes.size() - 1) {

                int endIndex;

                if (i == orgNodes.size() - 1) {
                    endIndex = i;
                }else {
                    // 환승역의 index에서는 이전역의 Index가 필요
                    endIndex = i - 1;
                }

                // Only reachable when node 0 is flagged as a transfer, leaving an empty first
                // segment; details are logged to Firebase Analytics before giving up.
                if (endIndex == -1) {

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "getPrevNextTrip");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "endIndex");
                    bundle.putString(FirebaseAnalytics.Param.VALUE, String.format(Locale.US, "endIndex:%d, isTransfer:%s, size:%d, i:%d, stationId:%s",
                            endIndex, orgNodes.get(i).isTransFer, orgNodes.size(), i, orgNodes.get(i).stop_id));
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    return null;
                }

                // The line part of the segment's first node names the timetable table, and the
                // station parts name the columns to read.
                String line = orgNodes.get(startIndex).stop_id.split("_")[0];
                String startStationId = orgNodes.get(startIndex).stop_id.split("_")[1];
                String endStationId = orgNodes.get(endIndex).stop_id.split("_")[1];

                // The first segment keeps the caller's search direction and time; every later
                // segment instead has to catch the earliest train after arriving and changing.
                if (passedTransfer) {
                    passedTransfer = false;

                }else {

                    order = "ASC";
                    comparation = ">=";

                    String query = String.format("SELECT * FROM %s WHERE %s = '%s' AND %s = '%s'",
                            TABLE_TRANSFERS,
                            GTFS_TRANS_FROM_STOP_ID, orgNodes.get(startIndex - 1).stop_id.split("_")[1],
                            GTFS_TRANS_TO_STOP_ID, startStationId);

                    SQLiteDatabase db = getReadableDatabase();
                    Cursor c = db.rawQuery(query, null);
                    c.moveToFirst();

                    // newNodes holds one entry per path node already retimed, in path order, so
                    // index startIndex - 1 is the stop just before the transfer. For example, an
                    // arrival of 30000 plus a minimum transfer time of 180 sets the search time to
                    // 30180.
                    previousTime = newNodes.get(startIndex - 1).arrival_time + c.getInt(c.getColumnIndex(GTFS_MIN_TRANSFER_TIME));
                    c.close();

                }


                // This first query is only used to read column positions; columns follow stop
                // order, so a start column before the end column means direction 0.
                String query  = String.format("SELECT * FROM %s", TABLE_TIME_SHEET + line);
                SQLiteDatabase db = getReadableDatabase();
                Cursor c = db.rawQuery(query, null);

                int startColumnIndex = c.getColumnIndex(startStationId);
                int endColumnIndex = c.getColumnIndex(endStationId);

                int direction;

                if (startColumnIndex < endColumnIndex) {
                    direction = 0;
                }else {
                    direction = 1;
                }

                // Picks one train whose start-station time meets the comparison and that stops at
                // the segment's end station (not -1), nearest first by the chosen order.
                query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d AND %s = %d AND \"%s\" %s %d AND \"%s\" != -1 ORDER BY \"%s\" %s LIMIT 1",
                        TABLE_TIME_SHEET + line ,
                        TIME_SHEET_COLUMN_DATE, date,
                        TIME_SHEET_COLUMN_DIRE, direction,
                        startStationId, comparation, previousTime,
                        endStationId,
                        startStationId, order
                );

                c.close();
                c = db.rawQuery(query, null);

                if (!c.moveToFirst()) {
                    c.close();
                    return null;
                }

                // 역명 바인딩
                for (int j = startIndex ; j < endIndex + 1 ; j++) {

                    // Every node in the segment takes its time from the same row, so the whole
                    // segment rides one train.
                    HYStopNode newNode = new HYStopNode();
                    newNode.isTransFer = orgNodes.get(j).isTransFer;
                    newNode.stop_id = orgNodes.get(j).stop_id;
                    newNode.arrival_time = c.getInt(c.getColumnIndex(newNode.stop_id.split("_")[1]));
                    newNodes.add(newNode);
                }

                c.close();

                // The transfer node becomes the first node of the next segment.
                startIndex = i;
            }

        }
        return newNodes;
    }


    /**
     * Mirror of getPrevNextTrip that walks the path backward from the last node using departure
     * times. Each segment runs from startIndex down to just past the next transfer found going
     * back, and is matched to one train. Nodes are collected last-to-first and reversed at the
     * end, so the result is in path order. Returns null when a segment finds no train.
     */
    public ArrayList<HYStopNode> getPrevNextReverseTrip(ArrayList<HYStopNode> orgNodes, int date, boolean nextTrip) {

        String order, comparation;
        if (nextTrip) {
            order = "ASC";
            comparation = ">=";
        }else {
            order = "DESC";
            comparation = "<=";
        }

        int removeError = nextTrip ? 1 : -1;

        ArrayList<HYStopNode> newNodes = new ArrayList<>();

        int startIndex = orgNodes.size() - 1;
        // Starts from the last node's departure time, shifted one second later for a next search
        // or one second earlier for a previous search.
        int previousTime = orgNodes.get(startIndex).departure_time + removeError;
        boolean passedTransfer = true;


        for (int i = orgNodes.size() - 1; i > -1 ; i--) {

            if (orgNodes.get(i).isTransFer  || i == 0) {

                int endIndex;

                if (i == 0) {
                    endIndex = i;
                }else {
                    // 환승역의 index에서는 이전역의 Index가 필요
                    endIndex = i + 1;
                }
                String line = orgNodes.get(startIndex).stop_id.split("_")[0];
                String startStationId = orgNodes.get(startIndex).stop_id.split("_")[1];
                String endStationId = orgNodes.get(endIndex).stop_id.split("_")[1];


                // Segments after the first always look for the latest train that still leaves the
                // transfer station early enough to make the connection.
                if (passedTransfer) {
                    passedTransfer = false;

                }else {

                    order = "DESC";
                    comparation = "<=";

                    SQLiteDatabase db = getReadableDatabase();
                    String query = String.format("SELECT * FROM %s WHERE %s = '%s' AND %s = '%s'",
                            TABLE_TRANSFERS,
                            GTFS_TRANS_FROM_STOP_ID, orgNodes.get(startIndex + 1).stop_id.split("_")[1],
                            GTFS_TRANS_TO_STOP_ID, startStationId);


                    Cursor c = db.rawQuery(query, null);
                    c.moveToFirst();
                    // The last added node is the stop after the transfer, so the search time
                    // becomes its departure minus the minimum transfer time; 40000 minus 180 gives
                    // 39820.
                    previousTime = newNodes.get(newNodes.size() - 1).departure_time - c.getInt(c.getColumnIndex(GTFS_MIN_TRANSFER_TIME));
                    c.close();

                }


                String query  = String.format("SELECT * FROM %s", TABLE_TIME_SHEET + line);
                SQLiteDatabase db = getReadableDatabase();
                Cursor c = db.rawQuery(query, null);

                // Walking backward, the segment's start station is its later stop, so a start
                // column after the end column means the train runs in direction 0, matching the
                // forward method.
                int startColumnIndex = c.getColumnIndex(startStationId);
                int endColumnIndex = c.getColumnIndex(endStationId);
                int direction;

                // Reverse
                if (startColumnIndex > endColumnIndex) {
                    direction = 0;
                }else {
                    direction = 1;
                }

                // Same single-train query as the forward method, but the comparison and order
                // usually choose the latest qualifying train before the search time.
                query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = %d AND %s = %d AND \"%s\" %s %d AND \"%s\" != -1 ORDER BY \"%s\" %s LIMIT 1",
                        TABLE_TIME_SHEET + line ,
                        TIME_SHEET_COLUMN_DATE, date,
                        TIME_SHEET_COLUMN_DIRE, direction,
                        startStationId, comparation, previousTime,
                        endStationId,
                        startStationId, order
                );

                c.close();
                c = db.rawQuery(query, null);

                if (!c.moveToFirst()) {
                    c.close();
                    return null;
                }

                // 역명 바인딩
                Debug.HooLog(getClass(), "i", i);
                // Copies departures from that one train into nodes from startIndex down to
                // endIndex, which is why newNodes must be reversed afterwards.
                for (int j = startIndex ; j > endIndex - 1 ; j--) {

                    HYStopNode newNode = new HYStopNode();
                    newNode.isTransFer = orgNodes.get(j).isTransFer;
                    newNode.stop_id = orgNodes.get(j).stop_id;


                    newNode.departure_time = c.getInt(c.getColumnIndex(newNode.stop_id.split("_")[1]));
                    newNodes.add(newNode);
                }

                c.close();

                startIndex = i;
            }

        }

        Collections.reverse(newNodes);

        return newNodes;
    }


    /**
     * Linear scan for the station nearest to a lat/lon pair, with index 0 as latitude and index 1
     * as longitude, returning that station's map coordinates. On a tie the first station read is
     * kept, and an empty table gives (0, 0).
     */
    public Point getCrdByLatLng(double[] lastLocation, boolean dayMode)
    {
        String crdX = dayMode ? STATION_DAY_X : STATION_NIGHT_X;
        String crdY = dayMode ? STATION_DAY_Y : STATION_NIGHT_Y;

        String sql = String.format("SELECT * FROM %s", TABLE_STATION);
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);

        float minDistance = Float.MAX_VALUE;
        Point crd = new Point();

        while (c.moveToNext())
        {
            double lat      = c.getDouble(c.getColumnIndex(STATION_LAT));
            double lng      = c.getDouble(c.getColumnIndex(STATION_LON));

            float results[] = new float[1];
            Location.distanceBetween(lastLocation[0], lastLocation[1], lat, lng, results);

            if(minDistance > results[0])
            {
                minDistance = results[0];
                crd.x = c.getInt(c.getColumnIndex(crdX));
                crd.y = c.getInt(c.getColumnIndex(crdY));
            }
        }

        c.close();
        return crd;
    }

    /**
     * Builds a station's timetable from trip patterns. Each pattern is comma-separated entries of
     * offset;stationId, so for station 102 the pattern "0;101,90;102" gives offset 90. Every stop
     * time of the route and day type whose pattern reached the station becomes a departure at
     * start_time plus offset, so a start of 21600 gives 21690. Results keep query order, unsorted.
     */
    public ArrayList<TimeTableItem2> getTimeTable2(String route, String stationId, int dayType)
    {

        HashMap<Integer, TrainPatternItem> pattern = new HashMap<>();
        ArrayList<TimeTableItem2> timeTableItem = new ArrayList<>();
        // A substring match on ";" plus the id, so it also matches longer ids that begin with the
        // same digits; the loop below uses the same contains test.
        String query = String.format(Locale.US, "SELECT * FROM %s WHERE %s LIKE '%%%s%%'",
                TABLE_PATTERNS, COL_PATTERN, ";" + stationId);
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        while (c.moveToNext()) {
            int _id = c.getInt(c.getColumnIndex(COL_ID));
            String patterns = c.getString(c.getColumnIndex(COL_PATTERN));
            int bound = c.getInt(c.getColumnIndex(COL_BOUND));

            String temp_time_and_id[] = patterns.split(",");

            for (String s : temp_time_and_id) {
                if (s.contains(";" + stationId)) {
                    int time = Integer.parseInt(s.split(";")[0]);
                    // If one pattern lists the station more than once, the last matching entry
                    // overwrites earlier ones for that pattern id.
                    pattern.put(_id, new TrainPatternItem(bound, time));
                }
            }
        }


        query = String.format(Locale.US, "SELECT * FROM %s WHERE %s = '%s' AND %s = %d",
                TABLE_STOP_TIMES, COL_ROUTE_ID, route, COL_DAY_TYPE, dayType);
        c.close();
        c = db.rawQuery(query, null);

        while (c.moveToNext()) {
            int start_time = c.getInt(c.getColumnIndex(COL_START_TIME));
            int patternIdx = c.getInt(c.getColumnIndex(COL_PATTERN_IDX));
            // Trips whose pattern never reaches the station have no map entry and are skipped.
            if (pattern.containsKey(patternIdx)) {
                TrainPatternItem temp = pattern.get(patternIdx);
                timeTableItem.add(new TimeTableItem2(temp.getmBound(), temp.getmTime() + start_time));
            }
        }

        c.close();
        return timeTableItem;
    }
}
