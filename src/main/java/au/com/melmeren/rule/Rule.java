package au.com.melmeren.rule;

import au.com.melmeren.util.id.IdGenerator;
import au.com.melmeren.util.id.UuidGenerator;

/**
 * A condition that must be satisfied in order for a Trigger to be fired.
 */
public abstract class Rule {
  /**
   * Shared by every rule; used only to create a cache key on first request.
   */
  private static IdGenerator idGenerator = UuidGenerator.getInstance();

  private boolean satisfied;
  private String cacheKey;
  private String name;
  private String description;

  public Rule() {

  }

  public void setName(String name) {
    this.name = name;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setCacheKey(String key) {
    this.cacheKey = key;
  }

  /**
   * Evaluates the rule.
   *
   * @return Whether the rule's criteria is satisfied.
   */
  protected abstract boolean evaluate();

  /**
   * Compares satisfied, description and name but not cacheKey.
   */
  @Override public boolean equals(Object o) {
    boolean equals = true;
    if (this == o) {

    } else if (!(o instanceof Rule)) {
      equals = false;
    } else {
      Rule rule = (Rule) o;

      if (satisfied != rule.satisfied) {
        equals = false;
      } else if (description != null ? !description.equals(rule.description) : rule.description != null) {
        equals = false;
      } else if (name != null ? !name.equals(rule.name) : rule.name != null) {
        equals = false;
      }
    }
    return equals;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  /**
   * @return whether the rule had been satisfied the last time evaluation was performed
   */
  public final boolean isSatisfied() {
    return satisfied;
  }

  /**
   * Built from name and description only, which do not change as the rule is updated, so a rule
   * keeps its place in a hash set or map.
   */
  @Override public int hashCode() {
    int hashCode = name != null ? name.hashCode() : 0;
    hashCode = 31 * hashCode + (description != null ? description.hashCode() : 0);
    return hashCode;
  }

  /**
   * Perform the rule evaluation and store the result as its satisfied status.
   *
   * @return whether the rule is now satisfied.
   */
  public final boolean update() {
    satisfied = this.evaluate();
    return satisfied;
  }

  /**
   * Lazily assigns a generated key on first call; afterwards the key stays fixed unless
   * setCacheKey replaces it.
   */
  public String getCacheKey() {
    if (cacheKey == null) {
      this.cacheKey = idGenerator.generate();
    }
    return this.cacheKey;
  }
}
