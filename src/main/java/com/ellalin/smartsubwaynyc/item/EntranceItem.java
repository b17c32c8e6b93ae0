/*
 * Plain holder for one entrance row: name, description, route, boxed coordinates that may be null,
 * and a station-id string.
 */
package com.ellalin.smartsubwaynyc.item;

/** A station entrance of the ENTRANCE table. */
public class EntranceItem {
    public String name;
    public String desc;
    public String route;
    public Double lon;
    public Double lat;
    public String stationIds;

    public EntranceItem(String name, String desc, String route, Double lon, Double lat, String stationIds) {
        this.name = name;
        this.desc = desc;
        this.route = route;
        this.lon = lon;
        this.lat = lat;
        this.stationIds = stationIds;
    }
}
