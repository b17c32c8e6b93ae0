/*
 * Fetches the subway service status feed and lists each line with a coloured status and a count of
 * issues, opening a detail screen for lines that are not in good service. onCreate builds the
 * views, fades them in and starts the Parser task. Parser reads the feed with Jsoup into
 * mItemArrayList on a background thread, then onPostExecute, on the main thread, attaches a
 * ServiceAdapter and hides the progress bar. mAdapter stays null until that point, which the
 * fade-in listener uses to decide whether the progress bar is still needed.
 */
package com.ellalin.smartsubwaynyc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.common.Constants;
import com.ellalin.smartsubwaynyc.item.ServiceItem;
import com.ellalin.smartsubwaynyc.widget.LineTextView;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class NoticeActivity extends Activity {
    View mIncludeMain;
    RelativeLayout mLayoutTop;
    ImageView mBtnBack;
    View mBackView;
    View mLineList;
    ListView mListView;
    ContentLoadingProgressBar mProgress;
    /**
     * Null until the feed has loaded; both the fade-in end and the click path depend on that.
     */
    ServiceAdapter mAdapter;
    /**
     * Filled by Parser on a background thread; it is given to the list only after the background
     * step returns.
     */
    ArrayList<ServiceItem> mItemArrayList = new ArrayList<>();
    /**
     * Makes onBackPressed start the exit animation only once.
     */
    boolean mBackPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        initView();
        animateView();

        // Loading starts right after the fade-in is set up. If it finishes first, mAdapter is
        // already set and the fade-in end leaves the progress bar hidden.
        new Parser().execute();
    }

    void initView() {
        mIncludeMain = findViewById(R.id.notice_include);
        mLayoutTop = (RelativeLayout)findViewById(R.id.notice_layout_top);
        mBackView = (View)findViewById(R.id.notice_view_back);
        mLineList = (View)findViewById(R.id.notice_line_above_list);
        mListView = (ListView)findViewById(R.id.notice_list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // GOOD SERVICE rows have no detail and open nothing; other rows pass their
                // ServiceItem with REQUEST_NOTICE_DETAIL.
                if (!mItemArrayList.get(position).getStatus().equals("GOOD SERVICE")) {
                    Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
                    intent.putExtra(Constants.EXTRA_SERVICE_ITEM, mItemArrayList.get(position));
                    startActivityForResult(intent, Constants.REQUEST_NOTICE_DETAIL);
                }
            }
        });
        mProgress = (ContentLoadingProgressBar)findViewById(R.id.notice_progress);
        mBtnBack = (ImageView)findViewById(R.id.notice_btn_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    void animateView() {
        AlphaAnimation alphaAni = new AlphaAnimation(0.0f, 1.0f);
        alphaAni.setDuration(Constants.ANIM_ACTIVITY_ALPHA_DUR);
        // This single listener sits on an animation shared by four views. It hides the progress
        // bar during the 100 ms fade-in and shows it when the fade ends, unless the list has
        // already loaded.
        alphaAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mAdapter == null) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starting the same instance on all four views means its listener drives the progress bar
        // for them as one.
        mBtnBack.startAnimation(alphaAni);
        mBackView.startAnimation(alphaAni);
        mListView.startAnimation(alphaAni);
        mLineList.startAnimation(alphaAni);
    }

    @Override
    public void onBackPressed() {
        if (!mBackPressed) {
            mBackPressed = true;
            AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);
            alphaAni.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
            alphaAni.setFillAfter(true);

            TranslateAnimation transAniRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            transAniRight.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
            transAniRight.setFillAfter(true);

            TranslateAnimation transAniLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            transAniLeft.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
            transAniLeft.setFillAfter(true);
            transAniLeft.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Hides the progress bar when the exit starts so it does not show over the
                    // sliding views.
                    mProgress.setVisibility(View.GONE);
                    ((App) (getApplication())).mainActivity.appearTopBar();
                    ((App) (getApplication())).mainActivity.clearLayoutTop(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                    overridePendingTransition(R.anim.nothing, R.anim.nothing);
                }
            });

            // Made visible first so its slide in from the left can be seen; the end of that slide
            // finishes the activity.
            mIncludeMain.setVisibility(View.VISIBLE);
            mIncludeMain.startAnimation(transAniLeft);
            mLayoutTop.startAnimation(transAniRight);
            mBtnBack.startAnimation(transAniRight);

            mBackView.startAnimation(alphaAni);
            mListView.startAnimation(alphaAni);
            mLineList.startAnimation(alphaAni);
        }
    }

    public class ServiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItemArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ServiceItem item = mItemArrayList.get(position);
            ViewHolder viewHolder;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_notice, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.layout = (LinearLayout)v.findViewById(R.id.notice_layout_line);
                viewHolder.status = (TextView)v.findViewById(R.id.notice_item_status);
                viewHolder.count = (TextView)v.findViewById(R.id.notice_item_count);
                viewHolder.arrow = (ImageView)v.findViewById(R.id.notice_item_arrow);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)v.getTag();
            }
            // Clears the previous row's badges, because recycled rows keep their old children.
            viewHolder.layout.removeAllViews();
            // Planned work, delays and good service each get a fixed colour; any other status text
            // falls back to R.color.T1.
            if (item.getStatus().equals("PLANNED WORK")) {
                viewHolder.status.setTextColor(Color.parseColor("#FF6319"));
            } else if (item.getStatus().equals("DELAYS")) {
                viewHolder.status.setTextColor(Color.parseColor("#EE352E"));
            } else if (item.getStatus().equals("GOOD SERVICE")) {
                viewHolder.status.setTextColor(Color.parseColor("#00A65C"));
            } else {
                viewHolder.status.setTextColor(getResources().getColor(R.color.T1));
            }
            viewHolder.status.setText(item.getStatus());
            // One badge per line letter; "SIR" is shown as a single "SI" badge
            for (int i=0; i<item.name.length(); i++) {
                String s;
                if (item.name.equals("SIR")) {
                    s = "SI";
                } else {
                    s = Character.toString(item.name.charAt(i));
                }
                LineTextView lineTextView = new LineTextView(getApplicationContext(), s, false);
                viewHolder.layout.addView(lineTextView);
                if (s.equals("SI")) {
                    break;
                }
            }
            // Good-service lines are never counted by Parser, so they keep a count of 0 and show
            // an empty count with the arrow hidden.
            if (item.issueCount > 0) {
                viewHolder.count.setText(String.valueOf(item.issueCount));
                viewHolder.arrow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.count.setText("");
                viewHolder.arrow.setVisibility(View.GONE);
            }
            return v;

        }

        class ViewHolder {
            LinearLayout layout;
            public TextView status;
            public TextView count;
            public ImageView arrow;
        }
    }

    /**
     * Does the network fetch off the main thread and touches views only in onPostExecute.
     */
    class Parser extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Fetches the feed URL and parses it, then takes every line element under the
                // subway elements.
                Document doc = Jsoup.connect(Constants.SERVICE_STATUS_URL).get();
                Elements list = doc.select("subway").select("line");

                for (int i=0; i<list.size(); i++) {
                    ServiceItem item = new ServiceItem();
                    // Each field is the text of the matching child element of the line element.
                    item.name = list.get(i).select("name").text();
                    item.setStatus(list.get(i).select("status").text());
                    item.text = list.get(i).select("text").text();
                    item.date = list.get(i).select("date").text();
                    item.time = list.get(i).select("time").text();

                    // Count issue headings in the status text
                    if (!item.getStatus().equals("GOOD SERVICE")) {
                        if (item.text.contains("TitleDelay")) {
                            // Splitting on a heading gives one more piece than there are headings.
                            // For example, "aTitleDelaybTitleDelayc" splits into three pieces and
                            // adds 2.
                            item.issueCount += item.text.split("TitleDelay").length - 1;
                        }
                        if (item.text.contains("TitlePlannedWork")) {
                            item.issueCount += item.text.split("TitlePlannedWork").length - 1;
                        }
                        if (item.text.contains("TitleServiceChange")) {
                            item.issueCount += item.text.split("TitleServiceChange").length - 1;
                        }
                    }

                    mItemArrayList.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Attaching the adapter only here means the list reads mItemArrayList after the
            // background thread has finished writing to it.
            mAdapter = new ServiceAdapter();
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            // Setting mAdapter just above stops the fade-in end from showing the progress bar
            // again.
            mProgress.setVisibility(View.GONE);
        }
    }
}
