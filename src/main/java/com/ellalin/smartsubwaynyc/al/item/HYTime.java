package com.ellalin.smartsubwaynyc.al.item;

/* "route_id": "D",
   "from_stop_id": "D11N",
   "to_stop_id": "M34AS-18N",
   "stop_sequence": "1",
   "arrival_time": 30600, -> 08:30
   "departure_time": 30600, -> 08:30
   "pattern_id": "1"
*/

public class HYTime {

    public String route_id, from_stop_id, to_stop_id, stop_sequence;
    /**
     * Times are seconds since midnight: 30600 / 3600 = 8.5, i.e. 08:30.
     */
    public int arrival_time, departure_time, patternId;
}
