// Stand-in for the platform's key store configuration: one Cryptographer per key alias, its keys made at start.
package com.torneno.common.crypto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import com.google.common.base.Supplier;
import com.torneno.core.crypto.Cryptographer;
import com.torneno.core.crypto.KeyAlias;

@Configuration
public class KeyStoreConfig {
  private final Map<KeyAlias, Cryptographer> cryptographers = new ConcurrentHashMap<>();

  public Cryptographer getCryptographer(KeyAlias alias) {
    return cryptographers.computeIfAbsent(alias, a -> new Cryptographer());
  }

  @Bean
  public Supplier<KeyStoreConfig> keyStoreConfigSupplier() {
    return () -> this;
  }
}
