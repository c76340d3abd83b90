// Stand-in for the platform's calendar helpers: the short date format of a locale in a given calendar.
package com.torneno.globalization;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.ULocale;
import java.util.Locale;

public final class CalendarUtils {
  private CalendarUtils() {}

  /** calendarId is an ICU calendar name such as "gregorian" or "buddhist"; null keeps the locale's calendar. */
  public static DateFormat getDatePickerFormatter(Locale locale, String calendarId) {
    ULocale uLocale = ULocale.forLocale(locale);
    if (calendarId != null) {
      uLocale = uLocale.setKeywordValue("calendar", calendarId);
    }
    return DateFormat.getDateInstance(DateFormat.SHORT, uLocale);
  }
}
