/*
 * Shows a station's subway timetable, with a row of line buttons at the bottom, three day-type
 * tabs of timetable fragments in a view pager, and a left column of hour labels that the user
 * scrubs by touch. onCreate works out today's and yesterday's day types and loads destinations
 * through DbHelper for the current line. It then builds the line buttons, the hour index and the
 * pager, in that order. Tapping a line posts a delayed runnable that switches App.sStation to that
 * line, reloads destinations and rebuilds the pager and hour index. A touch guard view is shown
 * for the rebuild and hidden when initHourIndex finishes, and line taps are ignored while
 * mIsChildBusy is true.
 */
package com.ellalin.smartsubwaynyc;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.common.Constants;
import com.ellalin.smartsubwaynyc.common.DbHelper;
import com.ellalin.smartsubwaynyc.common.Debug;
import com.ellalin.smartsubwaynyc.fragment.TimeTableFragment;
import com.ellalin.smartsubwaynyc.item.StationLineItem;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The pager page for a day type is always mCurrentWeek - 1, so the tab order (week, Saturday,
 * holiday) must follow the numbering noted on mCurrentWeek.
 */
public class TimeTableActivity extends FragmentActivity {

    ImageView mBtnBack;
    View mBottomTouchGuard;
    ViewPager mViewPager;
    SmartTabLayout mViewPagerTab;
    FragmentPagerItemAdapter mViewPagerAdapter;
    /**
     * Hour rows in the same order as the children of the left index layout, so a row's list index
     * is the position computed from a touch.
     */
    ArrayList<TextView>mHourIndexArray = new ArrayList<>();
    /**
     * Line names in App.sStation's line item order; an index here is also the index in
     * mLineTextViewArray and the value passed to App.sStation.setIndex.
     */
    ArrayList<String>mLineArray;
    ArrayList<TextView>mLineTextViewArray;

    Handler mHandler;
    /**
     * The single pending line-switch rebuild, kept so a newer tap or onDestroy can cancel it.
     */
    Runnable mRunnable;

    String mSelectedRoute;

    // 1: weekday, 2: Saturday, 3: holiday
    int mCurrentWeek;
    /**
     * Day type of the previous day, passed with mCurrentWeek to getHourGroupInTimeTable; it keeps
     * its default 0 if mCurrentWeek matches none of the three constants.
     */
    int mYesterdayWeek;
    /**
     * Last hour row the touch handler mapped to, used to skip repeat notifications while a finger
     * stays on one row.
     */
    int mCurrentIndexPosition = 0;

    /**
     * While true, line button taps do nothing.
     */
    boolean mIsChildBusy;

    /**
     * Set as soon as a line is tapped, before the delayed rebuild runs.
     */
    public String getmSelectedRoute() {
        return mSelectedRoute;
    }

    public void setmIsChildBusy(boolean mIsChildBusy) {
        this.mIsChildBusy = mIsChildBusy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debug.byunLog(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);

        // Created on the main thread here, so posted runnables run on the main looper.
        mHandler = new Handler();

        // Yesterday's type follows from today's: a weekday that is Monday gives holiday, any other
        // weekday gives weekday, Saturday gives weekday and holiday gives Saturday.
        mCurrentWeek = ((App)getApplication()).getDayOfWeek();
        if(mCurrentWeek == Constants.DAY_WEEK) {
            if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                mYesterdayWeek = Constants.DAY_HOLIDAY;
            }
            else {
                mYesterdayWeek = Constants.DAY_WEEK;
            }
        }
        else if(mCurrentWeek == Constants.DAY_SAT) {
            mYesterdayWeek = Constants.DAY_WEEK;
        }
        else if(mCurrentWeek == Constants.DAY_HOLIDAY) {
            mYesterdayWeek = Constants.DAY_SAT;
        }

