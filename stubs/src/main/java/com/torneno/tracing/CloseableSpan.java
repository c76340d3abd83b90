// Stand-in for the platform's tracing span: times the work between its creation and close.
package com.torneno.tracing;

import org.slf4j.LoggerFactory;

public class CloseableSpan implements AutoCloseable {
  private final String name;
  private final long startNanos = System.nanoTime();

  public CloseableSpan(String name) {
    this.name = name;
  }

  @Override
  public void close() {
    LoggerFactory.getLogger(CloseableSpan.class).debug("span {} took {} ms", name, (System.nanoTime() - startNanos) / 1_000_000);
  }
}
