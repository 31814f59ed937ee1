package au.com.melmeren.rule;

import java.util.HashSet;
import java.util.Set;

/**
 * A Rule type that is evaluated against a {@link CriterionProvider} of the same class as it is
 * parameterized by.
 *
 * @param <T> the criterion type
 */
public abstract class CriterionRule<T> extends Rule {
  private Object lastValue;
  private String key;
  private CriterionProvider<?> criterionProvider;
  private Set<String> keys;

  /**
   * Calls the subclass getKey during construction, so getKey must not depend on subclass fields,
   * which are not yet assigned.
   */
  public CriterionRule() {
    this.init();
  }

  private void init() {
    this.key = getKey();
    this.keys = new HashSet<>();
    this.keys.add(key);
  }

  /**
   * Sets the provider of the value this rule is evaluated against.
   *
   * @param key               must match {@link #getKey()}, otherwise a RuntimeException is thrown
   * @param criterionProvider the criterionProvider to use when evaluating this rule
   */
  public void setCriterionProvider(String key, CriterionProvider<?> criterionProvider) {
    // A null key throws NullPointerException here rather than the RuntimeException.
    if (!key.equals(this.key)) {
      throw new RuntimeException("Attempted to set a criterionProvider for unknown criterionProvider key '"
          + key + "', only the key '" + this.key + "' is expected by " + getClass()
          .getSimpleName());
    } else {
      this.criterionProvider = criterionProvider;
    }
  }

  /**
   * @param object The value provided by the criterionProvider
   * @return Whether the value matched the criterion
   */
  protected abstract boolean assess(T object);

  /**
   * @return The key for which a criterionProvider should be located which can assess this criteria
   */
  public abstract String getKey();

  /**
   * The first call always assesses, because lastValue starts null and a provider value is never
   * equal to null.
   */
  @Override
  protected final boolean evaluate() {
    assert criterionProvider != null
        : "There was no criterion criterionProvider to assess this rule by";
    // The provider must not return null, or the equals call below throws.
    Object data = criterionProvider.get();

    // An unchanged value keeps the previous result
    boolean match;
    // A repeated value skips assess and reuses the stored result, so assess must depend only on
    // the value, not on other state that can change between calls.
    if (data.equals(this.lastValue)) {
      match = this.isSatisfied();
    } else {
      this.lastValue = data;
      // Unchecked cast; a provider returning the wrong type fails inside assess with
      // ClassCastException.
      match = this.assess((T) data);
    }
    return match;

  }
}
