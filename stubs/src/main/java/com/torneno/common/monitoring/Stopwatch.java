// Stand-in for the platform's stopwatch: measures the time since it was made.
package com.torneno.common.monitoring;

public class Stopwatch {
  private final long startNanos = System.nanoTime();

  public long measureMillis() {
    return (System.nanoTime() - startNanos) / 1_000_000;
  }
}
