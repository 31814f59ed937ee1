/*
 * Checks the schedule value types through their setters and queries: a DayRange made of a start
 * day and a day count, a TimeRange made of a start Date and a numeric end, and a DailyTimeRange
 * made of a time of day and a length in seconds, including one that runs past midnight.
 */
package au.com.melmeren.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.melmeren.schedule.time.range.DailyTimeRange;
import au.com.melmeren.schedule.time.range.DayRange;
import au.com.melmeren.schedule.time.range.TimeRange;
import au.com.melmeren.schedule.time.unit.Day;
import au.com.melmeren.schedule.time.unit.TimeOfDay;
import java.util.Date;
import org.junit.Test;

/** Day ranges, time ranges and daily time ranges as the rules and the engine read them. */
public class ScheduleValuesTest {

    @Test
    public void dayRangeCoversItsDaysAcrossAMonthEnd() {
        DayRange range = new DayRange();
        range.setStart(new Day(30, 1, 2026));
        // An end of 3 counts the start day itself, so the last day is two days on from day 30,
        // which the test expects to fall on day 1 of the next month.
        range.setEnd(3);
        Day last = range.getLastDay();
        assertEquals(0, last.compareDay(new Day(1, 2, 2026)));
        assertTrue(range.covers(new Day(30, 1, 2026)));
        assertTrue(range.covers(last));
        // Both neighbours just outside the range are rejected, so coverage is inclusive at each
        // end and no wider.
        assertFalse(range.covers(new Day(2, 2, 2026)));
        assertFalse(range.covers(new Day(29, 1, 2026)));
    }

    @Test
    public void timeRangeCoversStartToEndInclusive() {
        TimeRange range = new TimeRange();
        range.setStart(new Date(10000));
        // The end is given as 1.5 and the range ends 1500 ms after the 10000 ms start, so it reads
        // as seconds added to the start.
        range.setEnd(1.5);
        assertEquals(new Date(11500), range.getEndDate());
        assertTrue(range.covers(new Date(10000)));
        assertTrue(range.covers(new Date(11500)));
        // Both bounds are inclusive: 11500 is covered and one millisecond later is not.
        assertFalse(range.covers(new Date(11501)));
        assertFalse(range.covers(new Date(9999)));
    }

    /**
     * Builds a daily range from a start time and a length in seconds, in the order these tests
     * configure it.
     */
    private static DailyTimeRange daily(TimeOfDay start, double seconds) {
        DailyTimeRange range = new DailyTimeRange();
        range.setStart(start);
        range.setInterval(seconds);
        return range;
    }

    @Test
    public void dailyTimeRangesAndTheirEndTimes() {
        DailyTimeRange morning = daily(new TimeOfDay(9, 0, 0), 3600.0);
        assertTrue(morning.contains(new TimeOfDay(10, 0, 0)));
        // 9:00 plus 3600 s ends at 10:00; the end second is inside and the next second is not.
        assertFalse(morning.contains(new TimeOfDay(10, 0, 1)));
        assertFalse(morning.contains(new TimeOfDay(8, 59, 59)));
        assertEquals(new TimeOfDay(10, 0, 0), morning.getEndTime());

        // 22:00 plus four hours passes midnight and ends at 02:00, so contains must accept times
        // after the start as well as times before the wrapped end.
        DailyTimeRange night = daily(new TimeOfDay(22, 0, 0), 4 * 3600.0);
        assertTrue(night.contains(new TimeOfDay(23, 30, 0)));
        assertTrue(night.contains(new TimeOfDay(1, 0, 0)));
        assertFalse(night.contains(new TimeOfDay(2, 0, 1)));
        assertFalse(night.contains(new TimeOfDay(21, 59, 59)));
        assertEquals(new TimeOfDay(2, 0, 0), night.getEndTime());

        // 23:59:30 plus 95 s is 30 s up to midnight and 65 s beyond it, giving 00:01:05.
        assertEquals(new TimeOfDay(0, 1, 5), daily(new TimeOfDay(23, 59, 30), 95.0).getEndTime());
        assertTrue(DailyTimeRange.DEFAULT.contains(new TimeOfDay(23, 59, 59)));
    }
}
