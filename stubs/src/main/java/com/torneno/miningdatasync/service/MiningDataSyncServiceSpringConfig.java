// Stand-in for the platform's Spring configuration of the mining load jobs.
package com.torneno.miningdatasync.service;

import com.torneno.features.FeatureToggleClient;
import com.torneno.miningdatasync.data.MiningDataProviderRegistry;
import com.torneno.miningdatasync.data.MiningDataSyncDataSpringConfig;
import com.torneno.miningdatasync.data.MiningProcessServiceImpl;
import com.torneno.processHq.persistence.helper.ProcessAdHocEventsCalculator;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(MiningDataSyncDataSpringConfig.class)
public class MiningDataSyncServiceSpringConfig {
  /** Also the MiningScheduleManager. Observers and the ad hoc event calculator are looked up when a job runs. */
  @Bean
  public MiningLoadJobServiceImpl miningLoadJobService(MiningProcessServiceImpl miningProcessService,
      MiningDataProviderRegistry miningDataProviderRegistry, MiningProcessFiltersDeserializer miningProcessFiltersDeserializer,
      ObjectProvider<MiningJobObserver> observers, ObjectProvider<ProcessAdHocEventsCalculator> adHocEventsCalculator,
      FeatureToggleClient featureToggleClient) {
    return new MiningLoadJobServiceImpl(miningProcessService, miningDataProviderRegistry, miningProcessFiltersDeserializer,
        observers, adHocEventsCalculator, featureToggleClient);
  }

  @Bean
  public MiningLoadJobApiHelper miningLoadJobApiHelper() {
    return new MiningLoadJobApiHelper();
  }

  @Bean
  public MiningProcessFiltersDeserializer miningProcessFiltersDeserializer() {
    return new MiningProcessFiltersDeserializer();
  }

  @Bean
  public ValidateMiningProcessFilters validateMiningProcessFilters() {
    return new ValidateMiningProcessFilters();
  }
}
