// Stand-in for the platform's error raised when a mining data provider cannot read its record data.
package com.torneno.miningdatasync.error;

public class MiningDataProviderException extends Exception {
  public MiningDataProviderException(String message) {
    super(message);
  }
}
