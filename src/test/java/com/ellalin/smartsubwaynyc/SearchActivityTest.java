/*
 * Exercises station search. Typing into search_edit swaps the list's cursor, and each result row
 * shows the name with the typed part in red, followed by line badges. Picking a row finishes with
 * RESULT_OK, sets App.sStation and records the station in the history that WritableDbHelper holds.
 * A reopened search lists that history newest first, and picking an older entry moves it to the
 * top instead of adding it twice.
 */
package com.ellalin.smartsubwaynyc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.common.WritableDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: station search and its history. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.launch();
    }

    SearchActivity open() {
        return Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    void type(SearchActivity search, String text) throws Exception {
        final ListView list = search.findViewById(android.R.id.list);
        final CursorAdapter adapter = (CursorAdapter) list.getAdapter();
        // The old cursor is kept so the wait ends only once a new cursor has replaced it and rows
        // are laid out.
        final Cursor before = adapter.getCursor();
        ((EditText) search.findViewById(R.id.search_edit)).setText(text);
        TestUtil.waitFor(() -> adapter.getCursor() != before && list.getChildCount() > 0);
    }

    String name(ListView list, int row) {
        // Each row is a LinearLayout whose child 0 is the name and whose later children are line
        // badges.
        return ((TextView) ((LinearLayout) list.getChildAt(row)).getChildAt(0)).getText().toString();
    }

    void pick(SearchActivity search, int row) {
        ListView list = search.findViewById(android.R.id.list);
        // Passes the adapter's id for that row, as a real tap on the row would.
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertTrue(search.isFinishing());
    }

    @Test
    public void typedNameListsStationsAndPickGoesToHistoryTop() throws Exception {
        SearchActivity search = open();
        // The list header stays invisible until a query returns rows.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_layout_list_header).getVisibility());

        type(search, "34 St");
        ListView list = search.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout_list_header).getVisibility());
        type(search, "42");
        // names starting with the typed part come first, the part itself in red, line badges in colour order
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("42 St-Port Authority Bus Terminal", name(list, 0));
        assertEquals("Times Sq-42 St", name(list, 1));
        assertEquals("Van Cortlandt Park-242 St", name(list, 2));
        Spanned spanned = (Spanned) ((TextView) ((LinearLayout) list.getChildAt(1)).getChildAt(0)).getText();
        ForegroundColorSpan[] red = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class);
        assertEquals(0xFFFF0000, red[0].getForegroundColor());
        // In "Times Sq-42 St" the characters "42" sit at indices 9 and 10, so the red span runs
        // from 9 to 11.
        assertEquals(9, spanned.getSpanStart(red[0]));
        assertEquals(11, spanned.getSpanEnd(red[0]));
        LinearLayout row = (LinearLayout) list.getChildAt(0);
        assertEquals("A", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals("E", ((TextView) row.getChildAt(2)).getText().toString());
        pick(search, 0);
        assertEquals("42 St-Port Authority Bus Terminal", App.sStation.getName());
        assertEquals(2, App.sStation.size());

        search = open();
        list = search.findViewById(android.R.id.list);
        // After one pick, the reopened search already lists one history row.
        assertEquals(1, list.getAdapter().getCount());
        type(search, "times");
        pick(search, 0);

        // history: newest first; picking the older one moves it up without a second entry
        search = open();
        list = search.findViewById(android.R.id.list);
        TestUtil.waitFor(() -> true);
        assertEquals("Times Sq-42 St", name(list, 0));
        pick(search, 1);
        assertEquals("42 St-Port Authority Bus Terminal", App.sStation.getName());
        // Picking the older entry again leaves two history rows, with A27 now at index 0.
        assertEquals(2, WritableDbHelper.getInstance(search).getHistoryStationList().getCount());
        assertEquals("A27", WritableDbHelper.getInstance(search).getHistoryStation(0));
    }
}
