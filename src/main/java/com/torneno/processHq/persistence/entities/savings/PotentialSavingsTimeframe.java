/*
 * Maps a potential-savings timeframe to a fixed one-byte code, from 1 for WEEK up to 5 for
 * PROCESS_LIFETIME, and back again.
 */
package com.torneno.processHq.persistence.entities.savings;

public enum PotentialSavingsTimeframe {
  WEEK((byte) 1)
  , MONTH((byte) 2)
  , QUARTER((byte) 3)
  , YEAR((byte) 4)
  , PROCESS_LIFETIME((byte) 5);

  private final byte code;

  PotentialSavingsTimeframe(byte code) {
    this.code = code;
  }

  public byte getCode() {
    return code;
  }

  /**
   * Scans values() in declaration order and returns the constant whose code matches; for example,
   * (byte) 3 gives QUARTER. Any code outside 1 to 5, such as 0, throws IllegalArgumentException.
   */
  public static PotentialSavingsTimeframe valueOf(byte code) {
    PotentialSavingsTimeframe[] timeframes = values();
    for (PotentialSavingsTimeframe timeframe : timeframes) {
      if (timeframe.getCode() == code) {
        return timeframe;
      }
    }
    throw new IllegalArgumentException("unknown PotentialSavingsTimeframe code [" + code + "]");
  }
}
