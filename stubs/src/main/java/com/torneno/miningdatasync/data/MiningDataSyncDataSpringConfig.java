// Stand-in for the platform's Spring configuration of the mining process store and data providers.
package com.torneno.miningdatasync.data;

import com.torneno.miningdatasync.utils.AutomationFieldHelper;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MiningDataSyncDataSpringConfig {
  /** One bean serves as MiningProcessService, MiningProcessSecurityService and the ad hoc event and field alert services. */
  @Bean
  public MiningProcessServiceImpl miningProcessService(ObjectProvider<SessionFactory> sessionFactory) {
    return new MiningProcessServiceImpl(sessionFactory);
  }

  @Bean
  public MiningDataProviderRegistry miningDataProviderRegistry() {
    return new MiningDataProviderRegistry();
  }

  @Bean
  public DataStewardAccessValidator dataStewardAccessValidator() {
    return new DataStewardAccessValidator();
  }

  @Bean
  public AutomationFieldHelper automationFieldHelper(MiningProcessServiceImpl miningProcessService) {
    return new AutomationFieldHelper(miningProcessService);
  }
}
