/*
 * Wires the invalid-scope helpers into a Spring context. It imports the process mining client and
 * service handler configurations, which supply the credential factory and client service that the
 * attribute and activities getter needs. The scope calculator needs no collaborators and is built
 * with its no-argument constructor.
 */
package com.torneno.processHq.invalidScope;

import com.torneno.processHq.messaging.process.InvalidScopeCalculator;
import com.torneno.processHq.messaging.process.MiningProcessAttributeAndActivitiesGetter;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processmining.serviceHandler.ProcessMiningServiceHandlerSpringConfig;
import com.torneno.processminingclient.service.ProcessMiningClientService;
import com.torneno.processminingclient.service.ProcessMiningClientServiceSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ProcessMiningClientServiceSpringConfig.class, ProcessMiningServiceHandlerSpringConfig.class})

public class InvalidScopeSpringConfig {

  @Bean
  InvalidScopeCalculator invalidScopeCalculator() {
    return new InvalidScopeCalculator();
  }

  // Spring supplies both parameters from the imported configurations; the getter uses them on each
  // call to fetch the log's attributes and activities.
  @Bean
  MiningProcessAttributeAndActivitiesGetter miningProcessAttributeAndActivitiesGetter(
      ProcessMiningCredentialFactory credentialFactory,
      ProcessMiningClientService pmClientService) {
    return new MiningProcessAttributeAndActivitiesGetter(credentialFactory, pmClientService);
  }
}
