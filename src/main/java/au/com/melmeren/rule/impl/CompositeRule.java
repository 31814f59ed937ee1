/*
 * Groups rules into one rule whose result combines theirs through an Operator, with AND as the
 * default. It also acts as a Collection of those rules, each collection method forwarding straight
 * to the backing set. Evaluating updates each child in the set's iteration order and can stop
 * early, so skipped children keep their previous satisfied state.
 */
package au.com.melmeren.rule.impl;

import au.com.melmeren.beans.Equalities;
import au.com.melmeren.rule.Rule;
import au.com.melmeren.util.HashCodes;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class can be used to group other Rules and establish a mutual operator between them when
 * assessing them.
 */
public class CompositeRule extends Rule implements Collection<Rule> {

  /**
   * Backing set for every Collection method, replaced as a whole by setRules without copying.
   */
  private java.util.Set<Rule> rules;
  private Operator operator;

  public CompositeRule() {
    this(Operator.AND);
  }

  public CompositeRule(Operator operator) {
    this.rules = new HashSet<>();

    this.operator = operator;
  }

  /**
   * Returns the live set, so edits made through it change what this rule evaluates.
   */
  public Set<Rule> getRules() {
    return rules;
  }

  public final void setOperator(Operator operator) {
    this.operator = operator;
  }

  public void setRules(Set<Rule> rules) {
    this.rules = rules;
  }

  public boolean addRule(Rule rule) {
    return this.rules.add(rule);
  }

  @Override public boolean add(Rule o) {
    return this.addRule(o);
  }

  @Override public boolean addAll(Collection<? extends Rule> c) {
    return this.rules.addAll(c);
  }

  @Override public void clear() {
    this.rules.clear();
  }

  @Override public boolean contains(Object o) {
    return this.rules.contains(o);
  }

  @Override public boolean containsAll(Collection<?> c) {
    return this.rules.containsAll(c);
  }

  /**
   * Updates each of the group of rules and combines their results according to the set
   * {@link Operator}.
   */
  @Override protected boolean evaluate() {

    boolean result = true;
    boolean satisfiedSeen = false;
    boolean notSatisfiedSeen = false;

    // For OR with children giving false, true, false in iteration order, the second sets
    // satisfiedSeen and returns true, and the third is never updated.
    for (Rule rule : this.rules) {
      if (rule.update()) {
        satisfiedSeen = true;
      } else {
        notSatisfiedSeen = true;
      }

      // A null operator makes this switch throw a NullPointerException.
      switch (operator) {
        case AND:
          if (notSatisfiedSeen) {
            return false;
          }
          break;
        case OR:
          if (satisfiedSeen) {
            return true;
          }
          break;
        case XOR:
          // XOR here means the children disagree: it returns true once both a satisfied and an
          // unsatisfied child are seen, so false, true gives true while true, true gives false.
          if (notSatisfiedSeen && satisfiedSeen) {
            return true;
          }
          break;
        case NAND:
          if (notSatisfiedSeen) {
            return true;
          }
          break;
        case NOR:
          if (satisfiedSeen) {
            return false;
          }
          break;
      }
    }

    // Reached only when no early return fired, including for an empty set: AND and NOR hold
    // vacuously and give true, while OR, XOR and NAND found no deciding child and give false.
    switch (operator) {

      case AND:
      case NOR:
        return true;
      case OR:
      case XOR:
      case NAND:
        return false;
      default:
        throw new RuntimeException("Unrecognised operator");
    }
  }

  /**
   * Unlike Rule.equals, compares only the child set and the operator, not name, description or
   * satisfied state.
   */
  @Override public boolean equals(Object o) {
    boolean equals = true;
    if (this == o) {

    } else if (!(o instanceof CompositeRule)) {
      equals = false;
    } else {
      CompositeRule compositeRule = (CompositeRule) o;

      if (rules != null ? !Equalities.setsEqual(rules, compositeRule.rules)
          : compositeRule.rules != null) {
        equals = false;
      } else if (operator != compositeRule.operator) {
        equals = false;
      }
    }
    return equals;
  }

  @Override public int hashCode() {
    int result = HashCodes.hash(rules);
    result = 31 * result + (operator != null ? operator.hashCode() : 0);
    return result;
  }

  @Override public boolean isEmpty() {
    return this.rules.isEmpty();
  }

  @Override public Iterator<Rule> iterator() {
    return this.rules.iterator();
  }

  @Override public boolean remove(Object o) {
    return this.rules.remove(o);
  }

  @Override public boolean removeAll(Collection<?> c) {
    return this.rules.removeAll(c);
  }

  @Override public boolean retainAll(Collection<?> c) {
    return this.rules.retainAll(c);
  }

  @Override public int size() {
    return this.rules.size();
  }

  @Override public Object[] toArray() {
    return this.rules.toArray();
  }

  @Override public <T> T[] toArray(T[] a) {
    return this.rules.toArray(a);
  }
}
