package au.com.melmeren.rule.impl;

import au.com.melmeren.beans.Equalities;
import au.com.melmeren.schedule.time.range.TimeRange;
import au.com.melmeren.rule.DateRule;
import au.com.melmeren.util.HashCodes;

import java.util.Date;

/**
 * Like DateRangeRule but takes a TimeRange as its criterion.
 */
public final class DateSetRule extends DateRule {

  private TimeRange range;

  /** @return the range in which the trigger must occur */
  public TimeRange getRange() {
    return range;
  }

  /**
   * Sets the range for which the trigger must hit during in order for it to fire.
   *
   * @param range the range on which this rule will return true
   */
  public void setRange(TimeRange range) {
    this.range = range;
  }

  @Override
  protected boolean assess(Date time) {
    // With no range set, every date passes.
    return range == null || range.covers(time);
  }

  @Override
  public String getKey() {
    return "Time";
  }

  @Override
  public boolean equals(Object o) {
    boolean equals = true;
    if (this == o) {

    } else if (!(o instanceof DateSetRule)) {
      equals = false;
    } else if (!super.equals(o)) {
      equals = false;
    } else {
      DateSetRule that = (DateSetRule) o;

      if (range != null ? !Equalities.deepEquals(range, that.getRange()) : that.range != null) {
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
