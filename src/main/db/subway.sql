-- The read-only subway database (Constants.READ_ONLY_DB_NAME), built by tools/android-resources.sh.
-- A small real part of the New York subway: the 1, A and E lines through Midtown Manhattan.
-- Map coordinates x 1.5 are pixels of the 900 x 1350 map images; the night map sits 30, 20 apart.
PRAGMA user_version = 1;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE STATIONS (_id INTEGER PRIMARY KEY, unique_station_id TEXT, station_name TEXT, station_id TEXT,
    route_id TEXT, day_x INTEGER, day_y INTEGER, night_x INTEGER, night_y INTEGER, station_lat REAL, station_lon REAL);
-- per route in its direction 0 (southbound) stop order, so _id grows that way
CREATE TEMP TABLE S (station_id TEXT, route_id TEXT, name TEXT, x INTEGER, y INTEGER, lat REAL, lon REAL, offset INTEGER);
INSERT INTO S VALUES
 ('101', '1', 'Van Cortlandt Park-242 St', 300, 60, 40.889248, -73.898583, 0),
 ('120', '1', '96 St', 300, 220, 40.793919, -73.972323, 1500),
 ('123', '1', '72 St', 300, 280, 40.778453, -73.98197, 1860),
 ('124', '1', '66 St-Lincoln Center', 300, 320, 40.77344, -73.982209, 1980),
 ('125', '1', '59 St-Columbus Circle', 300, 360, 40.768247, -73.981929, 2100),
 ('126', '1', '50 St', 300, 400, 40.761728, -73.983849, 2220),
 ('127', '1', 'Times Sq-42 St', 300, 440, 40.75529, -73.987495, 2400),
 ('128', '1', '34 St-Penn Station', 300, 480, 40.750373, -73.991057, 2520),
 ('132', '1', '14 St', 300, 560, 40.737826, -74.000201, 2820),
 ('142', '1', 'South Ferry', 300, 720, 40.702068, -74.013664, 3600),
 ('A02', 'A', 'Inwood-207 St', 380, 40, 40.868072, -73.919899, 0),
 ('A15', 'A', '125 St', 380, 140, 40.811109, -73.952343, 780),
 ('A24', 'A', '59 St-Columbus Circle', 340, 360, 40.768296, -73.981736, 1380),
 ('A25', 'A', '50 St', 380, 400, 40.762456, -73.985984, 1500),
 ('A27', 'A', '42 St-Port Authority Bus Terminal', 380, 440, 40.757308, -73.989735, 1620),
 ('A28', 'A', '34 St-Penn Station', 380, 480, 40.752287, -73.993391, 1740),
 ('A31', 'A', '14 St', 380, 560, 40.740893, -74.00169, 1980),
 ('A32', 'A', 'W 4 St-Wash Sq', 380, 600, 40.732338, -74.000495, 2100),
 ('A41', 'A', 'Jay St-MetroTech', 420, 700, 40.692338, -73.987342, 2700),
 ('A65', 'A', 'Ozone Park-Lefferts Blvd', 520, 660, 40.685951, -73.825798, 4200),
 ('H11', 'A', 'Far Rockaway-Mott Av', 560, 820, 40.603995, -73.755405, 5400),
 ('G05', 'E', 'Jamaica Center-Parsons/Archer', 560, 480, 40.702147, -73.801109, 0),
 ('F11', 'E', 'Lexington Av/53 St', 460, 400, 40.757552, -73.969055, 1500),
 ('A25', 'E', '50 St', 380, 400, 40.762456, -73.985984, 1740),
 ('A27', 'E', '42 St-Port Authority Bus Terminal', 380, 440, 40.757308, -73.989735, 1860),
 ('A28', 'E', '34 St-Penn Station', 380, 480, 40.752287, -73.993391, 1980),
 ('A31', 'E', '14 St', 380, 560, 40.740893, -74.00169, 2220),
 ('A32', 'E', 'W 4 St-Wash Sq', 380, 600, 40.732338, -74.000495, 2340),
 ('E01', 'E', 'World Trade Center', 340, 660, 40.712582, -74.009781, 2700);
INSERT INTO STATIONS (unique_station_id, station_name, station_id, route_id, day_x, day_y, night_x, night_y, station_lat, station_lon)
    SELECT route_id || '_' || station_id, name, station_id, route_id, x, y, x + 30, y + 20, lat, lon FROM S ORDER BY rowid;

-- terminals: a unique_station_id, or two joined by "/" (by day the A runs to Far Rockaway and Lefferts Blvd)
CREATE TABLE ROUTES (route_id TEXT, route_color TEXT,
    wkd_day_up TEXT, wkd_night_up TEXT, sat_day_up TEXT, sat_night_up TEXT, sun_day_up TEXT, sun_night_up TEXT,
    wkd_day_dn TEXT, wkd_night_dn TEXT, sat_day_dn TEXT, sat_night_dn TEXT, sun_day_dn TEXT, sun_night_dn TEXT);
