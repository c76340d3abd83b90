// Stand-in for the platform's constants of expression values.
package com.torneno.core;

public final class Constants {
  /** Booleans as numbers (1 and 0). */
  public static final int BOOLEAN_TRUE = 1;
  public static final int BOOLEAN_FALSE = 0;
  /** The number that stands for a null integer. */
  public static final Integer INTEGER_NULL_OBJECT = Integer.MIN_VALUE;

  private Constants() {
  }
}
