/*
 * Resolves the localized default scope name from the process HQ bundle, in the locale of the
 * current service context.
 */
package com.torneno.processHq.utils.text;

import com.torneno.services.spring.ServiceContextProvider;

public class ScopeResourceStringAccessor extends MiningResourceStringAccessor {

  private final static String DEFAULT_SCOPE_NAME_KEY = "phq.scope.defaultScopeName";

  public ScopeResourceStringAccessor(
      final ServiceContextProvider serviceContextProvider) {
    super(serviceContextProvider);
  }

  public String getDefaultScopeName() {
    return getPhqResource(DEFAULT_SCOPE_NAME_KEY);
  }
}
