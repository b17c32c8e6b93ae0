/*
 * Shows one service notice as a scrolling list of HTML sections. onCreate reads the ServiceItem
 * from the launching intent, initData splits its HTML text into one string per section and stores
 * them in mNoticeDetails, and the inner adapter renders each string in its own WebView row.
 * Bracketed tokens in the text become images from the app's drawables, and each row's divider
 * stays hidden until its WebView finishes loading. Opening and closing use a matching pair of
 * custom transitions.
 */
package com.ellalin.smartsubwaynyc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ellalin.smartsubwaynyc.common.Constants;
import com.ellalin.smartsubwaynyc.item.ServiceItem;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class NoticeDetailActivity extends Activity {
    ServiceItem mServiceItem;

    /**
     * One HTML fragment per notice section, in document order; initData fills it before the
     * adapter is attached and nothing else changes it, so the adapter's count and items come
     * straight from it.
     */
    private ArrayList<String> mNoticeDetails = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter transition; finish plays the reverse pair so closing mirrors opening.
        overridePendingTransition(R.anim.next_in, R.anim.before_out);

        setContentView(R.layout.activity_notice_detail);

        // initData reads this item's text right away, so the activity depends on the
        // EXTRA_SERVICE_ITEM extra being present.
        mServiceItem = getIntent().getParcelableExtra(Constants.EXTRA_SERVICE_ITEM);

        ImageView btnBack = (ImageView) findViewById(R.id.notice_detail_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run after mServiceItem is read, because it parses mServiceItem.text.
        initData();

        ListView listView = (ListView) findViewById(R.id.notice_detail_listview);
        listView.setAdapter(new ListViewAdapter(this));
    }

    /**
     * Jsoup.parse wraps the text in a full html document, and its toString output is split into
     * lines. A line holding a span whose class starts with Title opens a new section, and the line
     * holding </body> closes the last one. Lines before the first title, such as the html, head
     * and body tags, are dropped when tmpRes is reset. With no title span at all, the </body> line
     * only moves curStatusIdx from -1 to 0 and the list stays empty.
     */
    private void initData() {
        Document doc = Jsoup.parse(mServiceItem.text);
        final String docStr = doc.toString();
        final String[] htmlLines = docStr.split("\n");

        // -1 means no title has been seen yet; the value is only ever compared with -1.
        int curStatusIdx = -1;
        String tmpRes = "";
        for(String line: htmlLines) {
            if ((line.contains("<span") && line.contains("class=\"Title")) || line.contains("</body>")) {
                // Example: the lines <span class="Title">A</span>, x [1]<br> and </body> give one
                // entry: the span, then x followed by an img tag, with the trailing <br> removed.
                if(curStatusIdx != -1) {
                    mNoticeDetails.add(removeLastBrTag(setImages(tmpRes)));
                }

                // The boundary line is not skipped: after the reset it falls through to the append
                // below, so each section starts with its own title span.
                curStatusIdx++;
                tmpRes = "";
            }

            // Any div other than the plannedWorkDetail one is reduced to a bare <div>, dropping
            // its attributes; every other line is trimmed and joined with no separator.
            if(line.contains("<div") && !line.contains("class=\"plannedWorkDetail\"")) {
                tmpRes += "<div>";
            } else {
                tmpRes += line.trim();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.before_in, R.anim.next_out);
    }

    /**
     * Strips every trailing <br>, one per recursive call, so x<br><br> becomes x. Only the exact
     * lowercase four-character form is matched; <br/> or <BR> stays.
     */
    private String removeLastBrTag(String src) {
        if(src.endsWith("<br>")) {
            return removeLastBrTag(src.substring(0, src.length() - 4));
        } else {
            return src;
        }
    }

    private String setImages(String src) {
        return src.replace("[1]", "<img src=\"file:///android_res/drawable/noti_1.png\"/>")
                .replace("[2]", "<img src=\"file:///android_res/drawable/noti_2.png\"/>")
                .replace("[3]", "<img src=\"file:///android_res/drawable/noti_3.png\"/>")
                .replace("[4]", "<img src=\"file:///android_res/drawable/noti_4.png\"/>")
                .replace("[5]", "<img src=\"file:///android_res/drawable/noti_5.png\"/>")
                .replace("[6]", "<img src=\"file:///android_res/drawable/noti_6.png\"/>")
                .replace("[7]", "<img src=\"file:///android_res/drawable/noti_7.png\"/>")
                .replace("[A]", "<img src=\"file:///android_res/drawable/noti_a.png\"/>")
                .replace("[B]", "<img src=\"file:///android_res/drawable/noti_b.png\"/>")
                .replace("[C]", "<img src=\"file:///android_res/drawable/noti_c.png\"/>")
                .replace("[D]", "<img src=\"file:///android_res/drawable/noti_d.png\"/>")
                .replace("[E]", "<img src=\"file:///android_res/drawable/noti_e.png\"/>")
                .replace("[F]", "<img src=\"file:///android_res/drawable/noti_f.png\"/>")
                .replace("[G]", "<img src=\"file:///android_res/drawable/noti_g.png\"/>")
                .replace("[H]", "<img src=\"file:///android_res/drawable/noti_h.png\"/>")
                .replace("[J]", "<img src=\"file:///android_res/drawable/noti_j.png\"/>")
                .replace("[L]", "<img src=\"file:///android_res/drawable/noti_l.png\"/>")
                .replace("[M]", "<img src=\"file:///android_res/drawable/noti_m.png\"/>")
                .replace("[N]", "<img src=\"file:///android_res/drawable/noti_n.png\"/>")
                .replace("[Q]", "<img src=\"file:///android_res/drawable/noti_q.png\"/>")
                .replace("[R]", "<img src=\"file:///android_res/drawable/noti_r.png\"/>")
                .replace("[S]", "<img src=\"file:///android_res/drawable/noti_s.png\"/>")
                .replace("[Z]", "<img src=\"file:///android_res/drawable/noti_z.png\"/>")
                .replace("[ad]", "<img src=\"file:///android_res/drawable/noti_ad.png\"/>")
                .replace("[SB]", "<img src=\"file:///android_res/drawable/noti_sb.png\"/>")
                .replace("[SIR]", "<img src=\"file:///android_res/drawable/noti_sir.png\"/>")
                .replace("[TP]", "<img src=\"file:///android_res/drawable/noti_tp.png\"/>")
                .replace("[FT]", "<img src=\"file:///android_res/drawable/noti_ft.png\"/>");
    }


    /**
     * Binds mNoticeDetails to rows of item_notice_detail_listview, one WebView per section,
     * reusing rows through a ViewHolder kept in the row's tag.
     */
    private class ListViewAdapter extends BaseAdapter {
        Context mContext;

        public ListViewAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mNoticeDetails.size();
        }

        @Override
        public Object getItem(int position) {
            return mNoticeDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_notice_detail_listview, null);

                viewHolder.itemDivider = (RelativeLayout)convertView.findViewById(R.id.item_notice_detail_divider);
                viewHolder.tempView = convertView.findViewById(R.id.item_notice_detail_divider_top_view);
                viewHolder.contentText = (WebView)convertView.findViewById(R.id.item_notice_detail_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // Every bind hides the divider first, because a recycled row may still show it from an
            // earlier page; onPageFinished shows it again once this row's HTML has loaded.
            viewHolder.itemDivider.setVisibility(View.GONE);

            // Only row 0 sets the B2 background on the top view; other rows, recycled ones too,
            // have none.
            if(position == 0) {
                viewHolder.tempView.setBackgroundColor(getResources().getColor(R.color.B2));
            } else {
                viewHolder.tempView.setBackground(null);
            }

            viewHolder.contentText.loadDataWithBaseURL("", mNoticeDetails.get(position), "text/html", "UTF-8", "");
            // The divider is stored in the WebView's tag so that the client's callback, which only
            // receives the WebView, can reach this row's divider. A new client is set on every
            // bind.
            viewHolder.contentText.setTag(viewHolder.itemDivider);
            viewHolder.contentText.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    ((View)view.getTag()).setVisibility(View.VISIBLE);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            public WebView contentText;
            public RelativeLayout itemDivider;
            public View tempView;
        }
    }
}
