package com.ellalin.smartsubwaynyc.item;

import android.graphics.Point;

import java.util.ArrayList;

/**
 * One point of the map with a StationLineItem per line drawn there; getIndex() picks the line
 * that the other getters read.
 */
public class StationItem {
    private ArrayList<StationLineItem> mLineItem = new ArrayList<>();
    private Point mCrd = new Point();
    private int mIndex;

    public ArrayList<StationLineItem> getLineItem() {
        return mLineItem;
    }

    public int size() {
        return mLineItem.size();
    }

    public void setCrd(int x, int y) {
        mCrd.set(x, y);
    }

    public Point getCrd() {
        return mCrd;
    }

    public boolean isEmpty() {
        return mLineItem.isEmpty();
    }

    public StationLineItem getCurrentLineItem() {
        return mLineItem.get(mIndex);
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public String getName() {
        return getCurrentLineItem().getName();
    }

    /** The current line's station_id, which names its column in the time sheet. */
    public String getId() {
        return getCurrentLineItem().getStationId();
    }
}
