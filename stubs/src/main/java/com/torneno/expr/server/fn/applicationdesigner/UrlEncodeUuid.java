// Stand-in for the platform's short URL form of a UUID: its 16 bytes as URL-safe base64.
package com.torneno.expr.server.fn.applicationdesigner;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;

public class UrlEncodeUuid {
  /** The short form of a UUID; text that is not a UUID gives null. */
  public String urlEncodeUuid(String uuid) {
    try {
      UUID u = UUID.fromString(uuid);
      byte[] bytes = ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
      return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    } catch (IllegalArgumentException | NullPointerException e) {
      return null;
    }
  }
}
