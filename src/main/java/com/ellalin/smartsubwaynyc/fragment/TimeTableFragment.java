/*
 * Shows one day-type tab of the subway timetable for the station and line held in App.sStation.
 * DataAccess reads the rows through DbHelper off the UI thread and groups them by hour into
 * TimeTableListItem rows, each holding a minute string per direction. On completion it swaps these
 * into the list and scrolls to the current hour. Scrolling the list drives the hosting
 * TimeTableActivity's hour index, and the index drives the list back through hourIndexTouchDown
 * and hourIndexTouchUp. Touching a minute entry whose terminus name is long shows a balloon with
 * the full name, handled by DestinationBalloonManager.
 */
package com.ellalin.smartsubwaynyc.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.R;
import com.ellalin.smartsubwaynyc.TimeTableActivity;
import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.common.Constants;
import com.ellalin.smartsubwaynyc.common.DbHelper;
import com.ellalin.smartsubwaynyc.common.Debug;
import com.ellalin.smartsubwaynyc.item.TimeTableItem;
import com.ellalin.smartsubwaynyc.item.TimeTableListItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Instance fields outlive the view, so mDataArrayList and mSelectedRoutes carry over when
 * onCreateView runs again. The host activity must be a TimeTableActivity because several methods
 * cast getActivity() to it.
 */
public class TimeTableFragment extends Fragment {

    /**
     * Passed to getHtmlText for each row. A balloon is also shown only for a terminus name at
     * least three characters longer than this limit, so 16 or more.
     */
    final int mTerminusStringLimit = 13;
    /**
     * Holds the line of the last finished load. onCreateView compares it with the activity's
     * selected route to decide whether to reload.
     */
    String mSelectedRoutes;

    View mView;
    Context mContext;

    DataAccess mDataAccess;
    /**
     * Stays true from onPreExecute until onPostExecute refills the list. This keeps the scrolls
     * caused by the refill from being sent to the activity's index.
     */
    boolean mTimeTableCreateBefore;

    ListView mListView;
    TimeTableListAdapter mAdapter;
    ArrayList<TimeTableListItem> mDataArrayList;

    int mCurrentVisibleItem;

    DestinationBalloonManager mDBM;
    /**
     * Static, so one flag is shared by every instance of this fragment, across all tabs.
     */
    static boolean mHourIndexTouchMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity().getApplicationContext();
        mView = inflater.inflate(R.layout.fragment_time_table, container, false);
        System.out.println("onCreateView mView xxxxx");

        if(mDataArrayList  == null) {
            mDataArrayList = new ArrayList<TimeTableListItem>();
        }
        // The size check comes first, so on first creation the empty list short-circuits before
        // equals is called on the still-unset mSelectedRoutes.
        if (mDataArrayList.size() == 0 || !mSelectedRoutes.equals(((TimeTableActivity)getActivity()).getmSelectedRoute())) {
            ((TimeTableActivity)getActivity()).setmIsChildBusy(true);
            mDataArrayList.clear();
            mDataAccess = new DataAccess();
            mDataAccess.execute();
        }

        initLayout();
        // The list's touch listener only reads mDBM when a touch arrives, so creating it after
        // initLayout is enough.
        mDBM = new DestinationBalloonManager();

