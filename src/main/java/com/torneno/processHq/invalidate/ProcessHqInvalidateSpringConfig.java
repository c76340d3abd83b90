/*
 * Builds the scope children invalidator as a Spring bean. The imported messaging and persistence
 * configurations provide the insight service, the attribute and activities getter and the warnings
 * processor, and all three are passed straight into the invalidator's constructor.
 */
package com.torneno.processHq.invalidate;

import com.torneno.processHq.messaging.process.InsightWarningsProcessor;
import com.torneno.processHq.messaging.process.MiningProcessAttributeAndActivitiesGetter;
import com.torneno.processHq.messaging.process.MiningProcessMessagingSpringConfig;
import com.torneno.processHq.persistence.ProcessHqPersistenceSpringConfig;
import com.torneno.processHq.persistence.service.MiningInsightService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Import({MiningProcessMessagingSpringConfig.class, ProcessHqPersistenceSpringConfig.class})
@Configuration
public class ProcessHqInvalidateSpringConfig {

  @Bean
  public ScopeChildrenInvalidator scopeChildrenInvalidator(MiningInsightService miningInsightService,
      MiningProcessAttributeAndActivitiesGetter attributeAndActivitiesGetter,
      InsightWarningsProcessor insightWarningsProcessor) {
    return new ScopeChildrenInvalidator(miningInsightService, attributeAndActivitiesGetter,
        insightWarningsProcessor);
  }
}
