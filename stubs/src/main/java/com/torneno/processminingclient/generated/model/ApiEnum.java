// Stand-in for the generated client's enum conventions: JSON value and lookup by value.
package com.torneno.processminingclient.generated.model;

import com.google.common.base.CaseFormat;
import java.util.Locale;

public interface ApiEnum {
  /** The JSON value: the constant's name in lower camel case (ATTRIBUTE_FILTER is "attributeFilter"). */
  default String getValue() {
    return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL, ((Enum<?>) this).name());
  }

  /** Matches a constant by name or value, ignoring case and underscores ("byMonth" finds BY_MONTH). */
  static <E extends Enum<E> & ApiEnum> E from(Class<E> type, String value) {
    for (E e : type.getEnumConstants()) {
      if (norm(e.getValue()).equals(norm(value)) || norm(e.name()).equals(norm(value))) {
        return e;
      }
    }
    throw new IllegalArgumentException("Unexpected value '" + value + "'");
  }

  private static String norm(String s) {
    return String.valueOf(s).replace("_", "").toLowerCase(Locale.ROOT);
  }
}
