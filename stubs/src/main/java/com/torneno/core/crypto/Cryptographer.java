// Stand-in for the platform's text encryption: AES-GCM with in-memory keys, synthetic IV (HMAC of the text), URL-safe base64.
package com.torneno.core.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class Cryptographer {
  private static final int IV_BYTES = 12;
  private final SecretKey key;
  private final SecretKey ivKey;

  /** Makes fresh random keys; they live only in this object. */
  public Cryptographer() {
    try {
      KeyGenerator aes = KeyGenerator.getInstance("AES");
      aes.init(256);
      key = aes.generateKey();
      ivKey = KeyGenerator.getInstance("HmacSHA256").generateKey();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  public String encrypt(String text) {
    try {
      byte[] plain = text.getBytes(StandardCharsets.UTF_8);
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(ivKey);
      byte[] iv = Arrays.copyOf(mac.doFinal(plain), IV_BYTES);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
      byte[] sealed = cipher.doFinal(plain);
      byte[] out = Arrays.copyOf(iv, IV_BYTES + sealed.length);
      System.arraycopy(sealed, 0, out, IV_BYTES, sealed.length);
      return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Encryption failed", e);
    }
  }

  public String decrypt(String encrypted) {
    try {
      byte[] in = Base64.getUrlDecoder().decode(encrypted);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_BYTES));
      return new String(cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES), StandardCharsets.UTF_8);
    } catch (GeneralSecurityException | IllegalArgumentException e) {
      throw new IllegalArgumentException("Not a valid encrypted text", e);
    }
  }
}
