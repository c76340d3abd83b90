/*
 * Turns millisecond quantities from expression values, numbers or numeric strings into days,
 * dividing by the fixed day length with half-up rounding at a caller-chosen scale.
 */
package com.torneno.processHq.utils;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.string.Strings;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MillisecondToDaysConverterUtils {
  public static final double MILLISECONDS_PER_DAY = 86_400_000.0;

  private MillisecondToDaysConverterUtils() {}

  /**
   * A string must hold a whole number for Long.parseLong to accept it; a double is cast, which
   * drops any fraction toward zero.
   */
  public static Long parseMillisFromValue(Value<?> value) {
    if (Type.STRING.equals(value.getType())) {
      return Long.parseLong(value.getValue().toString());
    } else if (Type.DOUBLE.equals(value.getType())) {
      return (long) value.getRuntimeValue().doubleValue();
    } else {
      return value.getRuntimeValue().longValue();
    }
  }

  public static Number getMetricInDays(Number metric, int scale) {
    return getMetricInDays(BigDecimal.valueOf(metric.longValue()), scale);
  }

  /**
   * Null or empty input counts as zero; trailing zeros are stripped, so 129600000 at scale 2 gives
   * 1.50, printed as 1.5.
   */
  public static String getMetricInDays(String metric, int scale) {
    return getMetricInDays(Strings.isNullOrEmpty(metric) ? BigDecimal.ZERO : new BigDecimal(metric), scale)
        .stripTrailingZeros().toPlainString();
  }

  private static BigDecimal getMetricInDays(BigDecimal metric, int scale) {
    return metric.divide(BigDecimal.valueOf(MILLISECONDS_PER_DAY), scale, RoundingMode.HALF_UP);
  }
}
