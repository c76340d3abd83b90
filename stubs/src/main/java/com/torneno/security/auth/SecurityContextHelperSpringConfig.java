// Stand-in for the platform's security context beans.
package com.torneno.security.auth;

import com.torneno.security.authz.RequiresRoleAdvisor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * The current-user holder, privilege escalation and the role check of DAO methods. It also turns on @AspectJ proxies,
 * which these and the project's security check aspect need.
 */
@Configuration
@EnableAspectJAutoProxy(proxyTargetClass = true)
public class SecurityContextHelperSpringConfig {
  @Bean
  public SpringSecurityContext springSecurityContext() {
    return new SpringSecurityContext();
  }

  @Bean
  public SecurityEscalator securityEscalator(SpringSecurityContext springSecurityContext) {
    return new SecurityEscalator(springSecurityContext);
  }

  @Bean
  public RequiresRoleAdvisor requiresRoleAdvisor() {
    return new RequiresRoleAdvisor();
  }
}
