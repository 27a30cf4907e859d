package com.dormenia.metramdw;

/**
 * Fares by the number of fare zones between two stations, from A-A (0 apart) to A-K (10 apart).
 * A ten-ride ticket costs ten one-way fares.
 */
public class TicketPrice {
    /**
     * Both tables are indexed by zonesApart, 0 to 10, and must keep eleven entries in the same
     * zone order.
     */
    private static final double[] TEN_RIDE = {
            32.50, 35.00, 47.50, 55.00, 60.00, 65.00, 70.00, 75.00, 82.50, 87.50, 92.50};
    private static final double[] MONTHLY = {
            93, 100, 136, 157, 171, 185, 200, 214, 235, 250, 264};

    private final int zonesApart;

    public TicketPrice(int zonesApart) {
        this.zonesApart = zonesApart;
    }

    /** The monthly fare. */
    public double getTicketPrice() {
        // zonesApart outside 0..10 throws ArrayIndexOutOfBoundsException here and in
        // getTenRidePrice.
        return MONTHLY[zonesApart];
    }

    public double getTenRidePrice() {
        return TEN_RIDE[zonesApart];
    }

    /** The zone pair as the fares name it: 0 apart is "A-A", 7 apart is "A-H". */
    public String getZone() {
        // 'A' + zonesApart is an int; the cast makes it a letter, so 7 gives "A-H" rather than
        // "A-72".
        return "A-" + (char) ('A' + zonesApart);
    }
}
