package com.ellalin.smartsubwaynyc.item;

/** A station's place in a stopping pattern: the pattern's direction and the offset from its start. */
public class TrainPatternItem {
    private int mBound;
    private int mTime;

    public TrainPatternItem(int bound, int time) {
        mBound = bound;
        mTime = time;
    }

    public int getmBound() {
        return mBound;
    }

    public int getmTime() {
        return mTime;
    }
}
