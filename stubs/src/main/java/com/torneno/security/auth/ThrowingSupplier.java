// Stand-in for the platform's privileged-action callback: returns a value and may throw the checked exception E.
package com.torneno.security.auth;

@FunctionalInterface
public interface ThrowingSupplier<T, E extends Exception> {
  T get() throws E;
}
