// Stand-in for the platform's timestamp conversions (a numeric timestamp is milliseconds since the epoch).
package com.torneno.core.type;

import java.sql.Timestamp;
import java.util.Date;

public final class Cast {
  private Cast() {
  }

  /** The timestamp value for epoch milliseconds. */
  public static Timestamp toKTimestamp(Long millis) {
    return millis == null ? null : new Timestamp(millis);
  }

  public static Timestamp toTimestamp(double millis) {
    return new Timestamp(Math.round(millis));
  }

  /** A Java timestamp from a timestamp value (Timestamp or Date) or from epoch milliseconds. */
  public static Timestamp toJavaTimestamp(Object value) {
    if (value == null) {
      return null;
    }
    return value instanceof Date ? new Timestamp(((Date) value).getTime()) : toTimestamp(((Number) value).doubleValue());
  }
}
