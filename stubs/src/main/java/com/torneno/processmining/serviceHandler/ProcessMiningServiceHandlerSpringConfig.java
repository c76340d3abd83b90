// Stand-in for the platform's configuration of the process-mining request handler.
package com.torneno.processmining.serviceHandler;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessMiningServiceHandlerSpringConfig {
  @Bean
  public MiningRequestServiceHandler miningRequestServiceHandler() {
    return new EventLogMiningRequestServiceHandler();
  }
}
