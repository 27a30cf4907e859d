/*
 * Checks Elgin's timetable rules on the plain JVM. The six shipped CSV tables, inbound and
 * outbound for each day type, are read from the source tree, and every query uses a fixed calendar
 * so results do not follow the real clock.
 */
package com.dormenia.metramdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The timetable rules that the screens rest on, on the shipped timetables and a fixed clock. */
public class ScheduleTest {

    /**
     * The path is relative to the working directory, so these tests expect to run from the module
     * root.
     */
    static BufferedReader asset(String name) throws IOException {
        return new BufferedReader(new FileReader("src/main/assets/" + name));
    }

    static Elgin elgin() throws IOException {
        return new Elgin(asset("f_inbound.csv"), asset("f_inboundSat.csv"), asset("f_inboundSun.csv"),
                asset("f_outbound.csv"), asset("f_outboundSat.csv"), asset("f_outboundSun.csv"));
    }

    /** 2026-12-14 is a Monday. */
    static Calendar at(int dayOfMonth, int hour, int minute) {
        // Day 14 is a weekday, 12 a Saturday and 13 a Sunday, which the counts in the first test
        // follow.
        return new GregorianCalendar(2026, Calendar.DECEMBER, dayOfMonth, hour, minute);
    }

    @Test
    public void todayPicksTheTableOfTheDayOfWeek() throws IOException {
        Elgin elgin = elgin();
        // Mode 0 follows the day of week: 11 trains on the weekday, 5 on Saturday, 4 on Sunday.
        assertEquals(11, elgin.nextTrain(at(14, 10, 0), 0, 21, 0).size());
        assertEquals(5, elgin.nextTrain(at(12, 10, 0), 0, 21, 0).size());
        assertEquals(4, elgin.nextTrain(at(13, 10, 0), 0, 21, 0).size());
        // a chosen day ignores the day of week
        assertEquals(4, elgin.nextTrain(at(14, 10, 0), 0, 21, 3).size());
        assertEquals(11, elgin.nextTrain(at(13, 10, 0), 0, 21, 1).size());
        assertEquals(0, elgin.nextTrain(at(13, 10, 0), 0, 21, 4).size());
    }

    @Test
    public void outboundTripsReadTheReversedTableAndEndAfterMidnight() throws IOException {
        Elgin elgin = elgin();
        // Going from 21 to 0 reads the outbound table.
        ArrayList<DepartArrive> trains = elgin.nextTrain(at(14, 10, 0), 21, 0, 1);
        assertEquals(10, trains.size());
        assertEquals("6:30 AM - 7:47 AM", trains.get(0).toString());
        assertEquals("11:35 PM - 12:52 AM", trains.get(9).toString());
        // createDate places 12:52 AM 77 minutes after 11:35 PM, so a trip past midnight has a
        // positive length.
        assertEquals(77 * 60 * 1000L, elgin.createDate("12:52 AM").getTime() - elgin.createDate("11:35 PM").getTime());
        assertEquals("9:00 AM - 9:50 AM", elgin.nextTrain(at(14, 10, 0), 21, 6, 1).get(1).toString());
        assertNull(elgin.createDate(null));
    }

    @Test
    public void expressDependsOnTheStopsInRangeAndSkippedStationsHaveNoTrain() throws IOException {
        Elgin elgin = elgin();
        // The same 6:20 AM train is marked express from 0 to 21 but not between 3 and 5, so the
        // flag depends on the stops within the trip.
        assertEquals("6:20 AM - 7:23 AM (E)", elgin.nextTrain(at(14, 5, 0), 0, 21, 1).get(2).toString());
        assertFalse(elgin.nextTrain(at(14, 5, 0), 3, 5, 1).get(2).express);
        // the express does not stop at Bensenville
        ArrayList<DepartArrive> fromBensenville = elgin.nextTrain(at(14, 5, 0), 10, 21, 1);
        assertEquals(10, fromBensenville.size());
        // The express is left out from station 10, so the third row is the train at index 3 rather
        // than 2.
        assertEquals(3, fromBensenville.get(2).getIndex());
        assertEquals("4:50 PM - 5:53 PM (E)", elgin.nextTrain(at(14, 5, 0), 21, 0, 1).get(4).toString());
    }

    @Test
    public void todayFindsTheNextDepartureAndTheTrainsUnderWay() throws IOException {
        Elgin elgin = elgin();
        elgin.populateLeaveTimes(at(14, 7, 0));
        elgin.nextTrain(at(14, 7, 0), 0, 21, 0);
        // At 7:00 the next departure is 7:20 AM, and the trains under way are the ones that left
        // before 7:00 and arrive after it.
        assertEquals(elgin.createDate("7:20 AM"), elgin.getEarliestTrainTime());
        assertEquals("[5:50 AM - 7:07 AM, 6:20 AM - 7:23 AM (E), 6:50 AM - 8:07 AM]",
                elgin.getInMotionList().toString());
        // a full-day schedule has no next departure
        elgin.nextTrain(at(14, 7, 0), 0, 21, 1);
        assertNull(elgin.getEarliestTrainTime());
        // At 23:50 no train departs later that day, so there is no next departure.
        elgin.nextTrain(at(14, 23, 50), 0, 21, 0);
        assertNull(elgin.getEarliestTrainTime());
    }

    @Test
    public void stopsOfAnOutboundTrainRunFromUnionStation() throws IOException {
        Elgin elgin = elgin();
        String[] stations = new String[22];
        for (int i = 0; i < stations.length; i++) {
            stations[i] = "station " + i;
        }
        // This is row 4 of the outbound weekday table, the 4:50 PM express: it stops at 21, then
        // at 6 down to 0.
        elgin.FigureOutStops(21, 0, 4, 1, stations);
        assertEquals("2209", elgin.trainNumber);
        assertEquals("[station 21, station 6, station 5, station 4, station 3, station 2, station 1, station 0]",
                elgin.stopsList.toString());
        assertEquals("4:50 PM", elgin.timesList.get(0));
        // The stop and time lists are cleared before the next call fills them again.
        elgin.ClearLists();
        elgin.FigureOutStops(3, 10, 0, 2, stations);
        assertEquals("2500", elgin.trainNumber);
        assertEquals(8, elgin.stopsList.size());
    }

    @Test
    public void fareDistanceCountsZonesEitherWay() throws IOException {
        Elgin elgin = elgin();
        // Zone distance is the same in either direction: 21 to 0 is 7, and 20 and 21 share a zone.
        assertEquals(7, elgin.getDistance(21, 0));
        assertEquals(0, elgin.getDistance(20, 21));
        assertEquals(2, elgin.getDistance(5, 9));
    }
}
