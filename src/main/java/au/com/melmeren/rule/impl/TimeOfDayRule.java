package au.com.melmeren.rule.impl;

import au.com.melmeren.schedule.time.range.DailyTimeRange;
import au.com.melmeren.schedule.time.unit.TimeOfDay;
import au.com.melmeren.rule.DateRule;
import au.com.melmeren.util.HashCodes;

import java.util.Calendar;
import java.util.Date;

public final class TimeOfDayRule extends DateRule {

  private DailyTimeRange range;

  /**
   * One Calendar is reused on every call, so concurrent calls to assess on one instance can
   * interfere with each other.
   */
  private transient Calendar calendar;

  /**
   * Uses the default time zone and locale, which fixes the hour that is read below.
   */
  public TimeOfDayRule() {
    this.calendar = Calendar.getInstance();
  }

  /** @return the range of the day in which the trigger must occur */
  public DailyTimeRange getRange() {
    return range;
  }

  /**
   * Sets the range for which the trigger must hit during in order for it to fire.
   *
   * @param range the range on which this rule will return true
   */
  public void setRange(DailyTimeRange range) {
    this.range = range;
  }

  @Override
  public boolean assess(Date time) {
    boolean contains;
    if (range == null) {
      contains = true;
    } else {
      // Reduces the date to hour, minute and second in the calendar's zone. For example, 14:05:09
      // becomes TimeOfDay(14, 5, 9).
      calendar.setTime(time);
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int minute = calendar.get(Calendar.MINUTE);
      int second = calendar.get(Calendar.SECOND);
      contains = range.contains(new TimeOfDay(hour, minute, second));
    }

    return contains;
  }

  @Override
  public String getKey() {
    return "Time";
  }

  @Override
  public boolean equals(Object o) {
    boolean equals = true;
    if (this == o) {

    } else if (!(o instanceof TimeOfDayRule)) {
      equals = false;
    } else if (!super.equals(o)) {
      equals = false;
    } else {
      TimeOfDayRule that = (TimeOfDayRule) o;

      if (range != null ? !range.equals(that.range) : that.range != null) {
        equals = false;
      }
    }
    return equals;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (range != null ? HashCodes.hash(range) : 0);
    return result;
  }
}
