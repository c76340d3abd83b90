// Stand-in for the platform's data fabric visibility override of a record type, stored as a byte.
package com.torneno.processhqrecord.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Arrays;

@Getter
@AllArgsConstructor
public enum ShowInDataFabricOverride {
  NO_OVERRIDE((byte) 0, "NO_OVERRIDE"),
  SHOW_IN_DATA_FABRIC((byte) 1, "SHOW_IN_DATA_FABRIC"),
  HIDE_IN_DATA_FABRIC((byte) 2, "HIDE_IN_DATA_FABRIC");

  private final Byte overrideByte;
  private final String overrideName;

  public static ShowInDataFabricOverride fromByte(Byte b) {
    return Arrays.stream(values()).filter(v -> v.overrideByte.equals(b)).findFirst().orElse(NO_OVERRIDE);
  }
}
