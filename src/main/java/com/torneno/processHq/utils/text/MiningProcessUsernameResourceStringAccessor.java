/*
 * Supplies the localized display names used for the system user and for an unknown user. Lookup
 * goes through the inherited getPhqResource, so the text follows the locale of the current service
 * context.
 */
package com.torneno.processHq.utils.text;

import com.torneno.services.spring.ServiceContextProvider;

public class MiningProcessUsernameResourceStringAccessor extends MiningResourceStringAccessor {

  private static final String SYSTEM_USER_KEY = "phq.function.businessProcess.miningProcessConverter.systemUser";
  private static final String UNKNOWN_USER_KEY = "phq.function.businessProcess.miningProcessConverter.unknownUser";

  public MiningProcessUsernameResourceStringAccessor(
      final ServiceContextProvider serviceContextProvider) {
    super(serviceContextProvider);
  }

  public String getSystemUser() {
    return getPhqResource(SYSTEM_USER_KEY);
  }

  public String getUnknownUser() {
    return getPhqResource(UNKNOWN_USER_KEY);
  }
}