INSERT INTO ROUTES VALUES
 ('1', 'EE352E', '1_101', '1_101', '1_101', '1_101', '1_101', '1_101', '1_142', '1_142', '1_142', '1_142', '1_142', '1_142'),
 ('A', '0039A6', 'A_A02', 'A_A02', 'A_A02', 'A_A02', 'A_A02', 'A_A02', 'A_H11/A_A65', 'A_H11', 'A_H11/A_A65', 'A_H11', 'A_H11/A_A65', 'A_H11'),
 ('E', '0039A6', 'E_G05', 'E_G05', 'E_G05', 'E_G05', 'E_G05', 'E_G05', 'E_E01', 'E_E01', 'E_E01', 'E_E01', 'E_E01', 'E_E01');

CREATE TABLE HEADSIGN (_id INTEGER PRIMARY KEY, trip_headsign TEXT);
INSERT INTO HEADSIGN VALUES (1, 'VAN CORTLANDT PARK-242 ST'), (2, 'SOUTH FERRY'), (3, 'INWOOD-207 ST'),
 (4, 'FAR ROCKAWAY-MOTT AV'), (5, 'OZONE PARK-LEFFERTS BLVD'), (6, 'JAMAICA CENTER-PARSONS/ARCHER'), (7, 'WORLD TRADE CENTER');

-- first departures from the terminal: every 15 minutes on weekdays (date 1), 20 on Saturdays (2)
-- and 30 on holidays (3), from 00:05 until after midnight (times of 86400 and up)
CREATE TEMP TABLE T (date INTEGER, n INTEGER, t0 INTEGER);
WITH RECURSIVE k(date, headway, n) AS (SELECT 1, 900, 0 UNION ALL SELECT 2, 1200, 0 UNION ALL SELECT 3, 1800, 0
    UNION ALL SELECT date, headway, n + 1 FROM k WHERE 300 + headway * (n + 1) <= 87000)
INSERT INTO T SELECT date, n, 300 + headway * n FROM k;

-- one column per station_id in direction 0 stop order: seconds from the sheet's midnight, -1 = not stopping
CREATE TABLE TIME_SHEET_1 (date INTEGER, dire INTEGER, trip_headsign_idx INTEGER,
    "101" INTEGER, "120" INTEGER, "123" INTEGER, "124" INTEGER, "125" INTEGER, "126" INTEGER, "127" INTEGER, "128" INTEGER, "132" INTEGER, "142" INTEGER);
INSERT INTO TIME_SHEET_1 SELECT date, 0, 2, t0, t0 + 1500, t0 + 1860, t0 + 1980, t0 + 2100, t0 + 2220, t0 + 2400, t0 + 2520, t0 + 2820, t0 + 3600 FROM T;
INSERT INTO TIME_SHEET_1 SELECT date, 1, 1, t0 + 3600, t0 + 2100, t0 + 1740, t0 + 1620, t0 + 1500, t0 + 1380, t0 + 1200, t0 + 1080, t0 + 780, t0 FROM T;

-- the A runs to Far Rockaway and Lefferts Blvd in turn, and skips 50 St from 06:00 to 22:59
CREATE TABLE TIME_SHEET_A (date INTEGER, dire INTEGER, trip_headsign_idx INTEGER,
    "A02" INTEGER, "A15" INTEGER, "A24" INTEGER, "A25" INTEGER, "A27" INTEGER, "A28" INTEGER, "A31" INTEGER, "A32" INTEGER, "A41" INTEGER, "A65" INTEGER, "H11" INTEGER);
INSERT INTO TIME_SHEET_A SELECT date, 0, 4 + n % 2, t0, t0 + 780, t0 + 1380,
    CASE WHEN (t0 + 1500) % 86400 BETWEEN 21600 AND 82799 THEN -1 ELSE t0 + 1500 END,
    t0 + 1620, t0 + 1740, t0 + 1980, t0 + 2100, t0 + 2700,
    CASE n % 2 WHEN 1 THEN t0 + 4200 ELSE -1 END, CASE n % 2 WHEN 0 THEN t0 + 5400 ELSE -1 END FROM T;
INSERT INTO TIME_SHEET_A SELECT date, 1, 3, t0 + o, t0 + o - 780, t0 + o - 1380,
    CASE WHEN (t0 + o - 1500) % 86400 BETWEEN 21600 AND 82799 THEN -1 ELSE t0 + o - 1500 END,
    t0 + o - 1620, t0 + o - 1740, t0 + o - 1980, t0 + o - 2100, t0 + o - 2700,
    CASE n % 2 WHEN 1 THEN t0 ELSE -1 END, CASE n % 2 WHEN 0 THEN t0 ELSE -1 END
    FROM (SELECT date, n, t0, CASE n % 2 WHEN 0 THEN 5400 ELSE 4200 END AS o FROM T);