        return mView;
    }

    /**
     * Starts a fresh load without clearing the list or setting the busy flag. onPostExecute
     * replaces the rows once the query finishes.
     */
    public void dataChange() {
        mDataAccess = new DataAccess();
        mDataAccess.execute();
    }

    void initLayout() {

        final TextView lastStationLeft = (TextView)mView.findViewById(R.id.time_table_destination_left);
        final TextView lastStationRight = (TextView)mView.findViewById(R.id.time_table_destination_right);
        // The down terminal labels the left column and the up terminal the right. DataAccess
        // compares each row's terminal against the same two values.
        lastStationLeft.setText(App.sStation.getCurrentLineItem().getTerminalDown());
        lastStationRight.setText(App.sStation.getCurrentLineItem().getTerminalUp());

        mListView = (ListView)mView.findViewById(R.id.time_table_list);
        mAdapter = new TimeTableListAdapter();
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {}
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Forwards only scrolls the user makes. Jumps from the hour index and the refill
                // after a load are filtered out by the two flags.
                if (!mHourIndexTouchMode && !mTimeTableCreateBefore) {
                    ((TimeTableActivity)getActivity()).moveIndex(firstVisibleItem);
                }
            }
        });

        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // On release the balloon is shown at the list-relative touch point. Any other
                // action passes raw screen coordinates so a balloon left from an earlier touch can
                // be dropped.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    mDBM.showBalloon((int)event.getX(), (int)event.getY());
                } else {
                    mDBM.resetBalloonInfo((int)event.getRawX(), (int)event.getRawY());
                }

                // Returning false lets the list keep its own scrolling and item handling.
                return false;
            }
        });

    }

    // HourIndex Touch 되었을 때 해당 시간 리스트를 화면 최상단으로 설정해주는 함수
    public void hourIndexTouchDown(int position) {

        // Set before setSelection so the onScroll caused by the jump is not echoed back to the
        // activity as an index move.
        mHourIndexTouchMode = true;
        // The view may not exist yet if the index is touched before onCreateView.
        if (mListView != null) {
            mListView.setSelection(position);
        }
    }

    // HourIndex Touch 종료 되었을 때 터치 모드를 해제하는 함수
    public void hourIndexTouchUp() {
        mHourIndexTouchMode = false;
    }

    /**
     * Each list row is one hour, with minute entries for both directions and the hour label in the
     * middle.
     */
    private class TimeTableListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // Recycled rows keep their TextViews in a ViewHolder tag, so findViewById runs only
            // for newly inflated rows.
            if (view == null) {

                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_time_table, viewGroup, false);
                holder = new ViewHolder();
                holder.upTime = (TextView)view.findViewById(R.id.item_time_table_txt_left);
                holder.hour = (TextView)view.findViewById(R.id.item_time_table_hour);
                holder.downTime = (TextView)view.findViewById(R.id.item_time_table_txt_right);
                view.setTag(holder);

            } else {
                holder = (ViewHolder)view.getTag();
            }

            if (mDataArrayList != null) {
                holder.upTime.setText(Html.fromHtml(mDataArrayList.get(position).getHtmlText(true, mTerminusStringLimit)));
                holder.hour.setText(mDataArrayList.get(position).hour);
                holder.downTime.setText(Html.fromHtml(mDataArrayList.get(position).getHtmlText(false, mTerminusStringLimit)));
                // Both cells carry their row item as a tag, so the touch listeners can find the
                // minute arrays for a recycled view.
                holder.upTime.setTag(mDataArrayList.get(position));
                holder.downTime.setTag(mDataArrayList.get(position));
            }

            // Maps the touch's y to a line of the left cell. Example: height 300, padding 10,
            // largerTimeCnt 4 gives a text area of 280 and a unit of 70. A touch at y 190 gives
            // (190-10)/70 = 2.57, so index 2.
            holder.upTime.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    float viewHeight = view.getHeight();
                    float paddingPx = (int) getResources().getDimension(R.dimen.material_1);
                    // Touches within the top or bottom padding are ignored.
                    if (event.getY() < paddingPx || event.getY() >= viewHeight - paddingPx) {
                        return false;
                    }

                    float touchPointInTextArea = (int) (event.getY() - paddingPx);
                    TimeTableListItem timeTableListItem = (TimeTableListItem) view.getTag();
                    int lineCnt = timeTableListItem.largerTimeCnt;
                    float textAreaHeight = viewHeight - (paddingPx * 2);
                    float unitTextAreaHeight = textAreaHeight / lineCnt;
                    int touchedIndex = (int) (touchPointInTextArea / unitTextAreaHeight);
                    // The index is based on the larger of the two columns' line counts. A row in
                    // the shorter column may have no text at that index, so the touch is ignored.
                    if (touchedIndex >= ((TextView) view).getText().toString().split("\n").length) {
                        return false;
                    }

                    // Spacing is the part of a line slot not taken by the minute text size. The
                    // margins measure the touch's distance from the text's top and bottom, offset
                    // by that spacing. With text size 40 the spacing is 30, so y 190 gives
                    // topMargin 180-140-30 = 10 and bottomMargin 210-180-30 = 0.
                    float unitTextAreaSpacing = unitTextAreaHeight - getResources().getDimension(R.dimen.item_time_table_minute_text_size);
                    int topMargin = (int) (event.getY() - paddingPx - (unitTextAreaHeight * touchedIndex) - unitTextAreaSpacing);
                    int bottomMargin = (int) (((unitTextAreaHeight * (touchedIndex + 1)) - (event.getY() - paddingPx)) - unitTextAreaSpacing);
                    mDBM.setBalloonInfo(timeTableListItem.leftTimeArr[touchedIndex], true, topMargin, bottomMargin, (int) event.getRawX(), (int) event.getRawY());
                    return false;
                }
            });

            // Same mapping for the right cell, but heights and the unit are ints. For example, a
            // 280 text area over 3 lines gives a unit of 93, with the remainder dropped.
            holder.downTime.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    int viewHeight = view.getHeight();
                    int paddingPx = (int) getResources().getDimension(R.dimen.material_1);
                    if (event.getY() < paddingPx || event.getY() >= viewHeight - paddingPx) {
                        return false;
                    }

                    TimeTableListItem timeTableListItem = (TimeTableListItem) view.getTag();
                    int lineCnt = timeTableListItem.largerTimeCnt;
                    int textAreaHeight = viewHeight - (paddingPx * 2);
                    int unitTextAreaHeight = (textAreaHeight) / lineCnt;
                    int touchedIndex = (int) ((event.getY() - paddingPx) / unitTextAreaHeight);
                    if (touchedIndex >= ((TextView) view).getText().toString().split("\n").length) {
                        return false;
                    }

                    float unitTextAreaSpacing = unitTextAreaHeight - getResources().getDimension(R.dimen.item_time_table_minute_text_size);
                    int topMargin = (int) (event.getY() - paddingPx - (unitTextAreaHeight * touchedIndex) - unitTextAreaSpacing);
                    int bottomMargin = (int) (((unitTextAreaHeight * (touchedIndex + 1)) - (event.getY() - paddingPx)) - unitTextAreaSpacing);
                    mDBM.setBalloonInfo(timeTableListItem.rightTimeArr[touchedIndex], false, topMargin, bottomMargin, (int) event.getRawX(), (int) event.getRawY());
                    return false;
                }
            });

            return view;
        }

        class ViewHolder {

            TextView upTime;
            TextView hour;
            TextView downTime;
        }
    }

    /**
     * The query and grouping run in doInBackground. currentHour is read in onPreExecute and used
     * during grouping, and the results are published in onPostExecute on the UI thread.
     */
    public class DataAccess extends AsyncTask<Void, Void, Void> {

        int currentHour;
        /**
         * The index of the last row whose hour is at or below the current hour. It stays 0 if no
         * later hour qualifies.
         */
        int currentHourPosition = 0;
        // Filled off the UI thread and handed to the list's adapter only in onPostExecute.
        ArrayList<TimeTableListItem> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {

            // The tab position comes from the arguments that FragmentPagerItem attached to this
            // fragment.
            int position = FragmentPagerItem.getPosition(getArguments());
            int dayOfTheWeek = position + 1;
            int yesterdays = Constants.DAY_WEEK;
            // dayOfTheWeek is the tab position plus one. For DAY_WEEK the value is DAY_HOLIDAY when
            // today is Calendar.MONDAY and DAY_WEEK otherwise. DAY_HOLIDAY gives DAY_SAT, and every
            // other tab keeps DAY_WEEK. The value only goes to getTimeTable.
            if(dayOfTheWeek == Constants.DAY_WEEK) {
                if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                    yesterdays = Constants.DAY_HOLIDAY;
                } else {
                    yesterdays = Constants.DAY_WEEK;
                }
            } else if(dayOfTheWeek == Constants.DAY_SAT) {
                yesterdays = Constants.DAY_WEEK;
            } else if(dayOfTheWeek == Constants.DAY_HOLIDAY) {
                yesterdays = Constants.DAY_SAT;
            }

            DbHelper db = DbHelper.getInstance(mContext);
            ArrayList<TimeTableItem> list = db.getTimeTable(App.sStation.getCurrentLineItem().getLine(), App.sStation.getId(), dayOfTheWeek, yesterdays);

            // With no rows, loaded stays empty and onPostExecute shows the empty-state image.
            if (list.size() != 0) {

                String[] time = {"", ""};
                String hour = list.get(0).hour;

                // Rows must arrive grouped by hour. Each time the hour changes, the gathered
                // minute strings are emitted as one row and the buffers restart.
                for(int i = 0; i < list.size(); i++) {

                    if (!list.get(i).hour.equals(hour)) {

                        TimeTableListItem data = new TimeTableListItem(hour, time[0], time[1]);
                        loaded.add(data);
                        hour = list.get(i).hour;
                        time[0] = "";
                        time[1] = "";

                        // Example: hours 5, 6, 7 with currentHour 6. Switching to 6 gives position
                        // 1, the row for 6. Switching to 7 fails the test, so 1 is kept. Each hour
                        // string must parse as an integer or parseInt throws.
                        if (Integer.parseInt(hour) <= currentHour) {
                            currentHourPosition = loaded.size();
                        }
                    }

                    // Each entry ends with "/". Entries for another terminal become the lowercased
                    // terminal, "_" and the minute, which setBalloonInfo later splits on "_".
                    String destination = list.get(i).minute + "/";

                    String cDestinationTerminal = (list.get(i).direction == 0
                            ? App.sStation.getCurrentLineItem().getTerminalDown()
                            : App.sStation.getCurrentLineItem().getTerminalUp()).toUpperCase();
                    String cTerminal = list.get(i).terminal;
                    String cMinute = list.get(i).minute;

                    // Terminal 이 현재 선택된 역의 라인과 맞지 않을 경우 소문자로 변환하여 앞에 붙임
                    if(!cDestinationTerminal.equals(cTerminal)) {
                        destination = cTerminal.toLowerCase() + "_" + cMinute + "/";
                    }
                    // The direction picks the buffer, so it must be 0 or 1. Direction 0 is checked
                    // against the down terminal, and any other value against the up terminal.
                    time[list.get(i).direction] += destination;
                }

                // The last hour never sees a change of hour inside the loop, so it is emitted
                // here.
                TimeTableListItem data = new TimeTableListItem(hour, time[0], time[1]);
                loaded.add(data);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the empty-state image while loading. onPostExecute shows it again only if
            // nothing loaded.
            mView.findViewById(R.id.time_table_back_img).setVisibility(View.GONE);
            // Captured on the UI thread before the background work that compares hours against it.
            currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            mTimeTableCreateBefore = true;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The loaded rows replace any earlier ones, so a reload through dataChange does not
            // append.
            mDataArrayList.clear();
            mDataArrayList.addAll(loaded);
            // Recording the line here makes the next onCreateView skip reloading unless the route
            // has changed.
            mSelectedRoutes = App.sStation.getCurrentLineItem().getLine();
            if (mDataArrayList.size() == 0) {
                mView.findViewById(R.id.time_table_back_img).setVisibility(View.VISIBLE);
            }

            mAdapter.notifyDataSetChanged();
            mTimeTableCreateBefore = false;
            // Scrolls to the current hour's row. This runs after the flag is cleared, so the
            // resulting onScroll reaches the activity's index.
            mListView.setSelection(currentHourPosition);
            ((TimeTableActivity)getActivity()).setmIsChildBusy(false);
            ((TimeTableActivity)getActivity()).setmIsChildBusy(false);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }
    }

    /**
     * Measures the view as if laid out at most the screen width wide, with unbounded height, and
     * returns the measured height. Display.getSize exists from API 13, and older releases use
     * getWidth.
     */
    public int getHeightOfView(View view) {

        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int deviceWidth;

        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            deviceWidth = size.x;
        } else {
            deviceWidth = display.getWidth();
        }

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredHeight();
    }

    /**
     * Same measurement as getHeightOfView, returning the measured width instead.
     */
    public int getWidthOfView(View view) {

        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int deviceWidth;

        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            deviceWidth = size.x;
        } else {
            deviceWidth = display.getWidth();
        }

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return view.getMeasuredWidth();
    }

    /**
     * Scales by densityDpi over 160. At 480 dpi, 10 dp gives 30 px.
     */
    public float dpToPx(int dp) {
        Resources r = getContext().getResources();
        float px = dp * (r.getDisplayMetrics().densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of dpToPx, using the fragment's own context. At 480 dpi, 30 px gives 10 dp.
     */
    public float pxToDp(Context context, int px) {
        Resources r = getContext().getResources();
        float dp = px / (r.getDisplayMetrics().densityDpi / 160f);
        return dp;
    }

    /**
     * Holds one inflated balloon view plus the last touched entry's side, margins and raw
     * position. The view is added to and removed from the fragment's root, which must be a
     * RelativeLayout.
     */
    private class DestinationBalloonManager {

        RelativeLayout relativeLayout;
        RelativeLayout upArrowContainer;
        RelativeLayout dnArrowContainer;

        TextView destinationTv;
        boolean isLeftTimeInfo;
        /**
         * Set to -1 by resetBalloonInfo, which marks the stored info as cleared for showBalloon.
         */
        int topMargin, bottomMargin;
        int rawX, rawY;

        public DestinationBalloonManager() {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            relativeLayout = (RelativeLayout)inflater.inflate(R.layout.item_time_table_balloon, null);
            destinationTv = (TextView)relativeLayout.findViewById(R.id.item_time_table_balloon_text);
            upArrowContainer = (RelativeLayout)relativeLayout.findViewById(R.id.item_time_table_balloon_up_arrow_wrapper);
            dnArrowContainer = (RelativeLayout)relativeLayout.findViewById(R.id.item_time_table_balloon_dn_arrow_wrapper);
        }

        /**
         * Resets first, then stores new info only for entries from another terminal whose name
         * reaches 16 characters. Otherwise the text keeps whatever the reset left.
         */
        public void setBalloonInfo(String timeInfo, boolean isLeftTimeInfo, int topMargin, int bottomMargin, int rawX, int rawY) {
            resetBalloonInfo(rawX, rawY);
            if(timeInfo.contains("_")) {
                Debug.byunLog(timeInfo + "/" + rawX + "/" + rawY);
                String terminus = timeInfo.split("_")[0];
                if (terminus.length() >= mTerminusStringLimit + 3) {
                    destinationTv.setText(terminus);
                    this.isLeftTimeInfo = isLeftTimeInfo;
                    this.topMargin = topMargin;
                    this.bottomMargin = bottomMargin;
                    this.rawX = rawX;
                    this.rawY = rawY;
                }
            }
        }

        /**
         * removeRule needs API 17, which the annotation marks. The balloon is removed before any
         * check, so a release without valid info still hides an old balloon.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void showBalloon(int x, int y) {

            ((RelativeLayout)mView).removeView(relativeLayout);
            if(topMargin == -1 || bottomMargin == -1
                    || destinationTv.getText() == null || destinationTv.getText().length() == 0) return;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            if(isLeftTimeInfo) {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                destinationTv.setGravity(Gravity.LEFT);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                destinationTv.setGravity(Gravity.RIGHT);
            }
            relativeLayout.setLayoutParams(params);

            // The balloon's height is the arrow plus the text box. If the touch is too close to
            // the top for the balloon to fit above, it is padded below the entry with the up arrow
            // showing.
            int balloonHeight = (int)(getResources().getDimension(R.dimen.info_window_arrow_H) + getResources().getDimension(R.dimen.info_window_text_H));
            int destinationTextHeight = (int)getResources().getDimension(R.dimen.fragment_time_table_square_WH);

            if(y < balloonHeight + destinationTextHeight) { // 위쪽이 잘리면 아래로 내린다.
                relativeLayout.setPadding(0, y + bottomMargin +  balloonHeight , 0, 0);
                upArrowContainer.setVisibility(View.VISIBLE);
                dnArrowContainer.setVisibility(View.GONE);
            } else {
                relativeLayout.setPadding(0, y + (destinationTextHeight) - topMargin - balloonHeight, 0, 0);
                upArrowContainer.setVisibility(View.GONE);
                dnArrowContainer.setVisibility(View.VISIBLE);
            }

            ((RelativeLayout) mView).addView(relativeLayout);
        }

        /**
         * Drops the balloon unless the stored rawY lies in the band from rawY - topMargin to rawY
         * + bottomMargin. Example: stored 500, margins 20 and 30. A new y of 510 keeps it, while
         * 560 fails since 500 < 540.
         */
        public void resetBalloonInfo(int rawX, int rawY) {
            if(this.rawY < rawY - topMargin ||
                    this.rawY > bottomMargin + rawY) {
                ((RelativeLayout) mView).removeView(relativeLayout);
                topMargin = -1;
                bottomMargin = -1;
                destinationTv.setText(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (mDataAccess != null) {
                mDataAccess.cancel(true);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is gone here, so a running load is cancelled before its onPostExecute could use
        // mView or mListView.
        if (mDataAccess != null) {
            mDataAccess.cancel(true);
        }
        System.out.println("destroy view ");
    }
}
