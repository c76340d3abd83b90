// Stand-in for the platform's kinds of automation that can perform a record event.
package com.torneno.recordevents.utils;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Arrays;

@Getter
@AllArgsConstructor
public enum AutomationIdentifierType {
  NONE(0, "NONE", false),
  RPA(1, "RPA", true),
  INTEGRATION(2, "INTEGRATION", true),
  AI(3, "AI", true),
  OTHER(4, "OTHER", true);

  private final Integer id;
  private final String name;
  private final boolean automated;

  public static AutomationIdentifierType getAutomationIdentifierTypeById(Integer id) {
    return Arrays.stream(values()).filter(t -> t.id.equals(id)).findFirst().orElse(null);
  }

  public static AutomationIdentifierType getAutomationIdentifierTypeByName(String name) {
    return Arrays.stream(values()).filter(t -> t.name.equals(name)).findFirst().orElse(null);
  }
}
