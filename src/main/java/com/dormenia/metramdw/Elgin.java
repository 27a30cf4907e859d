/*
 * Supplies the schedule for one line of 22 stations, indexed 0 to 21 in Outbound_Stop order. The
 * constructor parses six CSV tables (inbound and outbound for weekdays, Saturdays and Sundays)
 * into MetraBase's fields, together with their train numbers. nextTrain picks a table pair from
 * how and the calendar day; listTrain chooses the direction and converts indexes for outbound
 * tables; MetraBase.nextTrainInTable then fills the shared result lists. Static helpers map a
 * station index to an Outbound_Stop and then to a Zone, and the zone gap drives both getDistance
 * and the prorated monthly-pass message.
 */
package com.dormenia.metramdw;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Elgin extends MetraBase {
    /**
     * One parser is reused for all six files; its train-number array reflects only the last
     * MakeArray call.
     */
    CsvToArray csvToArray;

    /**
     * Entry point taking station indexes 0 to 21, as AboutDialog passes them.
     */
    public static String getMonthlyPrice(int fromStop,int toStop) {
        return getMonthlyPrice( getStop(fromStop), getStop( toStop));
    }
    static String getMonthlyPrice(Outbound_Stop station1, Outbound_Stop station2) {
        Zone zone1 = getZone(station1);
        Zone zone2 = getZone(station2);
        int fromZone = zone1.ordinal();
        int toZone = zone2.ordinal();
        // Zone gap, for example Elgin in zone H (ordinal 7) to Union Station in zone A (ordinal 0)
        // gives 7; direction does not matter.
        int diff = Math.abs( fromZone - toZone);
        TicketPrice ticketPrice = new TicketPrice(diff);
        // TicketPrice supplies the base monthly price and the zone label for that gap.
        double dBase = ticketPrice.getTicketPrice();
        String strZone = ticketPrice.getZone();

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int maxDays = cal.getActualMaximum(Calendar.DATE);
        // Prorates over the days left in the current month: a base of 100 in a 30-day month is
        // 3.33 a day, and on day 10 before noon that is 20 days plus half a day, about 68.33. From
        // noon on, today adds nothing.
        double dailyRate = dBase / maxDays;

        int daysWorth = maxDays - day; //days ahead
        double monthlyPrice = daysWorth * dailyRate;
        if( hour < 12) {    // half of today still counts in the morning
            monthlyPrice += (dailyRate/2);
        }
        // String.format uses the default locale, so the decimal separator can be a comma on some
        // devices.
        String strPrice = String.format("%.2f", monthlyPrice);
        return "The worth of your zone " + strZone + " monthly ticket is about $" + strPrice + " today.";
    }

    /**
     * Index n maps to the nth Outbound_Stop constant; any value outside 0 to 21 falls through the
     * switch and yields BIG_TIMBER.
     */
    static Outbound_Stop getStop(int num) {
        Outbound_Stop station = Outbound_Stop.BIG_TIMBER;
        switch (num) {
            case 0:
                station = Outbound_Stop.BIG_TIMBER;
                break;
            case 1:
                station = Outbound_Stop.ELGIN;
                break;
            case 2:
                station = Outbound_Stop.NATIONAL_ST;
                break;
            case 3:
                station = Outbound_Stop.BARTLETT;
                break;
            case 4:
                station = Outbound_Stop.HANDOVER_PARK;
                break;
            case 5:
                station = Outbound_Stop.SCHAUMBURG;
                break;
            case 6:
                station = Outbound_Stop.ROSELLE;
                break;
            case 7:
                station = Outbound_Stop.MEDINAH;
                break;
            case 8:
                station = Outbound_Stop.ITASCA;
                break;
            case 9:
                station = Outbound_Stop.WOOD_DALE;
                break;
            case 10:
                station = Outbound_Stop.BENSENVILLE;
                break;
            case 11:
                station = Outbound_Stop.MANNHEIM;
                break;
            case 12:
                station = Outbound_Stop.FRANKLIN_PARK;
                break;
            case 13:
                station = Outbound_Stop.RIVER_GROVE;
                break;
            case 14:
                station = Outbound_Stop.ELMWOOD_PARK;
                break;
            case 15:
                station = Outbound_Stop.MONT_CLARE;
                break;
            case 16:
                station = Outbound_Stop.MARS;
                break;
            case 17:
                station = Outbound_Stop.GALEWOOD;
                break;
            case 18:
                station = Outbound_Stop.HANSON_PARK;
                break;
            case 19:
                station = Outbound_Stop.GRAND_CICERO;
                break;
            case 20:
                station = Outbound_Stop.WESTERN_AVE;
                break;
            case 21:
                station = Outbound_Stop.UNION_STATION;
                break;
        }
        return station;
    }

    /**
     * Every Outbound_Stop constant has a case, so the Zone.A starting value is only the switch's
     * fallback. Zones run from A for Western Ave and Union Station up to H for the three
     * lowest-indexed stops, and G has no station here.
     */
    static Zone getZone(Outbound_Stop station) {
        Zone zone = Zone.A;
        switch (station) {
            case BIG_TIMBER:
                zone = Zone.H;
                break;
            case ELGIN:
                zone = Zone.H;
                break;
            case NATIONAL_ST:
                zone = Zone.H;
                break;
            case BARTLETT:
                zone = Zone.F;
                break;
            case HANDOVER_PARK:
                zone = Zone.F;
                break;
            case SCHAUMBURG:
                zone = Zone.F;
                break;
            case ROSELLE:
                zone = Zone.E;
                break;
            case MEDINAH:
                zone = Zone.E;
                break;
            case ITASCA:
                zone = Zone.E;
                break;
            case WOOD_DALE:
                zone = Zone.D;
                break;
            case BENSENVILLE:
                zone = Zone.D;
                break;
            case MANNHEIM:
                zone = Zone.C;
                break;
            case FRANKLIN_PARK:
                zone = Zone.C;
                break;
            case RIVER_GROVE:
                zone = Zone.C;
                break;
            case ELMWOOD_PARK:
                zone = Zone.C;
                break;
            case MONT_CLARE:
                zone = Zone.B;
                break;
            case MARS:
                zone = Zone.B;
                break;
            case GALEWOOD:
                zone = Zone.B;
                break;
            case HANSON_PARK:
                zone = Zone.B;
                break;
            case GRAND_CICERO:
                zone = Zone.B;
                break;
            case WESTERN_AVE:
                zone = Zone.A;
                break;
            case UNION_STATION:
                zone = Zone.A;
                break;
        }
        return zone;
    }

    @Override
    public int getDistance(int fromStop, int toStop) {
        Zone zone1 = getZone(getStop(fromStop));
        Zone zone2 = getZone(getStop(toStop));
        return Math.abs(zone1.ordinal() - zone2.ordinal());
    }

    /**
     * Declaration order is the station index used throughout: 0 is BIG_TIMBER and 21 is
     * UNION_STATION. listTrain's outbound flip relies on values().length being 22.
     */
    enum Outbound_Stop {
        BIG_TIMBER, ELGIN, NATIONAL_ST,
        BARTLETT, HANDOVER_PARK, SCHAUMBURG,
        ROSELLE, MEDINAH, ITASCA,
        WOOD_DALE, BENSENVILLE,
        MANNHEIM,FRANKLIN_PARK, RIVER_GROVE, ELMWOOD_PARK,
        MONT_CLARE,MARS, GALEWOOD, HANSON_PARK,
        GRAND_CICERO,WESTERN_AVE,UNION_STATION
    }

    /*
Timetable Effective 7/12/2021
Fares effective Feb 1, 2018
 */
    public Elgin(BufferedReader csvIn, BufferedReader csvInSat, BufferedReader csvInSun, BufferedReader csvOut, BufferedReader csvOutSat, BufferedReader csvOutSun) {
        // Each MakeArray is followed at once by TrainNumber, because the next parse overwrites the
        // parser's train numbers; swapping two lines would pair a table with the wrong numbers.
        // MetraBase's constructor has already captured today's date by this point.
        csvToArray = new CsvToArray();
        InBound = csvToArray.MakeArray(csvIn);
        InBoundTrainNumber = csvToArray.TrainNumber();

        InBoundSat = csvToArray.MakeArray(csvInSat);
        InBoundSatTrainNumber = csvToArray.TrainNumber();

        InBoundSun = csvToArray.MakeArray(csvInSun);
        InBoundSunTrainNumber = csvToArray.TrainNumber();

        OutBound = csvToArray.MakeArray(csvOut);
        OutBoundTrainNumber = csvToArray.TrainNumber();

        OutBoundSat = csvToArray.MakeArray(csvOutSat);
        OutBoundSatTrainNumber = csvToArray.TrainNumber();

        OutBoundSun = csvToArray.MakeArray(csvOutSun);
        OutBoundSunTrainNumber = csvToArray.TrainNumber();
    }
    /**
     * A from index larger than to means outbound; equal indexes go to the inbound table.
     */
    void listTrain(String[][] strOutTable, String[][] strInTable, Date now, int from, int to, int how) {
        if( this.isOutbound(from,to)) {
            // outbound tables list the stations in reverse order
            from = (Outbound_Stop.values().length-1) - from;
            to = (Outbound_Stop.values().length-1)- to;
            // WestEast records the direction of the last search.
            this.WestEast = bound.WEST_BOUND;
            nextTrainInTable(strOutTable, now,from, to, how);
        } else {
            this.WestEast = bound.EAST_BOUND;
            nextTrainInTable(strInTable, now,from, to, how);
        }
    }
    @Override
    public ArrayList<DepartArrive> nextTrain(Calendar cal, int from, int to, int how) {
        Date now = cal.getTime();

        // Both lists are cleared first so results from an earlier search do not carry over.
        departArriveList.clear();
        inMotionList.clear();

        switch( how) {
            case 0: //daily
                // The day of the week comes from the passed calendar, not the device clock.
                if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    dayKind = day_kind.SATURDAY;
                    listTrain(OutBoundSat,InBoundSat,now, from, to, how);
                } else if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    dayKind = day_kind.SUNDAY;
                    listTrain(OutBoundSun,InBoundSun,now, from, to, how);
                } else {
                    dayKind = day_kind.WEEKDAY;
                    listTrain(OutBound, InBound, now, from,to, how);
                }
                break;
            case 1: //week
                dayKind = day_kind.WEEKDAY;
                listTrain(OutBound, InBound, now, from, to, how);
                break;
            case 2: //sat
                dayKind = day_kind.SATURDAY;
                listTrain(OutBoundSat, InBoundSat, now, from, to, how);
                break;
            case 3: //sun
                dayKind = day_kind.SUNDAY;
                listTrain(OutBoundSun, InBoundSun, now, from, to, how);
                break;
        }
        return departArriveList;
    }
}
