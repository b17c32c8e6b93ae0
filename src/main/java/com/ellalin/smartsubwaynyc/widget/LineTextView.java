/*
 * Builds a square, centred TextView badge for one subway line, with white text and the background
 * drawable that TimeTableActivity.getBgRes picks for that line.
 */
package com.ellalin.smartsubwaynyc.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.ellalin.smartsubwaynyc.R;
import com.ellalin.smartsubwaynyc.TimeTableActivity;

/** A round line badge in the line's colour; isLarge gives it the size of a timetable line button. */
public class LineTextView extends android.widget.TextView {

    public LineTextView(Context context, String line, boolean isLarge) {
        super(context);
        // Large badges take the line_btn_length dimension; small ones are 24 dp turned into
        // pixels, so a density of 2 gives 48 px.
        int size = isLarge ? getResources().getDimensionPixelSize(R.dimen.line_btn_length)
                : (int) (24 * getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(2, 0, 2, 0);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setText(line);
        setBackgroundResource(TimeTableActivity.getBgRes(line));
    }
}
