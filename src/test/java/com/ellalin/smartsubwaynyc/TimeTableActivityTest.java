/*
 * Opens TimeTableActivity for 42 St-Port Authority (A27) on a pinned weekday, in a chosen day or
 * night mode and with a chosen line, then inspects its pager pages. open() sets the static
 * App.sStation and its line index before the build. waitLoaded pumps the looper until the activity
 * is no longer busy and the current page has a view. The tests cover the terminal headers, the
 * 24-hour index and how it scrolls the list, row text from the sheet, the balloon for shortened
 * terminal names, and switching lines.
 */
package com.ellalin.smartsubwaynyc;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.fragment.TimeTableFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

/** Job 9: the timetable of 42 St-Port Authority, where the A and the E stop. */
@RunWith(RobolectricTestRunner.class)
public class TimeTableActivityTest {
    /**
     * Kept so that each test can set day or night mode before opening.
     */
    App app;

    @Before
    public void setUp() throws Exception {
        TestUtil.freshInstall();
        app = (App) TestUtil.context();
        // Day 1 pins the weekday sheet, so the rows asserted below do not depend on the day the
        // test runs.
        app.setDayOfWeek(1);
    }

    TimeTableActivity open(boolean dayMode, int lineIndex) throws Exception {
        // Set before the build so the activity starts in that mode.
        app.setDayMode(dayMode);
        App.sStation = TestUtil.station("A27", true);
        // At A27, index 0 is the A and index 1 the E, as the line-switch test shows.
        App.sStation.setIndex(lineIndex);
        TimeTableActivity activity = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
        waitLoaded(activity);
        return activity;
    }

    void waitLoaded(TimeTableActivity activity) throws Exception {
        // Waits on both the busy flag and the current page's view, through waitFor's looper
        // pumping, for at most about 10 s.
        TestUtil.waitFor(() -> !activity.mIsChildBusy && page(activity, activity.mViewPager.getCurrentItem()).getView() != null);
    }

    TimeTableFragment page(TimeTableActivity activity, int position) {
        // Pages come from the adapter by position; position 1 holds Saturday's sheet.
        return (TimeTableFragment) activity.mViewPagerAdapter.getPage(position);
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void weekdayListsHoursWithIndexAndMarksOtherTerminals() throws Exception {
        TimeTableActivity activity = open(true, 0);
        View page = page(activity, 0).getView();
        // By day the left header joins both southbound A terminals with a slash.
        assertEquals("Far Rockaway-Mott Av/Ozone Park-Lefferts Blvd", text(page, R.id.time_table_destination_left));
        assertEquals("Inwood-207 St", text(page, R.id.time_table_destination_right));

        // There are 24 hour labels: hour 0 reads AM 12, hour 12 reads PM 12, and the rest are bare
        // numbers.
        assertEquals(24, activity.mHourIndexArray.size());
        assertEquals("AM 12", activity.mHourIndexArray.get(0).getText().toString());
        assertEquals("1", activity.mHourIndexArray.get(1).getText().toString());
        assertEquals("PM 12", activity.mHourIndexArray.get(12).getText().toString());

        // opens at the current hour
        ListView list = page.findViewById(R.id.time_table_list);
        // The hour comes from the real clock, so the check only requires that the hour is
        // somewhere in view.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertTrue(list.getFirstVisiblePosition() <= hour && hour <= list.getLastVisiblePosition());

        // trains from the sheet: 06 h, southbound to Far Rockaway and Lefferts Blvd in turn, northbound to Inwood
        View row = list.getAdapter().getView(6, null, list);
        // Row 6 is the 06 hour; getView builds it fresh, with no recycled view.
        assertEquals("06", text(row, R.id.item_time_table_hour));
        // Left rows pair each minute with a lower-cased terminal cut to 13 characters plus "..".
        // The right column has a single terminal and shows minutes only.
        assertEquals("far rockaway-.. 02\nozone park-le.. 17\nfar rockaway-.. 32\nozone park-le.. 47", text(row, R.id.item_time_table_txt_left));
        assertEquals("03\n08\n33\n38", text(row, R.id.item_time_table_txt_right));

        // the hour index scrolls the list
        LinearLayout index = activity.findViewById(R.id.timetable_layout_index);
        // The index height, less twice material_1, is split into 24 equal bands. For example, 960
        // px with 12 px insets gives (960 − 24) / 24 = 39 px per hour.
        float hourHeight = (index.getHeight() - 2 * activity.getResources().getDimensionPixelOffset(R.dimen.material_1)) / 24f;
        // The target must differ from the current hour so the scroll can be seen: 3, or 4 when the
        // clock reads 3.
        int target = hour == 3 ? 4 : 3;
        long now = SystemClock.uptimeMillis();
        // Touches the middle of the target band, for example 39 × 3.5 = 136.5 px for hour 3.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, hourHeight * (target + 0.5f), 0));
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, hourHeight * (target + 0.5f), 0));
        // Lets the posted scroll run before the first visible row is read.
        TestUtil.waitForIdle();
        assertEquals(target, list.getFirstVisiblePosition());

        // Saturday's own trains
        activity.mViewPager.setCurrentItem(1);
        // Moving to page 1 loads Saturday, so the test waits again.
        waitLoaded(activity);
        ListView saturday = page(activity, 1).getView().findViewById(R.id.time_table_list);
        assertEquals("ozone park-le.. 12\nfar rockaway-.. 32\nozone park-le.. 52", text(saturday.getAdapter().getView(6, null, saturday), R.id.item_time_table_txt_left));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics: the balloon maps a touch to a line by them
    public void longTerminalNameShowsInBalloon() throws Exception {
        TimeTableActivity activity = open(true, 0);
        View page = page(activity, 0).getView();
        ListView list = page.findViewById(R.id.time_table_list);
        // Takes the first fully visible row: row 1 when row 0 is scrolled partly above the top.
        View row = list.getChildAt(list.getChildAt(0).getTop() < 0 ? 1 : 0);
        TextView left = row.findViewById(R.id.item_time_table_txt_left);
        // The middle of the first text line of the left column, in list coordinates.
        float y = row.getTop() + left.getTop() + left.getPaddingTop() + left.getLineHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // The balloon is read as the page's last child.
        View balloon = ((ViewGroup) page).getChildAt(((ViewGroup) page).getChildCount() - 1);
        // Either full terminal may appear, because the first line of the touched hour varies with
        // the clock.
        assertTrue(text(balloon, R.id.item_time_table_balloon_text).matches("far rockaway-mott av|ozone park-lefferts blvd"));
    }

    @Test
    public void lineButtonSwitchesLineKeepingNightTerminals() throws Exception {
        // Night mode with the E shows World Trade Center.
        TimeTableActivity activity = open(false, 1);
        assertEquals("World Trade Center", text(page(activity, 0).getView(), R.id.time_table_destination_left));

        // The first line button picks the A; idling lets the switch run before the test waits for
        // the reload.
        activity.mLineTextViewArray.get(0).performClick();
        TestUtil.waitForIdle();
        waitLoaded(activity);
        assertEquals("A", App.sStation.getCurrentLineItem().getLine());
        View page = page(activity, 0).getView();
        assertEquals("Far Rockaway-Mott Av", text(page, R.id.time_table_destination_left));
        ListView list = page.findViewById(R.id.time_table_list);
        // At night only the Ozone Park trains carry a name, since the header already names Far
        // Rockaway.
        assertEquals("02\nozone park-le.. 17\n32\nozone park-le.. 47", text(list.getAdapter().getView(6, null, list), R.id.item_time_table_txt_left));
    }
}
