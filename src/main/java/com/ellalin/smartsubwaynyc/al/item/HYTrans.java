/*
 * Plain data holder describing a transfer between two stop ids.
 */
package com.ellalin.smartsubwaynyc.al.item;

public class HYTrans {
    public String from_stop_id;
    public String to_stop_id;
    public int transfer_type;
    public int min_transfer_time;

}
