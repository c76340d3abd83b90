// Stand-in for the platform's evaluation session: the locale and time zone conversions use.
package com.torneno.core.expr.portable.common;

import java.util.Locale;
import java.util.TimeZone;

@lombok.Value
public class Session {
  Locale locale;
  TimeZone timeZone;
}
