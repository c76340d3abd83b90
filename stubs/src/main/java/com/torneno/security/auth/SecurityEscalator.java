// Stand-in for the platform's privilege escalation: runs an action as the system administrator.
package com.torneno.security.auth;

import lombok.SneakyThrows;

import java.util.concurrent.Callable;

public class SecurityEscalator {
  private final SpringSecurityContext securityContext;

  public SecurityEscalator(SpringSecurityContext securityContext) {
    this.securityContext = securityContext;
  }

  /** Runs the action as administrator; an exception of the action reaches the caller unchanged. */
  @SneakyThrows
  public <T> T runAsAdmin(ThrowingSupplier<T, ?> action) {
    return securityContext.runAsAdmin(action);
  }

  public <T> T runAsAdminWithException(Callable<T> action) throws Exception {
    return securityContext.runAsAdmin(action::call);
  }
}
