// Stand-in for the platform's user reference beans.
package com.torneno.security.user;

import com.torneno.security.auth.SecurityContextHelperSpringConfig;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.security.user.service.UserService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(SecurityContextHelperSpringConfig.class)
public class SecurityPersonalizationServiceSpringConfig {
  @Bean
  public UserService securityUserService() {
    return new UserService();
  }

  @Bean
  public KdbRdbmsIdBinder kdbRdbmsIdBinder() {
    return new KdbRdbmsIdBinder();
  }
}
