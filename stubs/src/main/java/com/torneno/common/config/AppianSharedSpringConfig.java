// Stand-in for the platform's shared configuration: service context provider (user from the security context) and JSON reader.
package com.torneno.common.config;

import com.torneno.common.crypto.KeyStoreConfig;
import com.torneno.fromjson.json.FromJson19r3Function;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.spring.ServiceContextProvider;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(KeyStoreConfig.class)
public class AppianSharedSpringConfig {
  @Bean
  public ServiceContextProvider serviceContextProvider(ObjectProvider<SecurityContextProvider> securityContexts) {
    ServiceContextProvider provider = new ServiceContextProvider();
    provider.setCurrentUsername(() -> {
      SecurityContextProvider securityContext = securityContexts.getIfAvailable();
      return securityContext == null ? null : securityContext.get().getName();
    });
    return provider;
  }

  @Bean
  public FromJson19r3Function fromJson19r3Function() {
    return new FromJson19r3Function();
  }
}
