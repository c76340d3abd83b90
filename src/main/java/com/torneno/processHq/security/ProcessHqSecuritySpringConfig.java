/*
 * Registers the security aspect and eleven checker beans: KPIs, KPI ids, process ids, scopes,
 * scope ids, analysis error configs, processes, insights, insight ids, KPI subscribers and process
 * analysis configs. Each checker maps its argument to the owning MiningProcess, and all of them
 * share the same MiningProcessSecurityService. Checkers that must look up an id, or that map
 * through a related entity, also take the matching persistence service. The aspect receives the
 * checkers as one list, so a new checker bean defined here reaches it without changing how the
 * aspect is built.
 */
package com.torneno.processHq.security;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.persistence.entities.MiningAnalysisErrorConfig;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiSubscriber;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningAnalysisErrorConfig;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningInsight;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningInsightId;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningKpi;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningKpiId;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningKpiSubscriber;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningProcess;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningProcessAnalysisConfig;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningScope;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByProcessId;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByScopeId;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessHqSecuritySpringConfig {

  /**
   * Spring fills this List<ProcessInsightsSecurityChecker<?>> with every checker bean in the
   * context, which includes the eleven declared below.
   */
  @Bean
  ProcessInsightsSecurityCheckEnforcerAspect processInsightsPersistenceServiceSecurityAspect(List<ProcessInsightsSecurityChecker<?>> processInsightsSecurityCheckers) {
    return new ProcessInsightsSecurityCheckEnforcerAspect(processInsightsSecurityCheckers);
  }

  /**
   * No lookup service is needed here because the KPI entity already carries its scope, and through
   * the scope its process.
   */
  @Bean
  ProcessInsightsSecurityChecker<MiningKpi> processInsightsSecurityCheckerByMiningKpi(MiningProcessSecurityService miningProcessSecurityService) {
    return new ProcessInsightsSecurityCheckerByMiningKpi(miningProcessSecurityService);
  }

  /**
   * Four beans share the type ProcessInsightsSecurityChecker<Long>: the KPI id, process id, scope
   * id and insight id checkers. A single-valued injection of that type would therefore be
   * ambiguous, and only the bean name and the implementation class tell them apart. The
   * constructor takes the security service first, which is the reverse of this method's parameter
   * order.
   */
  @Bean
  ProcessInsightsSecurityChecker<Long> processInsightsSecurityCheckerByMiningKpiId(
      MiningKpiService miningKpiService, MiningProcessSecurityService miningProcessSecurityService) {
    return new ProcessInsightsSecurityCheckerByMiningKpiId(miningProcessSecurityService, miningKpiService);
  }

  /**
   * Process ids are resolved through MiningProcessService to the process they name before the
   * privilege check.
   */
  @Bean
  ProcessInsightsSecurityChecker<Long> processInsightsSecurityCheckerByProcessId(MiningProcessSecurityService miningProcessSecurityService,
      MiningProcessService miningProcessService) {
    return new ProcessInsightsSecurityCheckerByProcessId(miningProcessSecurityService, miningProcessService);
  }

  @Bean
  ProcessInsightsSecurityChecker<MiningScope> processInsightsSecurityCheckerByMiningScope(MiningProcessSecurityService miningProcessSecurityService) {
    return new ProcessInsightsSecurityCheckerByMiningScope(miningProcessSecurityService);
  }

  /**
   * Scope ids are resolved through MiningScopeService before the privilege check.
   */
  @Bean
  ProcessInsightsSecurityChecker<Long> processInsightsSecurityCheckerByScopeId(MiningProcessSecurityService miningProcessSecurityService,
      MiningScopeService miningScopeService) {
    return new ProcessInsightsSecurityCheckerByScopeId(miningProcessSecurityService, miningScopeService);
  }

  /**
   * Entity-based checkers like this one follow existing associations, so they need only the
   * security service.
   */
  @Bean
  ProcessInsightsSecurityChecker<MiningAnalysisErrorConfig> processInsightsSecurityCheckerByMiningAnalysisErrorConfig(MiningProcessSecurityService miningProcessSecurityService) {
    return new ProcessInsightsSecurityCheckerByMiningAnalysisErrorConfig(miningProcessSecurityService);
  }

  @Bean
  ProcessInsightsSecurityChecker<MiningProcess> processInsightsSecurityCheckerByMiningProcess(MiningProcessSecurityService miningProcessSecurityService) {
    return new ProcessInsightsSecurityCheckerByMiningProcess(miningProcessSecurityService);
  }

  /**
   * Both insight checkers, by entity and by id, take MiningInsightService because an insight is
   * mapped to its process through that service rather than through a getter on the entity.
   */
  @Bean
  ProcessInsightsSecurityChecker<MiningInsight> processInsightsSecurityCheckerByMiningInsight(
      MiningProcessSecurityService miningProcessSecurityService,
      MiningInsightService miningInsightService) {
    return new ProcessInsightsSecurityCheckerByMiningInsight(miningProcessSecurityService, miningInsightService);
  }

  @Bean
  ProcessInsightsSecurityChecker<Long> processInsightsSecurityCheckerByMiningInsightId(
      MiningProcessSecurityService miningProcessSecurityService,
      MiningInsightService miningInsightService) {
    return new ProcessInsightsSecurityCheckerByMiningInsightId(miningProcessSecurityService, miningInsightService);
  }

  @Bean
  ProcessInsightsSecurityChecker<MiningKpiSubscriber> processInsightsSecurityCheckerByMiningKpiSubscriber(
      MiningProcessSecurityService miningProcessSecurityService) {
    return new ProcessInsightsSecurityCheckerByMiningKpiSubscriber(miningProcessSecurityService);
  }

  /**
   * The analysis error config checker above reaches its process through this same config type.
   */
  @Bean
  ProcessInsightsSecurityChecker<MiningProcessAnalysisConfig> processInsightsSecurityCheckerByMiningProcessAnalysisConfig(
      MiningProcessSecurityService miningProcessSecurityService) {
    return new ProcessInsightsSecurityCheckerByMiningProcessAnalysisConfig(miningProcessSecurityService);
  }
}
