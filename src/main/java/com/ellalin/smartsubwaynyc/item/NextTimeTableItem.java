package com.ellalin.smartsubwaynyc.item;

import android.content.Context;

import com.ellalin.smartsubwaynyc.common.DbHelper;

/** The next two departures of a line at a station, each with the HEADSIGN it runs to. */
public class NextTimeTableItem {
    private Context mContext;
    public String firstTime, firstTerminal;
    public String secondTime, secondTerminal;

    public NextTimeTableItem(Context context) {
        mContext = context;
    }

    public void setFirstTime(String time, int destination) {
        firstTime = time;
        firstTerminal = DbHelper.getInstance(mContext).getHeadSign(destination);
    }

    public void setSecondTime(String time, int destination) {
        secondTime = time;
        secondTerminal = DbHelper.getInstance(mContext).getHeadSign(destination);
    }
}
