/*
 * A time of day held as separate hours, minutes and seconds fields, which toSeconds turns into
 * seconds since midnight. The double constructor splits a count of seconds and wraps hours past
 * 24, while the other constructors and setters store values as given without range checks.
 * Equality and hashing use all three fields, so 00:00:60 and 00:01:00 differ although toSeconds
 * returns the same value for both.
 */
package au.com.melmeren.schedule.time.unit;

import au.com.melmeren.beans.error.NotImplementedException;

public final class TimeOfDay implements Comparable {

    private int seconds;

    /**
     * Leaves all three fields at zero, which is midnight.
     */
    public TimeOfDay() {
    }

    public TimeOfDay(int hours, int minutes, int seconds) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * Keeps the hour modulo 24, the minutes and the whole seconds, so 3725.0 gives 01:02:05.
     */
    public TimeOfDay(double seconds) {
        hours = (int) Math.floor(seconds / 3600D) % 24;
        // The value is cast to int before the remainders, dropping any fraction: 3725 % 3600 is
        // 125, and 125 / 60 gives 2 minutes.
        minutes = (int) seconds % 3600 / 60;
        this.seconds = (int) seconds % 60;
    }

    public int getSeconds() {
        return seconds;
    }

    public int compareWith(TimeOfDay timeOfDay) {
        throw new NotImplementedException();
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    @Override
    public int compareTo(Object o) {
        TimeOfDay timeOfDay = (TimeOfDay) o;
        return compareWith(timeOfDay);
    }

    public int toSeconds() {
        // 13:05:09 gives 13*3600 + 5*60 + 9 = 47109.
        return getHours() * 60 * 60 + getMinutes() * 60 + getSeconds();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeOfDay)) return false;

        TimeOfDay timeOfDay = (TimeOfDay) o;

        if (hours != timeOfDay.hours) return false;
        if (minutes != timeOfDay.minutes) return false;
        if (seconds != timeOfDay.seconds) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = hours;
        result = 31 * result + minutes;
        result = 31 * result + seconds;
        return result;
    }

    private int hours;
    private int minutes;

}
