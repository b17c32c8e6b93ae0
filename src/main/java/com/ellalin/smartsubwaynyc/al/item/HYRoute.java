package com.ellalin.smartsubwaynyc.al.item;

/*

 "route_id": "5", "agency_id": "MTA NYCT", "route_short_name": "5", "route_long_name": "Lexington Avenue Express"
 */

public class HYRoute {

    /**
     * Fields mirror the route record keys shown above, all as strings.
     */
    public String route_id, agency_id, route_short_name, route_long_name;
    boolean isRenewed;
}
