package com.torneno.processHq.utils.text;

import com.torneno.core.expr.fn.text.ResourceFromBundleAppianInternal;
import com.torneno.services.spring.ServiceContextProvider;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Base class for accessors that read the PHQ bundle. It holds no locale of its own; the locale is
 * looked up from the service context on every call.
 */
public abstract class MiningResourceStringAccessor {
  public static final String PHQ_BUNDLE_NAME = "text.java.com.torneno.core.process-hq.resources";
  private final ServiceContextProvider serviceContextProvider;

  public MiningResourceStringAccessor(final ServiceContextProvider serviceContextProvider) {
    this.serviceContextProvider = serviceContextProvider;
  }

  /**
   *
   * @param resourceKey the key to find within the process HQ bundle, using the service locale
   * @return a string representation of the resource located by the key
   */
  public String getPhqResource(final String resourceKey) {
    // Passes a one-element array holding null rather than an empty array, so the bundle lookup
    // always receives exactly one argument.
    return getPhqResource(resourceKey, new Object[] {null});
  }

  /**
   *
   * @param locale the locale to use
   * @param resourceKey the key to find within the process HQ bundle
   * @param params optional parameters to pass into the formatted response
   * @return a formatted string translation located by the supplied resourceKey
   */
  public static String getPhqResource(final Locale locale, final String resourceKey, final Object... params) {
    // Static form for callers that already have a locale and no service context.
    return ResourceFromBundleAppianInternal.getInternationalizedValue(PHQ_BUNDLE_NAME, resourceKey, locale, params);
  }

  /**
   *
   * @param resourceKey the key to find within the process HQ bundle, using the service locale
   * @param params optional parameters to pass into the formatted response
   * @return a formatted string translation located by the supplied resourceKey, using the locale extracted from the
   * service context
   */
  public String getPhqResource(final String resourceKey, final Object... params) {
    final Locale locale = getLocale();
    return getPhqResource(locale, resourceKey, params);
  }

  /**
   * Resolved on each call, so the same accessor follows whichever context serviceContextProvider
   * currently returns.
   */
  private Locale getLocale() { return serviceContextProvider.get().getLocale(); }

  /**
   * Creates a DecimalFormat with a pattern and locale-appropriate symbols.
   * @param pattern pattern used to format number, for example: "#,##0.00" for 2 decimal points.
   * @return DecimalFormat with the appropriate symbols for the given locale.
   */
  public DecimalFormat getDecimalFormat(final String pattern) {
    // Builds a new instance on each call, so no DecimalFormat is shared between callers;
    // DecimalFormat is not thread-safe.
    return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(getLocale()));
  }
}
