package au.com.melmeren.rule;

/**
 * Supplies the value a CriterionRule is checked against on each update.
 */
public interface CriterionProvider<T> {

  /**
   * @return the current criterion value
   */
  T get();
}
