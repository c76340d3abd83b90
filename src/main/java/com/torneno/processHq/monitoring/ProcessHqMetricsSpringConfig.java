/*
 * Wires the process mining monitoring beans: log schedulers for scopes, insights and KPIs, the
 * processors that the insight and KPI schedulers use, the stats objects those processors receive,
 * and the page-evaluation observer. Every scheduler gets the shared MonitoringConfiguration and a
 * FeatureToggleClient. The scope scheduler takes MiningScopeService directly instead of a
 * processor. The services, configuration and toggle client are not defined in this class, so they
 * must come from the imported configurations or elsewhere in the context.
 */
package com.torneno.processHq.monitoring;

import com.torneno.ag.AgSpringConfig;
import com.torneno.common.monitoring.MonitoringConfiguration;
import com.torneno.common.monitoring.MonitoringSharedSpringConfig;
import com.torneno.datafabricdependency.DataFabricDependencyServiceSpringConfig;
import com.torneno.features.EngFeatureTogglesSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.monitoring.dashboardsandreports.DashboardsAndReportsMonitoringSpringConfig;
import com.torneno.processHq.monitoring.insight.MiningInsightFindingsMetricsStats;
import com.torneno.processHq.monitoring.insight.MiningInsightMetricsLogScheduler;
import com.torneno.processHq.monitoring.insight.MiningInsightMetricsProcessor;
import com.torneno.processHq.monitoring.insight.MiningInsightOrphanedInsightsMetricsStats;
import com.torneno.processHq.monitoring.insight.MiningInsightPotentialImprovementsMetricsStats;
import com.torneno.processHq.monitoring.insight.MiningInsightSavedInsightsMetricsStats;
import com.torneno.processHq.monitoring.kpi.MiningInsightsPerKpiStats;
import com.torneno.processHq.monitoring.kpi.MiningKpiMetricsLogScheduler;
import com.torneno.processHq.monitoring.kpi.MiningKpiMetricsProcessor;
import com.torneno.processHq.monitoring.scope.MiningScopeMetricsLogScheduler;
import com.torneno.processHq.persistence.ProcessHqPersistenceSpringConfig;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.record.RecordCommonSpringConfig;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * These imports bring other configurations into the context. They are the likely source of the
 * service, configuration and toggle-client parameters below.
 */
@Import({AgSpringConfig.class,
    DashboardsAndReportsMonitoringSpringConfig.class,
    DataFabricDependencyServiceSpringConfig.class,
    EngFeatureTogglesSpringConfig.class,
    MonitoringSharedSpringConfig.class,
    ProcessHqPersistenceSpringConfig.class,
    RecordCommonSpringConfig.class})
@Configuration
public class ProcessHqMetricsSpringConfig {

    // Unlike the other two schedulers, this one reads MiningScopeService directly and has no
    // processor bean.
    @Bean
    public MiningScopeMetricsLogScheduler miningScopeMetricsLogScheduler(
            MonitoringConfiguration monitoringConfiguration,
            MiningScopeService miningScopeService,
            FeatureToggleClient featureToggleClient
    ) {
        return new MiningScopeMetricsLogScheduler(monitoringConfiguration, miningScopeService, featureToggleClient);
    }

    // Depends on the miningInsightMetricsProcessor bean below; Spring resolves that dependency
    // regardless of declaration order in this class.
    @Bean
    public MiningInsightMetricsLogScheduler miningInsightMetricsLogScheduler(
            MonitoringConfiguration monitoringConfiguration,
            MiningInsightMetricsProcessor miningInsightMetricsProcessor,
            FeatureToggleClient featureToggleClient
    ) {
        return new MiningInsightMetricsLogScheduler(monitoringConfiguration, miningInsightMetricsProcessor, featureToggleClient);
    }

    // The four stats parameters are resolved by type, so each needs exactly one bean of its type;
    // each is defined once further down.
    @Bean
    public MiningInsightMetricsProcessor miningInsightMetricsProcessor(
        MiningInsightService miningInsightService,
        MiningInsightOrphanedInsightsMetricsStats miningInsightOrphanedInsightsMetricsStats,
        MiningInsightSavedInsightsMetricsStats miningInsightSavedInsightsMetricsStats,
        MiningInsightFindingsMetricsStats miningInsightFindingsMetricsStats,
        MiningInsightPotentialImprovementsMetricsStats miningInsightPotentialImprovementsMetricsStats
    ) {
        return new MiningInsightMetricsProcessor(
            miningInsightService,
            miningInsightOrphanedInsightsMetricsStats,
            miningInsightSavedInsightsMetricsStats,
            miningInsightFindingsMetricsStats,
            miningInsightPotentialImprovementsMetricsStats);
    }

    // The KPI processor gets both the KPI and the insight services, plus the per-KPI stats bean
    // defined below.
    @Bean
    public MiningKpiMetricsProcessor miningKpiMetricsProcessor(
        MiningKpiService miningKpiService,
        MiningInsightsPerKpiStats miningInsightsPerKpiStats,
        MiningInsightService miningInsightService
    ) {
        return new MiningKpiMetricsProcessor(
            miningKpiService, miningInsightsPerKpiStats, miningInsightService);
    }

    @Bean
    public MiningKpiMetricsLogScheduler miningKpiMetricsLogScheduler(
            MonitoringConfiguration monitoringConfiguration,
            MiningKpiMetricsProcessor miningKpiMetricsProcessor,
            FeatureToggleClient featureToggleClient
    ) {
        return new MiningKpiMetricsLogScheduler(monitoringConfiguration, miningKpiMetricsProcessor, featureToggleClient);
    }

    // The only stats bean here declared public; visibility does not affect whether Spring
    // registers it.
    @Bean
    public MiningInsightsPerKpiStats miningInsightsPerKpiStats() {
        return new MiningInsightsPerKpiStats();
    }

    // These package-private stats beans have no dependencies and feed only
    // miningInsightMetricsProcessor in this class.
    @Bean
    MiningInsightOrphanedInsightsMetricsStats miningInsightOrphanedInsightsMetricsStats() {
        return new MiningInsightOrphanedInsightsMetricsStats();
    }

    @Bean
    MiningInsightSavedInsightsMetricsStats miningInsightSavedInsightsMetricsStats() {
        return new MiningInsightSavedInsightsMetricsStats();
    }

    @Bean
    MiningInsightFindingsMetricsStats miningInsightFindingsMetricsStats() {
        return new MiningInsightFindingsMetricsStats();
    }

    // The bean name ends in Data rather than Stats. Injection at miningInsightMetricsProcessor is
    // by type, so the mismatch does not affect wiring.
    @Bean
    MiningInsightPotentialImprovementsMetricsStats miningInsightPotentialImprovementsMetricsData() {
        return new MiningInsightPotentialImprovementsMetricsStats();
    }

    // Has no dependencies, and no bean in this class injects it.
    @Bean
    ProcessHqSailEvaluationMetricsObserver processHqSailEvaluationMetricsObserver() {
        return new ProcessHqSailEvaluationMetricsObserver();
    }
}
