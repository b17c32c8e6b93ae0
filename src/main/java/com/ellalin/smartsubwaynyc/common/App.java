/*
 * Copies the bundled read-only subway database out of the app assets when the stored database
 * version differs, and holds state shared between screens. That state is the selected stations as
 * static fields, references to four activities, the system bar height, a first-click flag, and
 * day-of-week and day-mode values kept through plain getters and setters.
 */
package com.ellalin.smartsubwaynyc.common;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ellalin.smartsubwaynyc.FavoriteActivity;
import com.ellalin.smartsubwaynyc.MainActivity;
import com.ellalin.smartsubwaynyc.MyMenuActivity;
import com.ellalin.smartsubwaynyc.TripSelectActivity;
import com.ellalin.smartsubwaynyc.item.StationItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class App extends Application {

    /*
        View간 공유할 데이터 저장
     */
    public static StationItem sStation;
    public static StationItem sStationFrom;
    public static StationItem sStationTo;

    public FavoriteActivity favoriteActivity;
    public MainActivity mainActivity;
    public TripSelectActivity tripSelectActivity;
    public MyMenuActivity myMenuActivity;

    public static int systemBarHeight;
    public boolean isFirstStationClick = true;
    private int mDayOfWeek;
    private int yesterdayDayOfWeek;
    private boolean mDayMode;

    /**
     * Puts the read-only subway database from the assets in place on the first run, or when
     * READ_ONLY_DB_VER differs from the stored version, and stores the name and version that
     * DbHelper.getInstance opens.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference defaults to 0, and READ_ONLY_DB_VER is 1, so a fresh install always
        // copies; raising the constant forces a fresh copy on the next start.
        if (pref.getInt(Constants.PREF_DB_VER, 0) != Constants.READ_ONLY_DB_VER) {
            // The databases directory may not exist yet on a first run, and FileOutputStream would
            // fail to create the file without it.
            getDatabasePath(Constants.READ_ONLY_DB_NAME).getParentFile().mkdirs();
            try (InputStream in = getAssets().open(Constants.READ_ONLY_DB_NAME);
                 OutputStream out = new FileOutputStream(getDatabasePath(Constants.READ_ONLY_DB_NAME))) {
                // The copy goes in 8192-byte chunks until read returns -1, writing only the bytes
                // actually read on each pass.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                Debug.HooLog(getClass(), "copy db err", e);
                // Returning before the preferences are written leaves the old version stored, so
                // the copy is retried on the next launch.
                return;
            }
            // commit writes synchronously, so the name and version are saved before onCreate
            // returns.
            pref.edit().putString(Constants.PREF_DB_NAME, Constants.READ_ONLY_DB_NAME)
                    .putInt(Constants.PREF_DB_VER, Constants.READ_ONLY_DB_VER).commit();
        }
    }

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