CREATE TABLE TIME_SHEET_E (date INTEGER, dire INTEGER, trip_headsign_idx INTEGER,
    "G05" INTEGER, "F11" INTEGER, "A25" INTEGER, "A27" INTEGER, "A28" INTEGER, "A31" INTEGER, "A32" INTEGER, "E01" INTEGER);
INSERT INTO TIME_SHEET_E SELECT date, 0, 7, t0, t0 + 1500, t0 + 1740, t0 + 1860, t0 + 1980, t0 + 2220, t0 + 2340, t0 + 2700 FROM T;
INSERT INTO TIME_SHEET_E SELECT date, 1, 6, t0 + 2700, t0 + 1200, t0 + 960, t0 + 840, t0 + 720, t0 + 480, t0 + 360, t0 FROM T;

CREATE TABLE TRANSFERS (from_stop_id TEXT, to_stop_id TEXT, min_transfer_time INTEGER);
INSERT INTO TRANSFERS VALUES ('127', 'A27', 300), ('A27', '127', 300), ('125', 'A24', 240), ('A24', '125', 240),
 ('A25', 'A25', 180), ('A27', 'A27', 180), ('A28', 'A28', 180), ('A31', 'A31', 180), ('A32', 'A32', 180);

CREATE TABLE TRANS_INFO (before_from_stop_id TEXT, from_stop_id TEXT, to_stop_id TEXT, after_to_stop_id TEXT, position TEXT);
INSERT INTO TRANS_INFO VALUES ('126', '127', 'A27', 'A28', 'Rear cars'), ('128', '127', 'A27', 'A25', 'Front cars'),
 ('A28', 'A27', '127', '126', 'Middle cars'), ('124', '125', 'A24', 'A25', 'Front cars');

CREATE TABLE STATIONS_SHAPES (fromStation TEXT, toStation TEXT, shape_pt_lat REAL, shape_pt_lon REAL, seq INTEGER);
INSERT INTO STATIONS_SHAPES VALUES ('127', '128', 40.75529, -73.987495, 1), ('127', '128', 40.752882, -73.989301, 2),
 ('127', '128', 40.750373, -73.991057, 3), ('A27', 'A28', 40.757308, -73.989735, 1), ('A27', 'A28', 40.752287, -73.993391, 2);

CREATE TABLE ENTRANCE (name TEXT, "desc" TEXT, routes TEXT, lon REAL, lat REAL, stations TEXT);
INSERT INTO ENTRANCE VALUES
 ('Times Sq-42 St', 'NW corner of W 42 St and 7 Av', '1', -73.987691, 40.755983, '127,A27'),
 ('42 St-Port Authority Bus Terminal', 'SE corner of W 42 St and 8 Av', 'A,E', -73.989279, 40.757004, 'A27'),
 ('34 St-Penn Station', 'NE corner of W 34 St and 7 Av', '1', -73.990734, 40.750635, '128'),
 ('34 St-Penn Station', 'SW corner of W 34 St and 8 Av', 'A,E', -73.993915, 40.751902, 'A28');

CREATE TABLE PATTERNS (_id INTEGER PRIMARY KEY, pattern TEXT, dire INTEGER);
INSERT INTO PATTERNS VALUES
 (1, '0;101,1500;120,1860;123,1980;124,2100;125,2220;126,2400;127,2520;128,2820;132,3600;142', 0),
 (2, '0;142,780;132,1080;128,1200;127,1380;126,1500;125,1620;124,1740;123,2100;120,3600;101', 1),
 (3, '0;G05,1500;F11,1740;A25,1860;A27,1980;A28,2220;A31,2340;A32,2700;E01', 0),
 (4, '0;E01,360;A32,480;A31,720;A28,840;A27,960;A25,1200;F11,2700;G05', 1);
CREATE TABLE STOP_TIMES (route_id TEXT, day_type INTEGER, start_time INTEGER, pattern_idx INTEGER);
INSERT INTO STOP_TIMES SELECT '1', date, t0, 1 FROM T WHERE t0 BETWEEN 21600 AND 36000;
INSERT INTO STOP_TIMES SELECT '1', date, t0, 2 FROM T WHERE t0 BETWEEN 21600 AND 36000;
INSERT INTO STOP_TIMES SELECT 'E', date, t0, 3 FROM T WHERE t0 BETWEEN 21600 AND 36000;
INSERT INTO STOP_TIMES SELECT 'E', date, t0, 4 FROM T WHERE t0 BETWEEN 21600 AND 36000;
