/*
 * Shows the subway service-status groups that serve the lines of the current station. When the
 * view is created, a background Parser task fetches the status feed with Jsoup and builds one
 * ServiceItem per matching group. It counts issue markers in each item's text and stores the
 * results in the shared mServiceItemArrayList. onPostExecute then attaches a ServiceAdapter that
 * renders that list, and tapping a row whose status is not "GOOD SERVICE" opens
 * NoticeDetailActivity with that item. The task is cancelled in onDestroy.
 */
package com.ellalin.smartsubwaynyc.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.NoticeDetailActivity;
import com.ellalin.smartsubwaynyc.R;
import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.common.Constants;
import com.ellalin.smartsubwaynyc.item.ServiceItem;
import com.ellalin.smartsubwaynyc.item.StationLineItem;
import com.ellalin.smartsubwaynyc.widget.LineTextView;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class NoticeFragment extends Fragment {
    Context mContext;
    ContentLoadingProgressBar mProgress;
    private ListView mListView;
    ServiceAdapter mAdapter;
    /**
     * Written by Parser on a background thread and read by the adapter and click listener on the
     * UI thread; no adapter is attached until onPostExecute, so rows are only read after the fill
     * has finished.
     */
    ArrayList<ServiceItem> mServiceItemArrayList = new ArrayList<>();
    public View mView;
    AsyncTask mTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_notice, container, false);
        // The application context is kept for inflating rows and reading resources in
        // ServiceAdapter.
        mContext = getActivity().getApplicationContext();
        mProgress = (ContentLoadingProgressBar) mView.findViewById(R.id.fragment_notice_progress) ;
        mListView = (ListView) mView.findViewById(R.id.notice_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position indexes straight into the shared list because the adapter maps rows
                // one-to-one onto it; good-service rows have no detail to open.
                if(!mServiceItemArrayList.get(position).getStatus().equals("GOOD SERVICE")){
                    Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                    intent.putExtra(Constants.EXTRA_SERVICE_ITEM, mServiceItemArrayList.get(position));
                    startActivity(intent);
                }
            }
        });

        // A new fetch starts every time the view is created, and the list stays empty with the
        // progress bar showing until it completes.
        mTask = new Parser().execute();
        return mView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mTask != null){
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no adapter is
            // attached to a destroyed view.
            mTask.cancel(true);
        }
    }


    class Parser extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            // Clearing first keeps a repeated run from appending duplicate groups.
            mServiceItemArrayList.clear();
            try {
                // If the fetch throws IOException, the list stays empty, and onPostExecute still
                // runs, hiding the progress bar over an empty list.
                Document doc = Jsoup.connect(Constants.SERVICE_STATUS_URL).get();
                Elements contents = doc.select("subway").select("line");
                // With no current station, nothing is added at all.
                if (App.sStation != null) {
                    for (int i = 0; i < contents.size(); i++) {
                        // Each feed group is tested against every line of the station, and the
                        // break after a match adds a group at most once.
                        for(int j = 0; j < App.sStation.getLineItem().size(); j++) {
                            ServiceItem item = new ServiceItem();
                            item.name = contents.get(i).select("name").text();
                            item.setStatus(contents.get(i).select("status").text());
                            item.text = contents.get(i).select("text").text();
                            item.date = contents.get(i).select("date").text();
                            item.time = contents.get(i).select("time").text();
                            // Count the issue markers found in the status text
                            if(!item.getStatus().equals("GOOD SERVICE")){
                                if(item.text.contains("TitleDelay")){
                                    // The number of pieces minus one gives the marker count:
                                    // "aTitleDelaybTitleDelayc" splits into 3 pieces, so 2 delays
                                    // are added.
                                    item.issueCount += item.text.split("TitleDelay").length - 1;
                                }
                                if(item.text.contains("TitlePlannedWork")){
                                    item.issueCount += item.text.split("TitlePlannedWork").length - 1;
                                }
                                if(item.text.contains("TitleServiceChange")){
                                    item.issueCount += item.text.split("TitleServiceChange").length - 1;
                                }
                            }

                            // Keep only the service groups serving a line of the current station
                            if (item.name.equals("SIR")) {
                                // The exact comparison keeps a single-letter station line such as
                                // "R" from matching "SIR" through the substring test used below.
                                if (item.name.equals(((StationLineItem) App.sStation.getLineItem().get(j)).getServiceLine())) {
                                    mServiceItemArrayList.add(item);
                                    break;
                                }
                            } else if (item.name.contains(((StationLineItem) App.sStation.getLineItem().get(j)).getServiceLine())) {
                                // Other group names are runs of line characters, so a substring
                                // test matches a station line "2" against a group such as "123".
                                mServiceItemArrayList.add(item);
                                break;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mAdapter = new ServiceAdapter();
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            // The progress bar is hidden whether or not any group matched.
            mProgress.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }
    }

    /**
     * Reads the shared list directly, using each row's position as its id.
     */
    public class ServiceAdapter extends BaseAdapter
    {

        public ServiceAdapter()
        {
        }
        @Override
        public int getCount()
        {
            return mServiceItemArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return mServiceItemArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            final ServiceItem item = mServiceItemArrayList.get(i);
            ViewHolder viewHolder;

            // Rows are recycled; a fresh row caches its subviews in a ViewHolder stored as the
            // tag, and a reused row gets it back from the tag.
            if(v == null){
                v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_notice, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.layout = (LinearLayout) v.findViewById(R.id.notice_layout_line);
                viewHolder.status = (TextView) v.findViewById(R.id.notice_item_status);
                viewHolder.count = (TextView) v.findViewById(R.id.notice_item_count);
                viewHolder.arrow = (ImageView) v.findViewById(R.id.notice_item_arrow);
                v.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) v.getTag();
            }

            // A recycled row still holds the previous item's line badges, so they are removed
            // before new ones are added.
            viewHolder.layout.removeAllViews();

            // Known statuses get fixed colours, and any other status falls back to the T1 resource
            // colour.
            if(item.getStatus().equals("PLANNED WORK")){
                viewHolder.status.setTextColor(Color.parseColor("#FF6319"));
            }else if(item.getStatus().equals("DELAYS")){
                viewHolder.status.setTextColor(Color.parseColor("#EE352E"));
            }else if(item.getStatus().equals("GOOD SERVICE")){
                viewHolder.status.setTextColor(Color.parseColor("#00A65C"));
            }else{
                viewHolder.status.setTextColor(mContext.getResources().getColor(R.color.T1));
            }
            viewHolder.status.setText(item.getStatus());

            // Each character of the group name becomes one badge, so "NQR" gives N, Q and R; "SIR"
            // gets a single "SI" badge, and the break below stops after it.
            for(int l = 0; l < item.name.length(); l++) {
                String line;
                if(item.name.equals("SIR")){
                    line = "SI";
                }else{
                    line = Character.toString(item.name.charAt(l));
                }

                LineTextView tv = new LineTextView(mContext, line, false);
                viewHolder.layout.addView(tv);

                if(line.equals("SI")){
                    break;
                }
            }

            // The count and arrow appear only when markers were counted, and are cleared otherwise
            // so a recycled row does not keep an old count.
            if(item.issueCount > 0){
                viewHolder.count.setText(String.valueOf(item.issueCount));
                viewHolder.arrow.setVisibility(View.VISIBLE);
            }else{
                viewHolder.count.setText("");
                viewHolder.arrow.setVisibility(View.GONE);
            }

            viewHolder.status.setText(item.getStatus());

            return v;
        }

        /**
         * Caches the row's subviews so recycled rows skip repeated findViewById lookups.
         */
        class ViewHolder{
            LinearLayout layout;
            TextView status, count;
            public ImageView arrow;
        }
    }
}
