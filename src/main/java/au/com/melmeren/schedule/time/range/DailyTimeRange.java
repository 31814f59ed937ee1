/*
 * A daily window described by a start time of day and a length in seconds, kept in BoundedRange's
 * start and end slots; the end slot holds the length, not an end time. The largest length allowed
 * is one day, 86400 seconds. DEFAULT is a shared instance that covers the whole day from 00:00:00.
 */
package au.com.melmeren.schedule.time.range;

import au.com.melmeren.beans.PropertyAlias;
import au.com.melmeren.beans.PropertyAliases;
import au.com.melmeren.interval.BoundedRange;
import au.com.melmeren.schedule.time.unit.TimeOfDay;

@PropertyAliases(aliases = {
        @PropertyAlias(name = "start", type = TimeOfDay.class),
        @PropertyAlias(name = "interval", type = Double.class)
})
public class DailyTimeRange extends BoundedRange {
    
    @Override
    public Comparable getMax() {

        return getDefaultInterval();
    }
    
    @Override
    public void setEnd(Comparable interval) {

        // Setting the end goes through setInterval, so the value must be a Double; any other type
        // fails the cast.
        setInterval((Double)interval);
    }
    
    public void setInterval(Double interval) {

        // The non-negative check is an assert, so it only runs when assertions are enabled.
        assert interval >= 0D;
        super.setEnd(interval);
    }
    
    // Both bounds are inclusive and compared as seconds since midnight; a range past midnight
    // wraps, so 22:00 plus 4 hours contains 01:00.
    public boolean contains(TimeOfDay time) {

        int startTime = ((TimeOfDay)getStart()).toSeconds();
        // The end can exceed 86400: start 79200 with interval 14400 gives 93600, and 01:00 (3600)
        // lies before the start so it becomes 90000, inside.
        int endTime = (int)((double)((TimeOfDay)getStart()).toSeconds() + getInterval());
        int newTime = time.toSeconds();
        if (newTime < startTime) newTime += 86400;
        return newTime >= startTime && newTime <= endTime;
    }
    
    public double getInterval() {

        return ((Double)getEnd()).doubleValue();
    }
    
    public DailyTimeRange() {

        super(new TimeOfDay(), Double.valueOf(0.0D));
    }
    
    public Double getDefaultInterval() {

        // seconds in a day
        return Double.valueOf(86400.0D);
    }
    
    public TimeOfDay getEndTime() {

        // TimeOfDay keeps the hour modulo 24, so 23:00 plus 7200 seconds gives 01:00:00.
        double s = (double)((TimeOfDay)getStart()).toSeconds() + getInterval();
        return new TimeOfDay(s);
    }
    
    public static final DailyTimeRange DEFAULT;
    
    static 
    {
        // A fresh TimeOfDay has all fields zero, so DEFAULT starts at midnight and its interval is
        // raised to the full 86400 seconds.
        DEFAULT = new DailyTimeRange();
        DEFAULT.setInterval(DEFAULT.getDefaultInterval());
    }
    
}
