// Stand-in for the platform's people beans: user profiles, groups and user lookups by uuid.
package com.torneno.ag;

import com.torneno.security.user.SecurityPersonalizationServiceSpringConfig;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.UserService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(SecurityPersonalizationServiceSpringConfig.class)
public class AgSpringConfig {
  @Bean
  public UserService personalizationUserService() {
    return new UserService();
  }

  @Bean
  public GroupService groupService() {
    return new GroupService();
  }

  @Bean
  public ExtendedUserService extendedUserService() {
    return new ExtendedUserService();
  }
}
