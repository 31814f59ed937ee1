/*
 * Ways to combine rule results; getValues hands out a copy.
 */
package au.com.melmeren.rule.impl;

public enum Operator {

  AND, OR, XOR, NAND, NOR;

  public static Operator[] getValues() {
    return values().clone();
  }
}
