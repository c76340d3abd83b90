// Stand-in for the platform's security context holder.
package com.torneno.security.auth;

import com.torneno.security.user.StandInDirectory;

import lombok.SneakyThrows;

/**
 * The logged-in user (set by the host with setCurrentUser), and runAs/runAsAdmin that switch the user of the current
 * thread for the length of a call.
 */
public class SpringSecurityContext implements SecurityContextProvider {
  private static volatile SecurityContext loggedIn;
  private static final ThreadLocal<SecurityContext> RUN_AS = new ThreadLocal<>();

  /** Makes the later calls run as this user (the host's "as NAME" line). */
  public static void setCurrentUser(String username) {
    loggedIn = new SecurityContext(StandInDirectory.user(username));
  }

  public static SecurityContext current() {
    SecurityContext ctx = RUN_AS.get();
    if (ctx != null) {
      return ctx;
    }
    if (loggedIn == null) {
      loggedIn = new SecurityContext(StandInDirectory.administrator());
    }
    return loggedIn;
  }

  @Override
  public SecurityContext get() {
    return current();
  }

  /** Runs the action as this user; an exception of the action reaches the caller unchanged. */
  @SneakyThrows
  public <T> T runAs(String username, ThrowingSupplier<T, ?> action) {
    return run(new SecurityContext(StandInDirectory.user(username)), action);
  }

  /** Runs the action as the system administrator; an exception of the action reaches the caller unchanged. */
  @SneakyThrows
  public <T> T runAsAdmin(ThrowingSupplier<T, ?> action) {
    return run(new SecurityContext(StandInDirectory.administrator()), action);
  }

  static <T, E extends Exception> T run(SecurityContext ctx, ThrowingSupplier<T, E> action) throws E {
    SecurityContext previous = RUN_AS.get();
    RUN_AS.set(ctx);
    try {
      return action.get();
    } finally {
      if (previous == null) {
        RUN_AS.remove();
      } else {
        RUN_AS.set(previous);
      }
    }
  }
}
