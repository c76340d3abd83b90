// Stand-in for the platform's rounding function.
package com.torneno.core.expr.fn.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Round {
  private Round() {
  }

  /** Rounds half up to the given number of decimal places. */
  public static double round(double value, int places) {
    if (Double.isNaN(value) || Double.isInfinite(value)) {
      return value;
    }
    return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
  }
}
