/*
 * Holds six timetables, each a grid with one row per station and one column per train, whose cells
 * are time strings or null for no stop, plus matching train-number arrays. nextTrainInTable scans
 * the columns for a stop pair and fills departArriveList, inMotionList and EarliestTrainTime.
 * FigureOutStops fills stopsList and timesList with one train's stops, and ClearLists resets them
 * between uses. createDate places timetable times on the day captured by populateLeaveTimes, which
 * the constructor sets to today.
 */
package com.dormenia.metramdw;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public abstract class MetraBase {
    String[][] InBound;
    String[][] InBoundSat;
    String[][] InBoundSun;
    String[][] OutBound;
    String[][] OutBoundSat;
    String[][] OutBoundSun;

    String[] InBoundTrainNumber;
    String[] InBoundSatTrainNumber;
    String[] InBoundSunTrainNumber ;
    String[] OutBoundTrainNumber ;
    String[] OutBoundSatTrainNumber;
    String[] OutBoundSunTrainNumber;
    ArrayList<DepartArrive> departArriveList = new ArrayList<>();
    ArrayList<DepartArrive> inMotionList = new ArrayList<>();
    /**
     * The pattern matches the strings createDate builds from the stored month, day and year plus a
     * timetable time.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy h:mm a",Locale.US);

    bound WestEast;
    day_kind dayKind;
     String trainNumber;
    ArrayList<String> stopsList = new ArrayList<>();
    ArrayList<String> timesList = new ArrayList<>();
    Date EarliestTrainTime = null;
    /**
     * The day that timetable times are placed on; mon is stored 1-based for createDate's format
     * string.
     */
    private int year, mon, day;
    public MetraBase() {
        populateLeaveTimes();
    }

    public ArrayList<DepartArrive> getInMotionList() {
        return inMotionList;
    }

    /**
     * Counts rows from from up to but not including to where column t has a time, that is, where
     * the train stops.
     */
    int countStops(String[][]strTable, int t, int from, int to) {
        int stops = 0;
        for( int i = from ; i < to; i++) {
            if(strTable[i][t] != null)
                stops++;
        }
        return stops;
    }
    boolean isExpress(String[][]strTable, int t, int from, int to) {
        int stops = countStops( strTable, t, from, to);
        // Express when the train stops at no more than half the rows: 4 stops over 10 rows gives
        // 0.4 and true, while 6 gives 0.6 and false. With from equal to to the ratio is 0/0, which
        // is NaN, so the result is false.
        float stopsPer = (float)stops/(to-from);
        if(stopsPer <= 0.5 )
            return true;
        return false;
    }

    void populateLeaveTimes(){
            Calendar cal = Calendar.getInstance();
            cal.getTime();

            day = cal.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based; adding 1 gives the month number the M/d/yyyy format
            // expects.
            mon = cal.get(Calendar.MONTH) + 1;
            year = cal.get(Calendar.YEAR);
    }

    public void populateLeaveTimes(Calendar cal){
        cal.getTime();

        day = cal.get(Calendar.DAY_OF_MONTH);
        mon = cal.get(Calendar.MONTH) + 1;
        year = cal.get(Calendar.YEAR);
    }

    public Date getEarliestTrainTime() {return EarliestTrainTime;}

    /**
     * Combines the stored date with a timetable time such as "7:05 AM"; any parse failure,
     * including a null time, returns null.
     */
    public Date createDate(String time) {
        Date date = null;
        try {
            String sDate = String.format("%d/%d/%d %s",mon, day,year,time);
            date = sdf.parse(sDate);
            // times just after midnight belong to the next day
            if( ( time.startsWith("12:") || time.startsWith("1:") ) && time.endsWith("AM") ) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                cal.add(Calendar.DATE,1);
                date = cal.getTime();
            }
        } catch(Exception ex) {
            return null;
        }
        return date;
    }

    void popInMotionList( String [][] strTable, Date now, int from, int to, int t) {
        Date d1,d2;
        d1 = createDate(strTable[from][t]);
        d2 = createDate(strTable[to][t]);
        // A train is in motion only when now is strictly after its departure and strictly before
        // its arrival at the chosen stops; a missing time skips it.
        if( d1 != null && d2 != null && now.after(d1) && now.before(d2)) {
            inMotionList.add(new DepartArrive(isExpress(strTable, t, from, to),strTable[from][t],strTable[to][t],t));
        }

    }
    /**
     * Walks the train columns in timetable order. The first column departing at or after now
     * becomes EarliestTrainTime, which only happens for how == 0.
     */
    void nextTrainInTable(String [][] strTable, Date now, int from, int to, int how) {
        EarliestTrainTime = null;
        // Columns are trains; only those with a time at both the from and to rows are considered.
        for (int t = 0; t < strTable[0].length; t++) {
            if (strTable[from][t] != null && strTable[to][t] != null) {
                if( how == 0) { //todays
                    try {
                        // If createDate returns null, after throws, and the empty catch skips only
                        // the earliest-time check for that column.
                        if( ! now.after(createDate(strTable[from][t])))
                            if(EarliestTrainTime == null)
                                EarliestTrainTime = createDate(strTable[from][t]);    //the earliest train
                    } catch(Exception ex){}
                    popInMotionList(strTable, now, from, to, t);
                } else {
                    popInMotionList(strTable, now, from, to, t);
                }
                if (strTable[to][t] != null) {
                    // Every matching train is listed regardless of time, in column order, with t
                    // kept so FigureOutStops can find the column later.
                    departArriveList.add( new DepartArrive(isExpress(strTable,t,from,to),strTable[from][t],strTable[to][t],t));
                }
            }
        }

    }
    public void ClearLists()
    {
        // New lists are created rather than cleared, so lists already handed out keep their
        // contents.
        stopsList = new ArrayList<String>();
        timesList = new ArrayList<String>();
    }
    public void FigureOutStops(int from, int to, int t, int how, String[] stations) {

        // Direction is taken from the original indexes, before the outbound flip below.
        boolean goingInbound = from < to;

        int lastStation = stations.length - 1;
        if( isOutbound(from,to)) {
            from = lastStation - from;
            to = lastStation - to;
            // Arrays.asList is backed by the caller's array, so this reverses stations in place,
            // and the caller sees the reversed order afterwards.
            Collections.reverse(Arrays.asList(stations));
        }

        String[][] str_Table = null;
        switch(how) {
            case 0: //daily
            case 1://all week
                if( goingInbound) {
                    str_Table = InBound;
                    trainNumber = InBoundTrainNumber[t];
                } else {
                    str_Table = OutBound;
                    trainNumber = OutBoundTrainNumber[t];
                }
                break;
            case 2:
                if( goingInbound) {
                    str_Table = InBoundSat;
                    trainNumber = InBoundSatTrainNumber[t];
                } else {
                    str_Table = OutBoundSat;
                    trainNumber = OutBoundSatTrainNumber[t];
                }
                break;
            case 3:
                if( goingInbound) {
                    str_Table = InBoundSun;
                    trainNumber = InBoundSunTrainNumber[t];
                } else {
                    str_Table = OutBoundSun;
                    trainNumber = OutBoundSunTrainNumber[t];
                }
                break;
        }

        // For how == 0 the table is chosen again from the device's current day of week, overriding
        // the weekday choice above.
        if( how == 0) {
            int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            switch( dayOfWeek) {
                case Calendar.SATURDAY:
                    if( goingInbound) {
                        str_Table = InBoundSat;
                        trainNumber = InBoundSatTrainNumber[t];
                    } else {
                        str_Table = OutBoundSat;
                        trainNumber = OutBoundSatTrainNumber[t];
                    }
                    break;
                case Calendar.SUNDAY:
                    if( goingInbound) {
                        str_Table = InBoundSun;
                        trainNumber = InBoundSunTrainNumber[t];
                    } else {
                        str_Table = OutBoundSun;
                        trainNumber = OutBoundSunTrainNumber[t];
                    }
                    break;
                default:
                if( goingInbound) {
                    str_Table = InBound;
                    trainNumber = InBoundTrainNumber[t];
                } else {
                    str_Table = OutBound;
                    trainNumber = OutBoundTrainNumber[t];
                }
            }

        }
        // After the flip, from is never greater than to, so this walks the rows inclusively and
        // records only stops that have a time.
        for( int idx = from; idx <= to; idx++) {
            if( str_Table[idx][t] != null) {
                stopsList.add(stations[idx]);
                timesList.add(str_Table[idx][t]);
            }
        }
    }

    boolean isOutbound(int from, int to) {
        return (from > to);
    }

    enum day_kind {
        WEEKDAY, SATURDAY, SUNDAY
    }
    enum bound {
        EAST_BOUND, WEST_BOUND
    }
    enum Zone {
        A, B, C, D, E, F, G, H, I, J, K
    }
    public ArrayList<DepartArrive> nextTrain(Calendar cal, int from, int to, int how) {
        return null;
    }
    abstract int getDistance(int fromStop,int toStop);
}
