// Stand-in for the platform's kinds of record type source, stored as a byte code.
package com.torneno.record.sources;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Arrays;

@Getter
@AllArgsConstructor
public enum RecordSourceType {
  DATABASE((byte) 0, "Database"),
  SALESFORCE((byte) 1, "Salesforce"),
  WEB_SERVICE((byte) 2, "Web Service"),
  PROCESS_MODEL((byte) 3, "Process Model"),
  EXPRESSION((byte) 4, "Expression");

  private final Byte code;
  private final String text;

  public static RecordSourceType getByCode(Byte code) {
    return Arrays.stream(values()).filter(t -> t.code.equals(code)).findFirst().orElse(null);
  }
}
