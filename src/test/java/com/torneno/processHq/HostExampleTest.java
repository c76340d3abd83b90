package com.torneno.processHq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The host example starts ProcessHqSpringConfig and evaluates functions and reactions by name. */
class HostExampleTest {

  @Test
  void evaluatesAFunctionAndAReactionByName() {
    assertEquals("2.0", HostSupport.run("phq_util_convertMillisToDays [172800000, 1]"));
    assertEquals("{\"success\":false,\"error\":\"No mining process 987654\"}",
        HostSupport.run("phq_businessProcess_refreshMiningProcess [{\"miningProcessId\": 987654}]"));
    assertTrue(HostSupport.run("phq_no_such_function []").startsWith("ERROR"));
  }
}
