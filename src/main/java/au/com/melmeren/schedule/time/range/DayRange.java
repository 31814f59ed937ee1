/*
 * A span of whole calendar days: the start slot holds a Day and the end slot holds a day count,
 * which by default is one day starting today. The last day is derived as start plus count minus
 * one, and covers treats both ends as inclusive. Equality compares the start days and the derived
 * last days rather than the raw objects.
 */
package au.com.melmeren.schedule.time.range;

import au.com.melmeren.beans.PropertyAlias;
import au.com.melmeren.beans.PropertyAliases;
import au.com.melmeren.interval.Range;
import au.com.melmeren.schedule.time.unit.Day;

import java.util.Date;

@PropertyAliases(aliases = {
        @PropertyAlias(name = "start", type = Day.class),
        @PropertyAlias(name = "interval", type = Integer.class)
})
public final class DayRange extends Range {

    public DayRange() {
        super(new Day(), 1);
    }

    public Day getLastDay() {
        int interval = (Integer) getEnd();
        // A count of 3 starting on day 10 of a month gives day 12; a count of 1 gives the start
        // day itself.
        return ((Day) getStart()).addDays(interval - 1);
    }

    public boolean covers(Day day) {
        return day.isOnOrAfter((Day) getStart())
                && day.isOnOrBefore(getLastDay());
    }

    public boolean covers(Date date) {
        return covers(new Day(date));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DayRange)) {
            return false;
        }

        DayRange dayRange = (DayRange) o;

        if (getStart() != null ? ((Day) getStart()).compareDay((Day) dayRange.getStart()) != 0 : dayRange.getStart() != null) {
            return false;
        }

        // Ends are compared through the derived last days, so ranges with the same start and count
        // match; a null end equals only a null end.
        if (getEnd() != null ? getLastDay().compareDay(dayRange.getLastDay()) != 0 : dayRange.getEnd() != null) return false;

        return true;
    }

    @Override
    public String toString() {
        Day start = (Day) getStart();
        Day end = getLastDay();
        // Prints start and last day as day, month and year separated by single backslashes, with
        // the day count between them in brackets.
        return "(" + start.getDay() + "\\" + start.getMonth() + "\\" + start.getYear()
                + ")"
                + "--[" + getEnd() + "]->"
                + "(" + end.getDay() + "\\" + end.getMonth() + "\\" + end.getYear() + ")";
    }
}
