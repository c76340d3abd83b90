// Stand-in for the platform's argument checks.
package com.torneno.core.util;

import java.util.Objects;

public final class PortablePreconditions {
  private PortablePreconditions() {
  }

  public static <T> T checkNotNull(T reference) {
    return Objects.requireNonNull(reference);
  }
}
