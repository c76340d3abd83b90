// Stand-in for the platform's exception for text that is not valid JSON.
package com.torneno.streamingjson;

public class JsonParseException extends RuntimeException {
  public JsonParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
