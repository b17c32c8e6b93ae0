package com.ellalin.smartsubwaynyc.al.item;

import java.io.Serializable;

/**
 * Serializable, so pathTracker's whole back-chain of earlier nodes is serialized along with each
 * node.
 */
public class HYStopNode implements Serializable{

    public String stop_id;                  // 역에 대한 id
    public String path_string;                   // find_path() 메소드가 동작을 끝낸 후에 가지게 되는 변수. // 탐색된 경로를 문자열로 담아두는 곳. (background thread에서 )
    public int arrival_time;                    // trip이 특정한 역에 들어오는 시각.
    public int departure_time;                  // trip이 특정한 역에서 나가는 시각.
    public boolean isTransFer;                       // 특정 stop_node에 도착시 해당 trip의 TransFer 여부.
    public int trans_count;                       // stop_node에 도착시 해당 trip의 interchange회수. // 이 변수는 extension 할 때 addition. path_find() 수행 여부에 영향 끼치지 않음.
    /**
     * Following pathTracker repeatedly walks back towards the start node, where the chain ends in
     * null.
     */
    public HYStopNode pathTracker;             // 해당 노드의 이전에서 방문했던 노드를 관리하는 변수. (해당 노드까지 오기 위해 어떤 노드를 거쳐왔는가 저장함. 역추적을 위한 중간노드.)이 변수는 path_string을 구하기 위해서 필요하다. ** result 게시용 variable 이 아님.

}
