package com.ellalin.smartsubwaynyc.item;

/**
 * One hour row of the timetable. Each side holds "mm/" entries, or "terminal_mm/" for a train that
 * ends at another terminal.
 */
public class TimeTableListItem {
    public String hour;
    public int largerTimeCnt;
    public String[] leftTimeArr;
    public String[] rightTimeArr;

    public TimeTableListItem(String hour, String leftTimes, String rightTimes) {
        this.hour = hour;
        leftTimeArr = leftTimes.isEmpty() ? new String[0] : leftTimes.split("/");
        rightTimeArr = rightTimes.isEmpty() ? new String[0] : rightTimes.split("/");
        largerTimeCnt = Math.max(leftTimeArr.length, rightTimeArr.length);
    }

    /** One line per train; another terminal's name is cut to terminusLimit characters. */
    public String getHtmlText(boolean isLeft, int terminusLimit) {
        StringBuilder html = new StringBuilder();
        for (String time : isLeft ? leftTimeArr : rightTimeArr) {
            if (html.length() > 0) {
                html.append("<br>");
            }
            if (time.contains("_")) {
                String terminal = time.split("_")[0];
                if (terminal.length() > terminusLimit) {
                    terminal = terminal.substring(0, terminusLimit) + "..";
                }
                html.append("<small><font color=\"#EE352E\">").append(terminal).append("</font></small> ");
                html.append(time.split("_")[1]);
            } else {
                html.append(time);
            }
        }
        return html.toString();
    }
}
