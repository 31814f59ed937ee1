package au.com.melmeren.rule.impl;

import au.com.melmeren.rule.CriterionRule;
import au.com.melmeren.rule.Rule;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Raw CriterionRule, so assess receives Object and casts to Date itself.
 */
public class PercentageDwellRule extends CriterionRule implements Cloneable {

  private double percentage;
  private long duration;
  private java.util.Set<Rule> rules = new HashSet<>();
  /**
   * Maps each satisfied rule to the time in milliseconds it was last seen satisfied.
   */
  private volatile Map<Rule, Long> recentHits = new ConcurrentHashMap<>();

  public PercentageDwellRule() {

  }

  private void clearHits() {
    this.recentHits.clear();
  }

  /**
   * @return the percentage of rules that must be hit for the rule to fire, as set by
   *     {@link #setPercentage(double)}
   */
  public double getPercentage() {
    return percentage;
  }

  /**
   * Sets the percentage of referenced {@link Rule}s that must be satisfied within the duration
   * for it to return true.
   *
   * @param percentage whole value out of 100
   */
  public void setPercentage(double percentage) {
    this.percentage = percentage;
  }

  /**
   * Sets the duration of time in seconds in which all rule matches must occur for it to be fired
   *
   * @param duration the duration in seconds of all rule matches
   */
  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setRules(Set<Rule> rules) {
    this.rules = rules;
  }

  @Override protected boolean assess(Object value) {
    return assessAt((Date) value);
  }

  /**
   * Update the rule matches, dropping those older than the duration. If the set percentage of
   * rules has matched, the rule fires and the matches are cleared.
   *
   * @return whether the rule is current satisfied
   */
  protected boolean assessAt(Date date) {
    // Drops hits at least duration seconds old. For example, with duration 60, a hit at 0 ms is
    // dropped at 60000 ms. Integer division truncates, so 59999 ms counts as 59 s and is kept.
    for (Map.Entry<Rule, Long> entry : this.recentHits.entrySet()) {
      long hitTime = entry.getValue();
      if ((date.getTime() - hitTime) / 1000 >= this.duration) {
        this.recentHits.remove(entry.getKey());
      }
    }

    // Updates every rule, even ones already in recentHits, refreshing their hit time.
    for (Rule rule : rules) {
      if (rule.update()) {
        recentHits.put(rule, date.getTime());
      }
    }

    // Compares as fractions: 3 of 4 rules hit gives 0.75, which passes a percentage of 75. With no
    // rules, 0/0 is NaN and the result is false.
    boolean dwelling = (double) recentHits.size() / rules.size() >= percentage / 100;
    if (dwelling) {
      // Clearing after firing means hits must build up again before the rule fires next.
      clearHits();
    }
    return dwelling;
  }

  public long getDuration() {
    return this.duration;
  }

  @Override public String getKey() {
    return "Time";
  }

  /**
   * Copies configuration only; recentHits starts empty and the rules set is a new set holding the
   * same rule objects.
   */
  @Override public Object clone() {
    PercentageDwellRule dwellRule = new PercentageDwellRule();

    dwellRule.setRules(new HashSet<>(rules));
    dwellRule.setPercentage(this.getPercentage());
    dwellRule.setDuration(this.getDuration());
    dwellRule.setDescription(this.getDescription());
    dwellRule.setName(this.getName());

    return dwellRule;
  }

  public Set<Rule> getRules() {
    return rules;
  }

  @Override public boolean equals(Object o) {
    boolean equals = true;
    if (this == o) {

    } else if (!(o instanceof PercentageDwellRule)) {
      equals = false;
    } else if (!super.equals(o)) {
      equals = false;
    } else {
      PercentageDwellRule that = (PercentageDwellRule) o;

      if (Double.compare(that.percentage, percentage) != 0) {
        equals = false;
      } else if (duration != that.duration) {
        equals = false;
      } else if (rules != null ? !rules.equals(that.rules) : that.rules != null) {
        equals = false;
      }
    }
    return equals;
  }

  @Override public int hashCode() {
    int result = super.hashCode();
    long temp;
    temp = Double.doubleToLongBits(percentage);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (int) (duration ^ (duration >>> 32));
    result = 31 * result + (rules != null ? rules.hashCode() : 0);
    return result;
  }
}
