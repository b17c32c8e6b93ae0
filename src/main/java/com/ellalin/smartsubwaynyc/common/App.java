package com.ellalin.smartsubwaynyc.common;

import android.app.Application;

import com.ellalin.smartsubwaynyc.FavoriteActivity;
import com.ellalin.smartsubwaynyc.MainActivity;
import com.ellalin.smartsubwaynyc.MyMenuActivity;
import com.ellalin.smartsubwaynyc.TripSelectActivity;
import com.ellalin.smartsubwaynyc.item.StationItem;

public class App extends Application {

    /*
        View간 공유할 데이터 저장
     */
    public static StationItem sStation;
    /**
     * Statics live as long as the process and are shared by all views; they are lost if the
     * process is killed.
     */
    public static StationItem sStationFrom;
    public static StationItem sStationTo;

    public FavoriteActivity favoriteActivity;
    public MainActivity mainActivity;
    public TripSelectActivity tripSelectActivity;
    public MyMenuActivity myMenuActivity;

    public static int systemBarHeight;
    /**
     * Starts true; nothing in this class resets it.
     */
    public boolean isFirstStationClick = true;
    /**
     * Both day values start at 0 until a setter runs; no range is checked.
     */
    private int mDayOfWeek;
    private int yesterdayDayOfWeek;
    /**
     * Starts false until setDayMode is called.
     */
    private boolean mDayMode;

    public int getYesterdayDayOfWeek() {
        return yesterdayDayOfWeek;
    }

    public void setYesterdayDayOfWeek(int yesterdayDayOfWeek) {
        this.yesterdayDayOfWeek = yesterdayDayOfWeek;
    }

    public void setDayOfWeek(int mDayOfWeek) {
        this.mDayOfWeek = mDayOfWeek;
    }

    public int getDayOfWeek() {
        return mDayOfWeek;
    }

    public void setDayMode(boolean mode) {
        mDayMode = mode;
    }

    public boolean isDayMode() {
        return mDayMode;
    }
}
