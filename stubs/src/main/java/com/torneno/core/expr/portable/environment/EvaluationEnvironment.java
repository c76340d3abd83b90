// Stand-in for the platform's evaluation environment: site settings and tracing.
package com.torneno.core.expr.portable.environment;

import com.torneno.tracing.CloseableSpan;

public class EvaluationEnvironment {
  /** The site's base URL, from the system property suite.baseUri (default: a local address). */
  public static SettingsProvider getSettingsProvider() {
    return () -> System.getProperty("suite.baseUri", "http://localhost:8080/suite");
  }

  public Tracer getTracer() {
    return CloseableSpan::new;
  }

  public interface SettingsProvider {
    String getSuiteBaseUri();
  }

  public interface Tracer {
    CloseableSpan createCloseableSpan(String name);
  }
}
