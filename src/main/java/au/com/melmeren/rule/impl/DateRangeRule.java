package au.com.melmeren.rule.impl;

import au.com.melmeren.beans.Equalities;
import au.com.melmeren.schedule.time.range.DayRange;
import au.com.melmeren.rule.DateRule;
import au.com.melmeren.util.HashCodes;

import java.util.Date;

/**
 * A date rule that allows a date range to be set as its criterion
 */
public final class DateRangeRule extends DateRule {

  private DayRange range;

  /**
   * @return the range for which the trigger must lie in
   */
  public DayRange getRange() {
    return range;
  }

  /**
   * Sets the range for which the trigger must hit during in order for it to fire.
   *
   * @param range the range in which this rule will return true
   */
  public void setRange(DayRange range) {
    this.range = range;
  }

  /**
   * With no range set, every date passes.
   */
  @Override protected boolean assess(Date time) {
    return range == null || range.covers(time);
  }

  /**
   * Shares the key "Time" with the other date rules, so one provider registered under "Time" can
   * serve all of them.
   */
  @Override public String getKey() {
    return "Time";
  }

  @Override public boolean equals(Object o) {
    boolean equals = true;
    if (this == o) {

    } else if (!(o instanceof DateRangeRule)) {
      equals = false;
    } else if (!super.equals(o)) {
      equals = false;
    } else {
      DateRangeRule that = (DateRangeRule) o;
      // Compares ranges with deepEquals rather than DayRange.equals.
      if (range != null ? !Equalities.deepEquals(range, that.getRange()) : that.getRange() != null) {
        equals = false;
      }
    }
    return equals;
  }

  @Override public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (range != null ? HashCodes.hash(range) : 0);
    return result;
  }
}
