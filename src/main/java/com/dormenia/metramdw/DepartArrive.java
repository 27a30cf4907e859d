/*
 * Holds one train's departure and arrival time strings for a chosen stop pair, its column index in
 * the timetable and an express flag; toString renders it like "6:05 AM - 7:10 AM (E)" for an
 * express.
 */
package com.dormenia.metramdw;

public class DepartArrive {
    String depart, arrive;
    int index;
    boolean express;

    public DepartArrive(boolean express,String depart, String arrive, int idx) {
        this.express = express;
        this.depart = depart;
        this.arrive = arrive;
        this.index = idx;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(depart);
        sb.append(" - ");
        sb.append(arrive);
        if( express)
            sb.append(" (E)");
        return sb.toString();
    }

    public String getDepart() {
        return this.depart;
    }

    public String getArrive() {
        return this.arrive;
    }

    public int getIndex() {
        return this.index;
    }
}
