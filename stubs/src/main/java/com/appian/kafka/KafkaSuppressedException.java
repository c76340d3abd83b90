// Stand-in for the platform's unchecked wrapper of a consumer failure.
package com.appian.kafka;

public class KafkaSuppressedException extends RuntimeException {
  public KafkaSuppressedException(Exception cause) {
    super(cause);
  }
}
