// Stand-in for the platform's record source sub-kinds (the database product and the like), stored as a byte code.
package com.torneno.record.sources;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Arrays;

@Getter
@AllArgsConstructor
public enum RecordSourceSubType {
  NONE((byte) 0, ""),
  MYSQL((byte) 1, "MySQL"),
  ORACLE((byte) 2, "Oracle"),
  POSTGRESQL((byte) 3, "PostgreSQL"),
  SQL_SERVER((byte) 4, "SQL Server");

  private final Byte code;
  private final String text;

  public static RecordSourceSubType getByCode(Byte code) {
    return Arrays.stream(values()).filter(t -> t.code.equals(code)).findFirst().orElse(null);
  }
}
