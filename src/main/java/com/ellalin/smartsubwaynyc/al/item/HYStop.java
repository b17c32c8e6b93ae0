package com.ellalin.smartsubwaynyc.al.item;

import java.util.ArrayList;

public class HYStop {
    public String stop_id;                  // 정거장 아이디
    public String stop_name;                // 정거장 이름
    /**
     * Starts null; nothing in this class creates the list.
     */
    public ArrayList<HYStopNode> result_node;    // 역 경로
    public int renew_count;             // 경로노드 갱신 횟수 detecter.
}
