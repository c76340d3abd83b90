// Stand-in for the platform's criteria helpers: escaping of a search term for a LIKE pattern.
package com.torneno.rdbms.hb;

public final class CriteriaBuilderUtils {
  private CriteriaBuilderUtils() {
  }

  /** Puts the escape character before itself and before the LIKE wildcards % and _. */
  public static String escapeWildcardForSqlLike(String term, char escapeChar) {
    StringBuilder escaped = new StringBuilder(term.length());
    for (char c : term.toCharArray()) {
      if (c == '%' || c == '_' || c == escapeChar) {
        escaped.append(escapeChar);
      }
      escaped.append(c);
    }
    return escaped.toString();
  }
}
