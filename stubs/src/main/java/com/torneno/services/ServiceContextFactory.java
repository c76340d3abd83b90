// Stand-in for the platform's service context factory: gives the system administrator.
package com.torneno.services;

import com.torneno.security.user.StandInDirectory;
import com.torneno.suiteapi.personalization.User;

public final class ServiceContextFactory {
  private ServiceContextFactory() {}

  public static User getAdministratorUser() {
    return StandInDirectory.profile(StandInDirectory.administrator());
  }
}
