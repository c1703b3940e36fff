/*
 * A channel's spans, sorted by start once on construction, with a lookup of the span under one
 * scan step.
 */
package dssl.client.screens.archive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The recorded spans of one channel's day, in order of their start.
 */
public class Records {
    public static final Records EMPTY_RECORDS = new Records(Collections.emptyList());

    private final List<Interval> intervals;

    public Records(List<Interval> intervals) {
        this.intervals = new ArrayList<>(intervals);
        this.intervals.sort(Comparator.comparingLong(Interval::getStart));
    }

    /**
     * The first span that ends after time and starts before time + step (one scan step), or null;
     * spans from end on are not looked at.
     */
    public Interval getIntervalFromTime(int time, int step, int end) {
        for (Interval interval : intervals) {
            // Example: with spans 10 to 20 and 30 to 40, time 25 and step 10, the window ends at
            // 35 and 30 to 40 is returned; with step 3 it ends at 28 and nothing is.
            if (interval.getStart() >= Math.min(time + step, end)) return null;
            if (interval.getFinish() > time) return interval;
        }
        return null;
    }
}
