/*
 * Serializable holder pairing a list of stop nodes with two path strings.
 */
package com.ellalin.smartsubwaynyc.al.item;

import java.io.Serializable;
import java.util.ArrayList;

public class HYStopNodeResult implements Serializable {
    public ArrayList<HYStopNode> HYStopNodeAry;
    public String path;
    public String path2;
}
