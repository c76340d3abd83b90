// Stand-in for the platform's numeric ids of its basic data types, as carried by a TypedValue.
package com.torneno.type;

public final class AppianTypeLong {
  public static final Long STRING = 3L;
  public static final Long MAP = 2L;

  private AppianTypeLong() {
  }
}
