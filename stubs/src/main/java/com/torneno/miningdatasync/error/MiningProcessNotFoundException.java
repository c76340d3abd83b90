// Stand-in for the platform's error raised when no mining process matches a lookup.
package com.torneno.miningdatasync.error;

public class MiningProcessNotFoundException extends Exception {
  public MiningProcessNotFoundException(String message) {
    super(message);
  }
}
