/*
 * A time window whose start slot holds a Date and whose end slot holds a length in seconds as a
 * Double; by default it starts now with zero length. covers tests the closed span from start to
 * start plus length. Equality ignores milliseconds in the start but compares the length exactly.
 */
package au.com.melmeren.schedule.time.range;

import au.com.melmeren.beans.DateComparison;
import au.com.melmeren.beans.PropertyAlias;
import au.com.melmeren.beans.PropertyAliases;
import au.com.melmeren.interval.Range;

import java.util.Date;

@PropertyAliases(aliases = {
        @PropertyAlias(name = "start", type = Date.class),
        @PropertyAlias(name = "interval", type = Double.class)
})
public final class TimeRange extends Range {

    public TimeRange() {
        super(new Date(), 0d);
    }

    public Date getEndDate() {
        double interval = getInterval();
        // Seconds become milliseconds before the cast to long, so 1.5 adds 1500 ms, and fractions
        // below a millisecond are dropped.
        return new Date((long)(((Date) getStart()).getTime() + (interval * 1000)));
    }

    public boolean covers(Date time) {
        Date start = (Date) getStart();
        Date end = getEndDate();
        // With a zero length, only the exact start instant is covered.
        return (time.equals(start) || time.after(start))
                && (time.equals(end) || time.before(end));
    }

    public double getInterval() {
        return (Double) getEnd();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimeRange)) {
            return false;
        }

        TimeRange timeRange = (TimeRange) o;

        if (getStart() != null ? DateComparison.compareIgnoringMillis((Date) getStart(), (Date) timeRange.getStart()) != 0 : timeRange.getStart() != null) {
            return false;
        }

        if (getEnd() != null ? !getEnd().equals(timeRange.getEnd()) : timeRange.getEnd() != null) return false;
        return true;
    }


}
