/*
 * Maps a potential-savings duration unit, from MINUTES to WEEKS, to a one-byte code from 1 to 4
 * and back again.
 */
package com.torneno.processHq.persistence.entities.savings;

public enum PotentialSavingsUnit {
  MINUTES((byte) 1)
  , HOURS((byte) 2)
  , DAYS((byte) 3)
  , WEEKS((byte) 4);

  private final byte code;

  PotentialSavingsUnit(byte code) {
    this.code = code;
  }

  public byte getCode() {
    return code;
  }

  /**
   * Linear lookup by code: (byte) 2 yields HOURS, while 0 or 5 throws IllegalArgumentException
   * naming the code. A byte argument selects this overload rather than the implicit String
   * valueOf.
   */
  public static PotentialSavingsUnit valueOf(byte code) {
    PotentialSavingsUnit[] units = values();
    for (PotentialSavingsUnit unit : units) {
      if (unit.getCode() == code) {
        return unit;
      }
    }
    throw new IllegalArgumentException("unknown PotentialSavingsUnit code [" + code + "]");
  }
}
