package com.ellalin.smartsubwaynyc.item;

/** A departure computed from STOP_TIMES and PATTERNS: its direction and seconds from midnight. */
public class TimeTableItem2 {
    public final int bound;
    public final int time;

    public TimeTableItem2(int bound, int time) {
        this.bound = bound;
        this.time = time;
    }
}
