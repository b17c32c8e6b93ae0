package com.ellalin.smartsubwaynyc.item;

import android.content.Context;

import com.ellalin.smartsubwaynyc.common.DbHelper;

import java.util.Locale;

/** One departure of a time sheet: the clock time, its direction and the HEADSIGN it runs to. */
public class TimeTableItem {
    public String hour;
    public String minute;
    public int direction;
    public String terminal;

    public TimeTableItem(Context context, int date, int dire, int destination, int time) {
        hour = String.format(Locale.US, "%02d", time / 3600);
        minute = String.format(Locale.US, "%02d", (time % 3600) / 60);
        direction = dire;
        terminal = DbHelper.getInstance(context).getHeadSign(destination);
    }
}