        // Load DB
        DbHelper.getInstance(getApplicationContext()).getDestination(((App)getApplication()).isDayMode(), App.sStation.getCurrentLineItem().getLine(), mCurrentWeek);
        // initLayout must run first, because initHourIndex hides mBottomTouchGuard, which only
        // initLayout looks up.
        initLayout();
        initHourIndex();
        initViewPager();
    }

    private void initLayout() {

        mBtnBack = (ImageView)findViewById(R.id.timetable_btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBottomTouchGuard = (View)findViewById(R.id.timetable_view_touch_guard);

        LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.time_table_layout_bottom);

        // Buttons are built from this list, so their order matches the station's line items.
        mLineArray = new ArrayList<>();
        for (StationLineItem lineItem : App.sStation.getLineItem()) {
            mLineArray.add(lineItem.getLine());
        }

        // Line button
        mLineTextViewArray = new ArrayList<>();
        for(int i = 0; i < mLineArray.size(); ++i) {
            final TextView tv = new TextView(this);
            // Each button is a square of line_btn_length pixels with a material_1 margin on every
            // side.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.line_btn_length), getResources().getDimensionPixelSize(R.dimen.line_btn_length));
            param.setMargins(getResources().getDimensionPixelSize(R.dimen.material_1),
                    getResources().getDimensionPixelSize(R.dimen.material_1),
                    getResources().getDimensionPixelSize(R.dimen.material_1),
                    getResources().getDimensionPixelSize(R.dimen.material_1));
            tv.setLayoutParams(param);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setText(mLineArray.get(i));

            // The tag carries the button's index so the shared click logic can find its line name
            // and button.
            tv.setTag(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Debug.byunLog(mIsChildBusy);
                    if(mIsChildBusy == false) {
                        mSelectedRoute = mLineArray.get((int)v.getTag());

                        // Cancelling the pending rebuild means only the last of several quick taps
                        // takes effect: tap A then B within 100 ms and only B's rebuild runs.
                        if(mRunnable != null) {
                            mHandler.removeCallbacks(mRunnable);
                        }

                        mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // The handler already runs on the main looper, so runOnUiThread
                                // executes this body at once.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Debug.HooLog(getClass(), "try", null);

                                        // The guard is shown before the rebuild and hidden again
                                        // at the end of initHourIndex.
                                        mBottomTouchGuard.setVisibility(View.VISIBLE);

                                        Debug.HooLog(getClass(), "pass", null);

                                        TextView selectedTv = (TextView) v;
                                        int pos = (int) v.getTag();

                                        mLineTextViewArray.get(pos).setTextColor(Color.WHITE);
                                        mLineTextViewArray.get(pos).setBackgroundResource(getBgRes(selectedTv.getText().toString()));
                                        // Switching the station's current line first makes the
                                        // destination reload and initHourIndex below use the
                                        // tapped line.
                                        App.sStation.setIndex(pos);

                                        DbHelper.getInstance(getApplicationContext()).getDestination(((App)getApplication()).isDayMode(), App.sStation.getCurrentLineItem().getLine(), mCurrentWeek);
                                        // Every other button goes back to the unselected white
                                        // background and black text.
                                        for (int i = 0; i < mLineTextViewArray.size(); ++i) {
                                            if (i != pos) {
                                                mLineTextViewArray.get(i).setBackgroundColor(Color.WHITE);
                                                mLineTextViewArray.get(i).setTextColor(Color.BLACK);
                                            }
                                        }

                                        // The pager is rebuilt before the hour index, and
                                        // initHourIndex then hides the touch guard.
                                        initViewPager();
                                        initHourIndex();
                                    }
                                });
                            }
                        };
                        mHandler.postDelayed(mRunnable, 100);
                    }
                }
            });
            mLineTextViewArray.add(tv);

            bottomLayout.addView(tv);
        }
        // The button for the station's current line starts highlighted and sets mSelectedRoute; if
        // no name matches, no button is highlighted and mSelectedRoute stays null.
        for(int i = 0; i < mLineArray.size(); ++i) {
            if (mLineArray.get(i).equals(App.sStation.getCurrentLineItem().getLine())) {
                mLineTextViewArray.get(i).setTextColor(Color.WHITE);
                mLineTextViewArray.get(i).setBackgroundResource(getBgRes(mLineTextViewArray.get(i).getText().toString()));
                mSelectedRoute = mLineArray.get(i);
                break;
            }
        }
    }

    /**
     * Builds a new three-tab adapter of TimeTableFragment pages each time it is called, reusing
     * the same pager and tab views.
     */
    private void initViewPager() {

        // The live fragments of the adapter being replaced are told to destroy before the new
        // adapter takes their place; pages never created have none.
        if(mViewPagerAdapter != null) {
            for (int i = 0; i < mViewPagerAdapter.getCount(); ++i) {
                if (mViewPagerAdapter.getPage(i) != null) {
                    mViewPagerAdapter.getPage(i).onDestroy();
                }
            }
        }

        mViewPagerAdapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(),
                FragmentPagerItems.with(this)
                        .add(getString(R.string.timetable_tab_week), TimeTableFragment.class)
                        .add(getString(R.string.timetable_tab_saturday), TimeTableFragment.class)
                        .add(getString(R.string.timetable_tab_holiday), TimeTableFragment.class)
                        .create());

        // The pager and tab views are looked up once, and the tab layout is bound to the pager
        // only on the first call; later adapters go onto the same pager.
        if(mViewPager == null) {
            mViewPager = (ViewPager) findViewById(R.id.viewpager);
        }
        // Old page views are removed before the new adapter is attached.
        mViewPager.removeAllViews();
        mViewPager.setAdapter(mViewPagerAdapter);

        if(mViewPagerTab == null) {
            mViewPagerTab = (SmartTabLayout) findViewById(R.id.time_table_layout_tab);
            mViewPagerTab.setViewPager(mViewPager);
        }
        // Opens on today's day type; for example Saturday (2) selects page 1.
        mViewPager.setCurrentItem(mCurrentWeek - 1);

        // Only three tabs exist: the selected one gets color T1 in bold and the others T2 in
        // normal weight.
        for(int i = 0; i < 3; ++i) {
            if(i == mCurrentWeek - 1) {
                ((TextView)mViewPagerTab.getTabAt(i)).setTextColor(getResources().getColor(R.color.T1));
                ((TextView)mViewPagerTab.getTabAt(i)).setTypeface(null, Typeface.BOLD);
            }
            else {
                ((TextView)mViewPagerTab.getTabAt(i)).setTextColor(getResources().getColor(R.color.T2));
                ((TextView)mViewPagerTab.getTabAt(i)).setTypeface(null, Typeface.NORMAL);
            }
        }

        // Setting the listener again replaces the one from the previous call.
        mViewPagerTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Debug.byunLog(null);
                // Page position converts back to a day type, and yesterday's type is then worked
                // out by the same rules as in onCreate.
                mCurrentWeek = position + 1;

                if(mCurrentWeek == Constants.DAY_WEEK) {
                    if(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                        mYesterdayWeek = Constants.DAY_HOLIDAY;
                    }
                    else {
                        mYesterdayWeek = Constants.DAY_WEEK;
                    }
                }
                else if(mCurrentWeek == Constants.DAY_SAT) {
                    mYesterdayWeek = Constants.DAY_WEEK;
                }
                else if(mCurrentWeek == Constants.DAY_HOLIDAY) {
                    mYesterdayWeek = Constants.DAY_SAT;
                }

                // The hour index is rebuilt for the new day type and yesterday type.
                initHourIndex();

                for(int i = 0; i < 3; ++i) {
                    if(i == position) {
                        ((TextView)mViewPagerTab.getTabAt(i)).setTextColor(getResources().getColor(R.color.T1));
                        ((TextView)mViewPagerTab.getTabAt(i)).setTypeface(null, Typeface.BOLD);
                    }
                    else {
                        ((TextView)mViewPagerTab.getTabAt(i)).setTextColor(getResources().getColor(R.color.T2));
                        ((TextView)mViewPagerTab.getTabAt(i)).setTypeface(null, Typeface.NORMAL);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Rebuilds the hour column for the current line, station and day types, and installs the touch
     * handler that maps a finger's height to an hour row.
     */
    public void initHourIndex() {

        // Hours come back as 24-hour integers, in the order the labels are laid out.
        ArrayList<Integer> arrHour = DbHelper.getInstance(getApplicationContext()).getHourGroupInTimeTable(App.sStation.getCurrentLineItem().getLine(), App.sStation.getId(), mCurrentWeek, mYesterdayWeek);

        boolean hasAMTag = false;
        boolean hasPMTag = false;
        int indexPosition = 0;
        mHourIndexArray.clear();
        // The rows are new, so the next touch moves the index whatever row it lands on.
        mCurrentIndexPosition = -1;

        final LinearLayout leftLayout = (LinearLayout)findViewById(R.id.timetable_layout_index);
        leftLayout.removeAllViews();

        // Two material_1 offsets are taken off the layout height before it is split into equal row
        // heights.
        final int minusHeight = 2 * getResources().getDimensionPixelOffset(R.dimen.material_1);
        leftLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // With no rows the touch is consumed here, which also avoids dividing by zero
                // below.
                if(mHourIndexArray.size() == 0) {
                    return true;
                }

                // Map the touch height to an hour row
                int hourHeight = (leftLayout.getHeight() - minusHeight) / mHourIndexArray.size();

                // Example: height 1000 minus 16 over 12 rows gives 82 pixels a row, so y = 500
                // gives row 6.
                int position = (int)(event.getY() / hourHeight);

                // Touches past the last row or above the first are clamped into 0 to size - 1, so
                // a drag outside the column still picks an end row.
                if(position >= mHourIndexArray.size()) {
                    position = mHourIndexArray.size() - 1;
                }
                if(position < 0) {
                    position = 0;
                }

                // The visible page's fragment receives the hour callbacks.
                TimeTableFragment fragment = (TimeTableFragment)mViewPagerAdapter.getPage(mViewPager.getCurrentItem());

                Debug.HooLog(getClass(),"position", position);
                // DOWN and MOVE notify only when the row changes, UP always ends the scrub, and
                // any other action only updates the remembered row.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if(mCurrentIndexPosition != position) {
                            fragment.hourIndexTouchDown(position);
                            moveIndex(position);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        fragment.hourIndexTouchUp();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(mCurrentIndexPosition != position) {
                            fragment.hourIndexTouchDown(position);
                            moveIndex(position);
                        }
                        break;
                }

                mCurrentIndexPosition = position;

                return true;
            }
        });

        // The first hour below 12 gets an "AM " tag and the first at or above 12 gets "PM ". Hours
        // are then shown in 12-hour form: 13 to 23 become 1 to 11, 0 becomes 12, and 12 stays.
        // Example: [5, 6, 12, 13, 0] gives "AM 5", "6", "PM 12", "1", "12".
        for (int i = 0; i < arrHour.size(); ++i) {
            String tagText = "";
            if (arrHour.get(i) < 12 && hasAMTag == false) {
                tagText = "AM ";
                hasAMTag = true;
            } else if (arrHour.get(i) >= 12 && hasPMTag == false) {
                tagText = "PM ";
                hasPMTag = true;
            }

            if (arrHour.get(i) > 12) {
                arrHour.set(i, arrHour.get(i) - 12);
            }
            if (arrHour.get(i) == 0) {
                arrHour.set(i, 12);
            }

            TextView tv = new TextView(this);
            // Zero height with weight 1 gives every row an equal share of the column, which the
            // touch math's equal division relies on.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            param.weight = 1;
            tv.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.material_1), 0);
            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_hour));
            tv.setTextColor(Color.WHITE);
            tv.setText(String.format("%s%s", tagText, arrHour.get(i)));
            tv.setLayoutParams(param);
            tv.setTag(indexPosition++);
            leftLayout.addView(tv);

            mHourIndexArray.add(tv);
        }
        Debug.HooLog(getClass(),"finish", null);
        // Ends the guard state begun by a line tap.
        mBottomTouchGuard.setVisibility(View.INVISIBLE);
    }

    /**
     * Makes every row transparent, then highlights the given row with B8 only if it is in range;
     * with no rows nothing changes.
     */
    public void moveIndex(int position) {
        if(mHourIndexArray.size() != 0) {
            for (int i = 0; i < mHourIndexArray.size(); ++i) {
                mHourIndexArray.get(i).setBackgroundColor(Color.parseColor("#00FFFFFF"));
            }
            if(mHourIndexArray.size() > position) {
                mHourIndexArray.get(position).setBackgroundColor(getResources().getColor(R.color.B8));
            }
        }
    }


    /**
     * Maps a route name to its circle drawable in two steps: name to index, then index to
     * drawable. FS, GS and H are treated as S, and SI as SIR. For example "GS" becomes "S", then
     * index 14, then circle_s. An unknown name falls to index -1 and circle_default.
     */
    public static int getBgRes(String route) {
        // 6X, 7X, FS, GS, H, SI
        switch (route) {
            case "FS":
            case "GS":
            case "H":
                route = "S";
                break;
            case "SI":
                route = "SIR";
                break;
        }

        // Indexes that share a drawable are grouped in the next switch, such as A, C and E (0 to
        // 2) all giving circle_ace.
        int index = -1;
        switch (route) {
            case "1":   index = 15; break;
            case "2":   index = 16; break;
            case "3":   index = 17; break;
            case "4":   index = 18; break;
            case "5":   index = 19; break;
            case "6":   index = 20; break;
            case "7":   index = 22; break;
            case "A":   index = 0; break;
            case "B":   index = 3; break;
            case "C":   index = 1; break;
            case "D":   index = 4; break;
            case "E":   index = 2; break;
            case "F":   index = 5; break;
            case "G":   index = 7; break;
            case "J":   index = 8; break;
            case "L":   index = 10; break;
            case "M":   index = 6; break;
            case "N":   index = 11; break;
            case "Q":   index = 12; break;
            case "R":   index = 13; break;
            case "S":   index = 14; break;
            case "Z":   index = 9; break;
            case "6X":  index = 21; break;
            case "7X":  index = 23; break;
            case "SIR": index = 24; break;
            default:    index = -1; break;
        }

        int bgResult;
        switch (index) {
            case 0:
            case 1:
            case 2:
                bgResult = R.drawable.circle_ace;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                bgResult = R.drawable.circle_bdfm;
                break;
            case 7:
                bgResult = R.drawable.circle_g;
                break;
            case 8:
            case 9:
                bgResult = R.drawable.circle_jz;
                break;
            case 10:
                bgResult = R.drawable.circle_l;
                break;
            case 11:
            case 12:
            case 13:
                bgResult = R.drawable.circle_nqr;
                break;
            case 14:
                bgResult = R.drawable.circle_s;
                break;
            case 15:
            case 16:
            case 17:
                bgResult = R.drawable.circle_123;
                break;
            case 18:
            case 19:
            case 20:
                bgResult = R.drawable.circle_456;
                break;
            case 21:
                bgResult = R.drawable.circle_6x;
                break;
            case 22:
                bgResult = R.drawable.circle_7;
                break;
            case 23:
                bgResult = R.drawable.circle_7x;
                break;
            case 24:
                bgResult = R.drawable.circle_sir;
                break;
            default:
                bgResult = R.drawable.circle_default;
                break;
        }
        return bgResult;
    }

    /**
     * Adds the back transition to every exit, including the back button's.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.before_in, R.anim.next_out);
    }

    /**
     * Drops a line-switch rebuild still waiting in the handler, so it cannot run against views
     * after destroy.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();

        if(mHandler != null) {
            if(mRunnable != null) {
                mHandler.removeCallbacks(mRunnable);
            }
        }
    }
}
