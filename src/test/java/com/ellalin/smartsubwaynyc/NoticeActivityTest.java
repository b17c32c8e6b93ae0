/*
 * Tests the service status screen, which loads the status feed in the background and lists one row
 * per line group. The first test checks the row texts, colours and line badges, and that only a
 * group with trouble opens NoticeDetailActivity with its sections. The second sets the feedDown
 * system property so the load fails, then checks for an empty list with the spinner hidden.
 * tearDown clears feedDown so later tests can reach the feed.
 */
package com.ellalin.smartsubwaynyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.item.ServiceItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 7: service status and its details. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.launch();
    }

    @After
    public void tearDown() {
        System.clearProperty("feedDown");
    }

    ListView open(NoticeActivity[] activity) throws Exception {
        final NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        activity[0] = notice;
        // Waits until mAdapter is set before the list is read.
        TestUtil.waitFor(() -> notice.mAdapter != null);
        return notice.findViewById(R.id.notice_list);
    }

    @Test
    public void statusListsEveryGroupAndOpensDetailsOfTroubledOnes() throws Exception {
        NoticeActivity[] notice = new NoticeActivity[1];
        ListView list = open(notice);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals(View.GONE, notice[0].findViewById(R.id.notice_progress).getVisibility());

        View row = list.getChildAt(3);
        TextView status = row.findViewById(R.id.notice_item_status);
        assertEquals("DELAYS", status.getText().toString());
        // DELAYS is drawn in fully opaque 0xEE352E red.
        assertEquals(0xFFEE352E, status.getCurrentTextColor());
        assertEquals("2", ((TextView) row.findViewById(R.id.notice_item_count)).getText().toString());
        LinearLayout badges = row.findViewById(R.id.notice_layout_line);
        // The ACE group shows three line badges with E last, while row 10 shows a single badge.
        assertEquals(3, badges.getChildCount());
        assertEquals("E", ((TextView) badges.getChildAt(2)).getText().toString());
        View sir = list.getAdapter().getView(10, null, list);
        assertEquals(1, ((LinearLayout) sir.findViewById(R.id.notice_layout_line)).getChildCount());

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Row 0 opens nothing; the troubled row 3 opens details for result.
        assertNull(shadowOf(notice[0]).getNextStartedActivity());
        list.performItemClick(row, 3, 3);
        Intent detail = shadowOf(notice[0]).getNextStartedActivityForResult().intent;
        // The detail intent carries the group as a Parcelable ServiceItem named ACE.
        assertEquals("ACE", ((ServiceItem) detail.getParcelableExtra("serviceItem")).name);

        NoticeDetailActivity details = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
        ListView sections = details.findViewById(R.id.notice_detail_listview);
        // Two sections are expected: delays with inline line icons from android_res drawables,
        // then planned work.
        assertEquals(2, sections.getAdapter().getCount());
        String delay = (String) sections.getAdapter().getItem(0);
        assertTrue(delay.startsWith("<span class=\"TitleDelay\">"));
        assertTrue(delay.contains("<img src=\"file:///android_res/drawable/noti_a.png\"/> and <img src=\"file:///android_res/drawable/noti_e.png\"/>"));
        assertTrue(((String) sections.getAdapter().getItem(1)).startsWith("<span class=\"TitlePlannedWork\">"));
    }

    @Test
    public void unreachableFeedLeavesEmptyList() throws Exception {
        System.setProperty("feedDown", "true");
        // the failure is back before the 100 ms fade-in ends, and the spinner stays hidden after it
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NoticeActivity[] notice = new NoticeActivity[1];
        assertEquals(0, open(notice).getAdapter().getCount());
        // Draining the looper lets the fade-in finish, so the spinner's final visibility is
        // checked.
        TestUtil.waitForIdle();
        assertEquals(View.GONE, notice[0].findViewById(R.id.notice_progress).getVisibility());
    }
}
