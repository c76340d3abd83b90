// Stand-in for the platform's process-mining client configuration: the client and its credentials.
package com.torneno.processminingclient.service;

import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processmining.dtoconverters.ProcessMiningDtoConvertersSpringConfig;
import com.torneno.processmining.serviceHandler.ProcessMiningServiceHandlerSpringConfig;
import com.torneno.processminingclient.ProcessMiningCredential;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/** Also brings the request handler and the value converters, which answer from the same logs. */
@Configuration
@Import({ProcessMiningServiceHandlerSpringConfig.class, ProcessMiningDtoConvertersSpringConfig.class})
public class ProcessMiningClientServiceSpringConfig {
  @Bean
  public ProcessMiningClientService processMiningClientService() {
    return new EventLogProcessMiningClientService();
  }

  @Bean
  public ProcessMiningCredentialFactory processMiningCredentialFactory() {
    return ProcessMiningCredential::new;
  }
}
