// Stand-in for the platform's security configuration: brings in the security and people beans, and the front-end registration.
package com.torneno.security;

import com.torneno.ag.AgSpringConfig;
import com.torneno.oauth.inbound.authserver.clients.pm.ProcessMiningFrontEndClientConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(AgSpringConfig.class)
public class SecuritySpringConfig {
  @Bean
  public ProcessMiningFrontEndClientConfig processMiningFrontEndClientConfig() {
    return new ProcessMiningFrontEndClientConfig();
  }
}
