package com.torneno.processHq;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.torneno.host.ProcessHqHost;

/**
 * One host (the Spring context of ProcessHqSpringConfig, as the host example starts it) shared by the tests of a run.
 */
public final class HostSupport {
  private static ProcessHqHost host;

  private HostSupport() {
  }

  public static synchronized ProcessHqHost host() {
    if (host == null) {
      host = new ProcessHqHost();
    }
    return host;
  }

  /** Runs one line as the host example does ({@code name [json args]}, {@code as NAME}) and returns what it prints. */
  public static String run(String line) {
    return host().run(line);
  }

  /** Runs one line that must not fail and returns its result as JSON. */
  public static JsonElement json(String line) {
    String out = run(line);
    assertTrue(out != null && !out.startsWith("ERROR"), line + " -> " + out);
    return JsonParser.parseString(out);
  }
}
