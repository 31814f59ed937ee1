/*
 * A calendar date held as day, month 1 to 12 and year, with no time of day or time zone. Dates are
 * ordered field by field, year first, and compareDay, compareTo and the on-or-after and
 * on-or-before tests all route through equals and isBefore. addDays leaves the month and year
 * rollover to GregorianCalendar in UTC. Setters and the three-int constructor store values as
 * given without range checks.
 */
package au.com.melmeren.schedule.time.unit;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Day implements Comparable {

    private int day;
    private int month;
    private int year;

    public Day() {
        this(new Date());
    }

    public Day(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }

    public Day(Date date) {
        // Calendar.getInstance uses the default time zone, so the day taken from a Date depends on
        // where the code runs; Calendar months are 0-based, hence the +1.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        this.day = c.get(Calendar.DAY_OF_MONTH);
        this.month = c.get(Calendar.MONTH) + 1;
        this.year = c.get(Calendar.YEAR);
    }

    private boolean isBefore(Day day) {
        return this.year < day.year
                || (this.year == day.year && (this.month < day.month
                || (this.month == day.month && this.day < day.day)));
    }

    public int getDay() {
        return this.day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isOnOrAfter(Day day) {
        // compareDay returns only -1, 0 or 1, so a result above -1 means equal or later.
        return compareDay(day) > -1;
    }

    public int getMonth() {
        return this.month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public boolean isOnOrBefore(Day day) {
        return compareDay(day) < 1;
    }

    public int getYear() {
        return this.year;
    }

    public int compareDay(Day day) {
        // Equality is checked first, then the result is -1 when this day is earlier and 1
        // otherwise.
        return equals(day) ? 0 : (isBefore(day) ? -1 : 1);
    }

    public void setYear(int year) {
        this.year = year;
    }

    @Override
    public int compareTo(Object o) {
        // The cast means comparing against anything but a Day throws ClassCastException.
        Day day = (Day) o;
        return compareDay(day);
    }

    public Day addDays(int n) {
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // The month goes back to Calendar's 0-based form; adding 1 to 31/12 of a year moves to 1/1
        // of the next.
        cal.set(this.year, this.month - 1, this.day);
        cal.add(Calendar.DAY_OF_MONTH, n);
        return new Day(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Day day1 = (Day) o;

        if (day != day1.day) return false;
        if (month != day1.month) return false;
        if (year != day1.year) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = day;
        result = 31 * result + month;
        result = 31 * result + year;
        return result;
    }

    @Override
    public String toString() {
        return day + "/" + +month + "/" + year;
    }
}
