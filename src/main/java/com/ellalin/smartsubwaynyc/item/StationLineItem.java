/*
 * Holds one line's entry at a station: its id, name, line and position, plus a distance and two
 * terminals set later through setters, and maps the line to its service status group.
 */
package com.ellalin.smartsubwaynyc.item;

import com.google.android.gms.maps.model.LatLng;

public class StationLineItem {
    private String mStationId;
    private String mName;
    private String mLine;
    private LatLng mLatLng;
    /**
     * 0 until setDistance is called.
     */
    private int mDistance;
    private String mTerminalUp;
    private String mTerminalDown;

    public StationLineItem(String stationId, String name, String line, LatLng latLng) {
        mStationId = stationId;
        mName = name;
        mLine = line;
        mLatLng = latLng;
    }

    public String getStationId() {
        return mStationId;
    }

    public String getLine() {
        return mLine;
    }

    public String getName() {
        return mName;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public int getDistance() {
        return mDistance;
    }

    public void setDistance(int distance) {
        mDistance = distance;
    }

    public String getTerminalUp() {
        return mTerminalUp;
    }

    public void setTerminalUp(String terminalUp) {
        mTerminalUp = terminalUp;
    }

    public String getTerminalDown() {
        return mTerminalDown;
    }

    public void setTerminalDown(String terminalDown) {
        mTerminalDown = terminalDown;
    }

    /**
     * The letter of the line in the service status feed's group names ("ACE", "NQR", "SIR"):
     * shuttles are S, the Staten Island Railway SIR, express 6X and 7X their local line.
     */
    public String getServiceLine() {
        // "SI" gives "SIR", "GS" gives "S", "7X" gives "7" and "A" gives "A"; a null line throws
        // in the switch and an empty one in substring.
        switch (mLine) {
            case "SI":
                return "SIR";
            case "FS":
            case "GS":
            case "H":
                return "S";
            default:
                return mLine.substring(0, 1);
        }
    }
}
