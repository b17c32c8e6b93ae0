package com.ellalin.smartsubwaynyc.common;

/**
 * 어플리케이션에서 사용할 상수들의 모음
 */
public class Constants {

    public static final int APP_VERSION = 4;

    /** 수정된 DB넣을때. Version Code 수정할 것. App 체크하고, manifest 수정할 것. */
    public static final String READ_ONLY_DB_NAME = "NYC_160502_00_release.sqlite";
    /**
     * Raise this together with READ_ONLY_DB_NAME so a stored PREF_DB_VER no longer matches.
     */
    public static final int READ_ONLY_DB_VER = 1;
    public static final int WRITABLE_DB_VER = 1;

    public static final int ANIM_ACTIVITY_TRANS_DUR = 300;
    public static final int ANIM_ACTIVITY_ALPHA_DUR = 100;

    // SharedPreference
    public static final String PREF_DB_VER = "dbVersion";           // 저장되어 있는 Database Version 체크
    public static final String PREF_DB_NAME = "dbName";             // 저장되어 있는 Database 이름
    public static final String PREF_NOTIFY_ID = "notifyId";         // 공지 사항 가져오는 것의 unique id
    public static final String PREF_FAVORITE_TAB = "favoriteTab";   // favorite tab mode
    public static final String PREF_MAP_MODE = "mapMode";   // map mode

    // map
    public static final int MAP_MODE_DAY = 0;
    public static final int MAP_MODE_NIGHT = 1;
    public static final int MAP_MODE_AUTO = 2;

    // StartActivityForResult REQ ID
    public static final int REQUEST_STATION = 11;       // 내역 클릭 Request
    public static final int REQUEST_SEARCH = 12;        // 검색 화면 Request
    public static final int REQUEST_FAVORITE = 13;      // 즐겨찾기 화면 Request
    public static final int REQUEST_NEAR_STATION = 14;  // 주변 역 찾기 화면 Request
    public static final int REQUEST_NOTICE = 15;        // 공지사항 화면 Request
    public static final int REQUEST_MY_MENU = 16;       // 마이메뉴 화면 Request
    public static final int REQUEST_NOTICE_DETAIL = 17; // 공지사항 상세 화면 Request
    public static final int REQUEST_TRIP_SELECT = 18; // 경로 선택 화면 Request
    /**
     * Equals RESULT_FIRST_USER (1), so it cannot be confused with RESULT_OK (-1) or
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_STATION_TO_TRIP = 1;

    /**
     * Sender and receiver must use the same key string, or the extra reads back as missing.
     */
    public static final String EXTRA_SERVICE_ITEM = "serviceItem";              // 지하철 정보 Extra
    public static final String EXTRA_NOTIFY_ITEM = "notifyItem";                // Notify 정보 Extra
    public static final String EXTRA_STATION_TO_TRIP = "stationToTrip";         // 출발지 선택에서 도착지 선택으로 넘어갈 때
    public static final String EXTRA_TRIP_INFO = "trip_info";                   // Trip info
    public static final String EXTRA_RESULT_FROM = "resultFrom";                // 출발지 결과 Extra
    public static final String EXTRA_RESULT_TO = "resultTo";                    // 도착지 결과 Extra
    public static final String EXTRA_TRIP_TIME = "tripTime";                    // 열차 시간 결과 Extra
    public static final String EXTRA_TRIP_MODE = "tripMode";                    // 열차 선택 결과 Extra
    public static final String EXTRA_TRIP_RESULT = "tripResult";                // 열차 결과 Extra
    public static final String EXTRA_LAST_LOCATION = "lastLocation";            // 즐겨찾기 화면에서 근처역 리스트 화면으로 넘어갈 때 전 화면의 마지막 위치를 전달
    
    /**
     * MODE_NONE is 0, the same as an int field that was never set.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_TO = 1;
    public static final int MODE_FROM = 2;

    public static final String SERVICE_STATUS_URL = System.getProperty("serviceStatusUrl", "http://web.mta.info/status/serviceStatus.txt"); // 지하철 정보 URL, the serviceStatusUrl property points it elsewhere
    public static final String NOTIFY_URL = "http://203.0.113.10/nyc/chkApi.php?min=1&func=init&deviceType=0";       

    // Day of week
    public static final int DAY_WEEK = 1;
    public static final int DAY_SAT = 2;
    public static final int DAY_HOLIDAY = 3;

}
