// Stand-in for the platform's reader of localized texts: looks a key up in a properties bundle and formats it.
package com.torneno.core.expr.fn.text;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public final class ResourceFromBundleAppianInternal {
  private ResourceFromBundleAppianInternal() {
  }

  /** The bundle's text for the key in the locale, with {n} replaced by the n-th parameter. */
  public static String getInternationalizedValue(String bundleName, String key, Locale locale, Object... params) {
    Locale l = locale == null ? Locale.getDefault() : locale;
    String pattern = ResourceBundle.getBundle(bundleName, l).getString(key);
    return new MessageFormat(pattern, l).format(params == null ? new Object[0] : params);
  }
}
