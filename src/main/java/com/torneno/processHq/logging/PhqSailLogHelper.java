/*
 * Final class with a private constructor, so it cannot be instantiated.
 */
package com.torneno.processHq.logging;

public final class PhqSailLogHelper {

  private PhqSailLogHelper() {
  }

}
