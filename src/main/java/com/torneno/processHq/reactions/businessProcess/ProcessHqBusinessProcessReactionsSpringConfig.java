/*
 * Spring configuration that builds each business-process reaction as a bean and hands each one the
 * services its constructor takes. Spring fills the parameters of every @Bean method from beans in
 * the application context. The imported configurations add their beans to that same context.
 * Several reactions take the same service types, such as MiningProcessService or
 * MiningLoadJobService, and each receives whatever bean the context resolves for that type.
 */
package com.torneno.processHq.reactions.businessProcess;

import com.torneno.miningdatasync.data.MiningProcessAdHocEventService;
import com.torneno.miningdatasync.data.MiningProcessFieldAlertService;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;
import com.torneno.miningdatasync.schedule.MiningScheduleManager;
import com.torneno.miningdatasync.service.MiningLoadJobApiHelper;
import com.torneno.miningdatasync.service.MiningLoadJobService;
import com.torneno.processHq.persistence.ProcessHqPersistenceSpringConfig;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.recordevents.RecordEventsSpringConfig;
import com.torneno.security.SecuritySpringConfig;
import com.torneno.security.auth.SecurityContextProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({
    MiningProcessServiceSpringConfig.class,
    ProcessHqPersistenceSpringConfig.class,
    RecordEventsSpringConfig.class,
    SecuritySpringConfig.class
})
public class ProcessHqBusinessProcessReactionsSpringConfig {

  @Bean
  public CreateOrUpdateMiningProcessReaction createOrUpdateMiningProcessReaction(MiningLoadJobService miningLoadJobService,
      MiningProcessService miningProcessService) {
    return new CreateOrUpdateMiningProcessReaction(miningLoadJobService, miningProcessService);
  }

  // The delete reaction takes five collaborators. They are passed in the constructor's order:
  // helper, process service, insight service, schedule manager, KPI service.
  @Bean
  public DeleteMiningProcessReaction deleteMiningProcessReaction(
      MiningLoadJobApiHelper miningLoadJobApiHelper,
      MiningProcessService miningProcessService,
      MiningInsightService miningInsightService,
      MiningScheduleManager miningScheduleManager,
      MiningKpiService kpiService) {
    return new DeleteMiningProcessReaction(miningLoadJobApiHelper, miningProcessService, miningInsightService, miningScheduleManager, kpiService);
  }

  @Bean
  public SetMiningProcessSecurityReaction setMiningProcessSecurityReaction(MiningProcessService miningProcessService) {
    return new SetMiningProcessSecurityReaction(miningProcessService);
  }

  // The refresh reaction only starts load jobs, so the load job service is its one dependency.
  @Bean
  public RefreshMiningProcessReaction refreshMiningProcessReaction(MiningLoadJobService miningLoadJobService) {
    return new RefreshMiningProcessReaction(miningLoadJobService);
  }

  // The only bean here that also takes a SecurityContextProvider, alongside the process and load
  // job services.
  @Bean
  public UpdateMiningProcessPropertiesReaction updateMiningProcessPropertiesReaction(MiningProcessService miningProcessService,
      MiningLoadJobService miningLoadJobService,
      SecurityContextProvider securityContextProvider) {
    return new UpdateMiningProcessPropertiesReaction(miningProcessService, miningLoadJobService, securityContextProvider);
  }

  // Field alert removal depends on the field alert service alone.
  @Bean
  public RemoveProcessFieldAlertsReaction removeProcessFieldAlertsReaction(MiningProcessFieldAlertService miningProcessFieldAlertService) {
    return new RemoveProcessFieldAlertsReaction(miningProcessFieldAlertService);
  }

  @Bean
  public DismissProcessAdHocEventsReaction dismissProcessAdHocEventsReaction(MiningProcessAdHocEventService miningProcessAdHocEventService) {
    return new DismissProcessAdHocEventsReaction(miningProcessAdHocEventService);
  }

  // Both ad hoc event reactions take the ad hoc event service. This one also needs the process
  // service, to look up the process providers and save the process after its fields are cleared.
  @Bean
  public RemoveMiningProcessAdHocEventsReaction removeMiningProcessAdHocEventsReaction(
      MiningProcessAdHocEventService miningProcessAdHocEventService, MiningProcessService miningProcessService) {
    return new RemoveMiningProcessAdHocEventsReaction(miningProcessAdHocEventService, miningProcessService);
  }

  @Bean
  public UpdateMiningProcessCurrencyReaction updateMiningProcessCurrencyReaction(MiningProcessService miningProcessService) {
    return new UpdateMiningProcessCurrencyReaction(miningProcessService);
  }
}
