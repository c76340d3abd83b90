// Stand-in for the platform's message formatter: fills MessageFormat patterns for one locale.
package com.torneno.suiteapi.common.exceptions;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;

public class LocaleFormatter {
  private final Locale locale;

  public LocaleFormatter(Locale locale) {
    this.locale = locale == null ? Locale.getDefault() : locale;
  }

  /** Placeholders without an argument become empty, e.g. "Type {0} missing" with no argument gives "Type missing". */
  public String format(String pattern, Object... args) {
    MessageFormat format = new MessageFormat(pattern, locale);
    Object[] padded = Arrays.copyOf(args, Math.max(args.length, format.getFormatsByArgumentIndex().length));
    Arrays.setAll(padded, i -> padded[i] == null ? "" : padded[i]);
    return format.format(padded).replaceAll(" {2,}", " ");
  }
}
