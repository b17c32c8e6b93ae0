/*
 * Drives MainActivity under Robolectric from a fresh install. The tests cover the database copy on
 * first start and its repeat when the stored version changes, taps on the map that open
 * StationActivity panels, and start and end choices handed back as activity results to the
 * selected bar. They also cover the day, night and auto map setting. setUp builds the activity and
 * drains the StationActivity it starts at once, so later getNextStartedActivity calls see only
 * what the tests start.
 */
package com.ellalin.smartsubwaynyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.common.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Calendar;

/** Jobs 1 to 3 and 10: start, map, start and end, settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestUtil.freshInstall();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(activity).getNextStartedActivity(); // the StationActivity that closes at once
    }

    /** Screen point of a map coordinate, through the matrix the map is shown with. */
    float[] screen(int x, int y) {
        // A map coordinate is scaled by 1.5, then by the matrix scale and shifted by its
        // translation: x = 380 with scale 2 and translation -100 gives 380*1.5*2 - 100 = 1040.
        float[] v = new float[9];
        activity.mTouchImageView.getImageMatrix().getValues(v);
        return new float[]{x * 1.5f * v[Matrix.MSCALE_X] + v[Matrix.MTRANS_X], y * 1.5f * v[Matrix.MSCALE_Y] + v[Matrix.MTRANS_Y]};
    }

    Intent tapStation(int x, int y) {
        float[] p = screen(x, y);
        TestUtil.tap(activity.mTouchImageView, p[0], p[1]);
        // Returns the intent the tap started, or null when the tap opened nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartCopiesDatabaseOnceAndShowsDayMap() {
        App app = (App) activity.getApplication();
        File db = app.getDatabasePath(Constants.READ_ONLY_DB_NAME);
        assertTrue(db.length() > 0);
        assertEquals(Constants.READ_ONLY_DB_NAME, PreferenceManager.getDefaultSharedPreferences(app).getString("dbName", null));
        assertEquals(Constants.READ_ONLY_DB_VER, PreferenceManager.getDefaultSharedPreferences(app).getInt("dbVersion", 0));
        assertTrue(activity.mDayMode);
        assertTrue(app.isDayMode());

        // Backdating the file and rerunning onCreate shows no new copy while dbVersion matches;
        // after dbVersion is reset to 0, onCreate rewrites the file, so its modification time
        // changes.
        db.setLastModified(1000000);
        app.onCreate();
        assertEquals(1000000, db.lastModified());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("dbVersion", 0).commit();
        app.onCreate();
        assertNotEquals(1000000, db.lastModified());
    }

    /** Start or End in the panel of the point that was tapped, handed back to the map. */
    void choose(Intent panel, int button) {
        Activity station = Robolectric.buildActivity(StationActivity.class, panel).setup().get();
        station.findViewById(button).performClick();
        // The panel must end with RESULT_OK; pause, receiveResult, then resume matches the order
        // in which Android hands a result back to a paused activity.
        assertEquals(Activity.RESULT_OK, shadowOf(station).getResultCode());
        controller.pause();
        shadowOf(activity).receiveResult(panel, Activity.RESULT_OK, shadowOf(station).getResultIntent());
        controller.resume();
    }

    int selectedImage() {
        // Gives the resource id the selected-bar image was created from, which tells the start
        // icon from the end icon.
        return shadowOf(((android.widget.ImageView) activity.findViewById(R.id.main_selected_img)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tapsOpenPanelsWhoseStartAndEndShowInSelectedBar() {
        Intent panel = tapStation(380, 440);
        assertEquals(StationActivity.class.getName(), panel.getComponent().getClassName());
        assertEquals("42 St-Port Authority Bus Terminal", App.sStation.getName());
        assertEquals(2, App.sStation.size());
        assertEquals("A", App.sStation.getLineItem().get(0).getLine());
        assertEquals("E", App.sStation.getLineItem().get(1).getLine());
        choose(panel, R.id.station_btn_start);
        View selected = activity.findViewById(R.id.main_selected_layout);
        assertEquals(View.VISIBLE, selected.getVisibility());
        assertEquals("42 St-Port Authority Bus Terminal", ((TextView) activity.findViewById(R.id.main_selected_txt)).getText().toString());
        assertEquals(R.drawable.icon_starton, selectedImage());

        // zoomed in on that station now: a tap 200 px aside is near no station, and the map answers the next tap
        float[] p = screen(380, 440);
        TestUtil.tap(activity.mTouchImageView, p[0] + 200, p[1]);
        // A null intent here means the tap 200 px aside opened no panel.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.mSingleTabMode);

        panel = tapStation(300, 440);
        assertEquals("Times Sq-42 St", App.sStation.getName());
        choose(panel, R.id.station_btn_end);
        assertEquals("Times Sq-42 St", ((TextView) activity.findViewById(R.id.main_selected_txt)).getText().toString());
        assertEquals(R.drawable.icon_endon, selectedImage());
        // Choosing an end keeps the start chosen earlier in App.sStationFrom.
        assertNotNull(App.sStationFrom);

        activity.findViewById(R.id.main_btn_selected_cancel).performClick();
        assertEquals(View.GONE, selected.getVisibility());
        assertNull(App.sStationFrom);
        assertNull(App.sStationTo);
    }

    @Test
    public void mapModeSettingPicksMapOnReturn() {
        View my = activity.findViewById(R.id.main_top_bar_my);
        my.performClick();
        TestUtil.waitForIdle();
        ShadowActivity.IntentForResult menu = shadowOf(activity).getNextStartedActivityForResult();
        // The menu is started for result with request code 16.
        assertEquals(16, menu.requestCode);
        Activity myMenu = Robolectric.buildActivity(MyMenuActivity.class, menu.intent).setup().get();
        myMenu.findViewById(R.id.my_menu_setting).performClick();
        Intent settings = shadowOf(myMenu).getNextStartedActivity();
        Activity setting = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        assertEquals("Day map", ((TextView) setting.findViewById(R.id.setting_txt_mode)).getText().toString());

        setting.findViewById(R.id.setting_action_sheet_night_mode).performClick();
        assertEquals("Night map", ((TextView) setting.findViewById(R.id.setting_txt_mode)).getText().toString());
        // Pausing and resuming makes MainActivity pick its map again from the setting, so night
        // mode turns mDayMode off.
        controller.pause().resume();
        assertFalse(activity.mDayMode);

        setting.findViewById(R.id.setting_action_sheet_auto_mode).performClick();
        controller.pause().resume();
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // In auto mode the expected map is day from 08:00 to 17:59 by the current hour; hour 18
        // expects the night map.
        assertEquals(hour >= 8 && hour < 18, activity.mDayMode);
    }
}
