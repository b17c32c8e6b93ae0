/*
 * Lets the user pick a station, either from saved history or by typing part of a name. The list
 * starts on the history cursor; each keystroke sets mSearchMode and mTypedTxt and runs the
 * CursorAdapter filter, whose runQueryOnBackgroundThread picks the station-name query or the
 * history query by that flag and records the new cursor in mReturnedCursor. bindView then draws
 * the name, with the typed text highlighted, and one LineTextView per route ordered by
 * mColorOrderedRouteList. A tap resolves the station into App.sStation, saves it to history and
 * finishes with RESULT_OK; back instead plays an exit animation and finishes when it ends.
 */
package com.ellalin.smartsubwaynyc;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.common.Constants;
import com.ellalin.smartsubwaynyc.common.DbHelper;
import com.ellalin.smartsubwaynyc.common.WritableDbHelper;
import com.ellalin.smartsubwaynyc.widget.LineTextView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;

public class SearchActivity extends Activity {
    RelativeLayout mLayoutBody, mSearchLayout;
    View mBackView;
    ImageView mBtnBack;
    EditText mEditText;
    ListView mListView;
    LinearLayout mLayoutListHeader;
    TextView mTxtListHeader;

    ListAdapter mListAdapter;

    /**
     * mSearchMode is true while the edit text is non-empty; mBackPressed lets the exit animation
     * start only once; mIsHistoryEmpty is set only in initData, from the first history cursor.
     */
    boolean mDayMode, mSearchMode, mBackPressed, mIsHistoryEmpty;
    /**
     * Route ids in display order, loaded in onCreate before any row is bound; sortLineListByColor
     * ranks routes by their index here.
     */
    ArrayList<String> mColorOrderedRouteList;
    /**
     * Lowercased current query, null until the first text change; bindView replaces it with its
     * trimmed form when a name matches.
     */
    String mTypedTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        final SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);

        mDayMode = ((App)getApplication()).isDayMode();
        mColorOrderedRouteList = DbHelper.getInstance(this).getColorOrderedRouteList();

        initView();
    }

    void initView() {
        mLayoutBody = (RelativeLayout) findViewById(R.id.search_layout_body);
        mBtnBack = (ImageView) findViewById(R.id.search_btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final ImageView btnEditCancel = (ImageView) findViewById(R.id.search_edit_text_cancel);
        btnEditCancel.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {
                                                 mEditText.setText("");
                                             }
                                         }
        );

        mSearchLayout = (RelativeLayout) findViewById(R.id.search_layout_top);
        mBackView = findViewById(R.id.search_view_back);

        mLayoutListHeader = (LinearLayout)findViewById(R.id.search_layout_list_header);
        mTxtListHeader = (TextView)findViewById(R.id.search_txt_list_header);
        mEditText = (EditText) findViewById(R.id.search_edit);
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setEmptyView(findViewById(android.R.id.empty));

        // One fade-in instance is shared by the three views so they fade in together over
        // ANIM_ACTIVITY_ALPHA_DUR.
        final AlphaAnimation alphaAni = new AlphaAnimation(0, 1);
        alphaAni.setDuration(Constants.ANIM_ACTIVITY_ALPHA_DUR);
        mBackView.startAnimation(alphaAni);
        mLayoutBody.startAnimation(alphaAni);
        mBtnBack.startAnimation(alphaAni);

        initData();
    }

    public void initData() {
        final Cursor c = WritableDbHelper.getInstance(this).getHistoryStationList();
        // An empty history hides the header with INVISIBLE rather than GONE, so the header keeps
        // its space in the layout.
        if(c.getCount() == 0) {
            mIsHistoryEmpty = true;
            mLayoutListHeader.setVisibility(View.INVISIBLE);
        }

        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter observe its cursor for content changes.
        mListAdapter = new ListAdapter(this, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((App)getApplication()).mainActivity.clearLayoutTop(false);

                // In search mode the clicked id is the _id of a row in the station-name cursor,
                // turned into a map coordinate and then into the station. In history mode the
                // station id is fetched by list position, so getHistoryStation must order entries
                // the same way as getHistoryStationList.
                Point crd;
                if(mSearchMode) {
                    crd = DbHelper.getInstance(getApplicationContext()).getStationById(id, mDayMode);
                    App.sStation = DbHelper.getInstance(getApplicationContext()).getStationByCrd(crd, mDayMode);
                    WritableDbHelper.getInstance(getApplicationContext()).insertHistoryStation(App.sStation);
                } else {
                    final String stationId = WritableDbHelper.getInstance(getApplicationContext()).getHistoryStation(position);
                    crd = DbHelper.getInstance(getApplicationContext()).getCrdByStationId(stationId, mDayMode);
                    App.sStation = DbHelper.getInstance(getApplicationContext()).getStationByCrd(crd, mDayMode);
                    WritableDbHelper.getInstance(getApplicationContext()).deleteHistoryStation(stationId); // 기존 히스토리
                    WritableDbHelper.getInstance(getApplicationContext()).insertHistoryStation(App.sStation); // 신규 히스토리
                }

                // RESULT_OK is set before finish so it is delivered with the close; App.sStation
                // carries the chosen station, and the nothing animation is used for both enter and
                // exit.
                SearchActivity.this.setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.nothing);
            }
        });
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even a single space, switches to search mode; clearing it
                // returns to history, where the header's visibility follows mIsHistoryEmpty.
                mSearchMode = s.toString().length() != 0;

                if(mSearchMode) {
                    mTxtListHeader.setText(getString(R.string.list_header_station));
                    mLayoutListHeader.setVisibility(View.VISIBLE);
                } else {
                    mTxtListHeader.setText(getString(R.string.list_header_history));
                    if(mIsHistoryEmpty) {
                        mLayoutListHeader.setVisibility(View.INVISIBLE);
                    } else {
                        mLayoutListHeader.setVisibility(View.VISIBLE);
                    }
                }

                // mSearchMode must be set before filter runs, because runQueryOnBackgroundThread
                // reads it on the filter's worker thread to choose the query. The constraint is
                // lowercased but not trimmed; trimming happens only for highlighting in bindView.
                mTypedTxt = s.toString().toLowerCase();
                mListAdapter.getFilter().filter(mTypedTxt);
                mListView.invalidate();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
        mEditText.addTextChangedListener(watcher);
    }

    @Override
    public void onBackPressed() {
        // mBackPressed ignores further back presses during the exit animation; super.onBackPressed
        // is never called, so the activity closes only when transAniRight ends.
        if(!mBackPressed) {
            mBackPressed = true;

            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            // search_include is made visible and slides in from the left, from -100% of its width
            // to 0, while the search bar and back button slide right by their full width and the
            // back view and body fade out; fillAfter holds each end state until finish.
            findViewById(R.id.search_include).setVisibility(View.VISIBLE);

            final AlphaAnimation alphaAni = new AlphaAnimation(1, 0);
            alphaAni.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
            alphaAni.setFillAfter(true);

            final TranslateAnimation transAniRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            transAniRight.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
            transAniRight.setFillAfter(true);
            transAniRight.setAnimationListener(new Animation.AnimationListener() {
                // The main activity's top layout is cleared and its top bar shown as the slide
                // begins, so those changes appear while this screen animates away.
                @Override
                public void onAnimationStart(Animation animation) {
                    ((App)getApplication()).mainActivity.clearLayoutTop(true);
                    ((App)getApplication()).mainActivity.appearTopBar();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.nothing);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });

            final TranslateAnimation transAniLeft = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            transAniLeft.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
            transAniLeft.setFillAfter(true);

            mSearchLayout.startAnimation(transAniRight);
            mBtnBack.startAnimation(transAniRight);
            findViewById(R.id.search_include).startAnimation(transAniLeft);
            mBackView.startAnimation(alphaAni);
            mLayoutBody.startAnimation(alphaAni);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the list's cursor and unregisters its content observer.
        mListAdapter.changeCursor(null);
    }

    /**
     * Exchange sort in place by each route's index in mColorOrderedRouteList, smallest first; a
     * route missing from that list has index -1 and sorts to the front. Example with order [A, B,
     * C] and src {C, X, A}: i=0 swaps C with X, giving {X, C, A}; i=1 swaps C with A, giving {X,
     * A, C}.
     */
    private void sortLineListByColor(String[] src) {
        for (int i = 0; i < src.length - 1; i++) {
            // j starts at i, so the first comparison is of an element with itself and never swaps.
            for (int j = i; j < src.length; j++) {
                if (mColorOrderedRouteList.indexOf(src[i]) > mColorOrderedRouteList.indexOf(src[j])) {
                    final String tmp = src[i];
                    src[i] = src[j];
                    src[j] = tmp;
                }
            }
        }
    }

    /**
     * Serves both history and search cursors; bindView picks column names from the bound cursor.
     */
    class ListAdapter extends CursorAdapter {
        /**
         * The cursor most recently produced for this adapter, either the initial one or the last
         * from runQueryOnBackgroundThread; bindView draws only rows from this cursor and leaves a
         * view bound to any other cursor unchanged.
         */
        Cursor mReturnedCursor;

        public ListAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mReturnedCursor = c;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.item_search, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // 캐쉬된 이전 데이터 문제 있음, 변경된 데이터 cursor만 반영되도록 하기
            if(cursor == mReturnedCursor) {
                final String columnName;
                final String columnLines;

                // Search cursors carry route ids in a GROUP_CONCAT(route_id) column and history
                // rows in station_lines. Both are comma separated. The cursor's own columns decide,
                // since the mode changes before the new query's cursor arrives.
                if(cursor.getColumnIndex("station_lines") == -1) {
                    columnName = "station_name";
                    columnLines = "GROUP_CONCAT(route_id)";
                } else {
                    columnName = "station_name";
                    columnLines = "station_lines";
                }

                final LinearLayout layout = (LinearLayout) view.findViewById(R.id.item_search_layout);
                // Recycled rows keep the name and route views from their last bind, so those are
                // removed before new ones are added.
                layout.removeAllViews();

                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                nameParams.setMargins(getResources().getDimensionPixelSize(R.dimen.material_2), 0,
                        getResources().getDimensionPixelSize(R.dimen.material_1), 0);
                TextView txtName = new TextView(context);
                txtName.setGravity(Gravity.CENTER_VERTICAL);
                txtName.setTextColor(getResources().getColor(R.color.T1));
                txtName.setLayoutParams(nameParams);
                layout.addView(txtName);

                final String stationName = cursor.getString(cursor.getColumnIndex(columnName));
                // mTypedTxt stays null until the first keystroke, so the first history list is
                // shown without highlighting, as is a row of an older query that lacks the text.
                if(mTypedTxt != null && stationName.toLowerCase().contains(mTypedTxt.trim())) {
                    // Highlights the first case-insensitive match in red through Html.fromHtml.
                    // Example: name Canal St and typed text al plus a trailing space trims to al,
                    // found at index 3, so the text becomes Can, then al in red, then the space
                    // and St.
                    mTypedTxt = mTypedTxt.trim();
                    int mTypedTxtStartIdx = stationName.toLowerCase().indexOf(mTypedTxt);
                    int mTypedTxtEndIdx = mTypedTxtStartIdx + mTypedTxt.length();

                    String boldStation = String.format("%s<font color=\"red\">%s</font>%s",
                            stationName.substring(0, mTypedTxtStartIdx),
                            stationName.substring(mTypedTxtStartIdx, mTypedTxtEndIdx),
                            stationName.substring(mTypedTxtEndIdx));
                    txtName.setText(Html.fromHtml(boldStation));
                } else {
                    txtName.setText(stationName);
                }

                // The routes column holds a comma-separated list; a value with no comma is a
                // single route.
                final String groupConcatRouteId = cursor.getString(cursor.getColumnIndex(columnLines));
                String[] lines = {groupConcatRouteId};
                if(groupConcatRouteId.contains(",")) {
                    lines = groupConcatRouteId.split(",");
                }
                sortLineListByColor(lines);

                for(String line: lines) {
                    LineTextView textView = new LineTextView(context, line, false);
                    layout.addView(textView);
                }
            }
        }

        /**
         * The CursorAdapter filter calls this on a worker thread with the lowercased text;
         * mSearchMode chooses between station search and the full history list, and the adapter
         * switches to the returned cursor afterwards.
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            final Cursor cursor;
            if (mSearchMode) {
                cursor = DbHelper.getInstance(getApplicationContext()).getStationName(constraint.toString(), mDayMode);
            }  else {
                cursor = WritableDbHelper.getInstance(getApplicationContext()).getHistoryStationList();
            }
            // Recorded before returning so bindView recognises this cursor once the adapter
            // switches to it.
            mReturnedCursor = cursor;

            return cursor;
        }
    }
}
