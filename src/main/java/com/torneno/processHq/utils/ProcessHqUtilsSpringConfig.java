/*
 * Spring configuration that exposes the user-name helper and the time-unit converter as beans.
 */
package com.torneno.processHq.utils;

import com.torneno.ag.ExtendedUserService;
import com.torneno.processHq.utils.text.MiningProcessUsernameResourceStringAccessor;
import com.torneno.processHq.utils.text.ProcessHqTextUtilsSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Imports the text utilities configuration alongside this one; the user-name bean needs a username
 * resource string accessor from the context.
 */
@Import(ProcessHqTextUtilsSpringConfig.class)
@Configuration
public class ProcessHqUtilsSpringConfig {

  /**
   * Both collaborators are injected by Spring and handed to the constructor unchanged.
   */
  @Bean
  public UserNameUtils userNameUtils(final ExtendedUserService extendedUserService,
                                     final MiningProcessUsernameResourceStringAccessor miningProcessUsernameResourceStringAccessor) {
    return new UserNameUtils(extendedUserService, miningProcessUsernameResourceStringAccessor);
  }

  @Bean
  public MillisToUnitOfTimeConverterUtils millisToUnitOfTimeConverterUtils() {
    return new MillisToUnitOfTimeConverterUtils();
  }
}
