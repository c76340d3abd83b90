/*
 * Registers the general Process HQ feature toggles as FeatureToggleDefinition beans. Through its
 * import it also brings in the analysis toggles, so loading this one configuration makes both sets
 * available. Most keys are kept in public constants for reuse, but several bean methods pass an
 * inline key string that has no constant. Every method builds a new definition from a key and a
 * boolean flag: ten of the twenty-eight pass false and the rest pass true. No state is shared, and
 * no method depends on another.
 */
package com.torneno.processHq;

import com.torneno.features.internal.FeatureToggleDefinition;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import(ProcessHqAnalysisFeatureToggleSpringConfig.class)
public class ProcessHqFeatureToggleSpringConfig {

    /**
     * These are the keys used by the bean methods below. Code elsewhere can read these constants
     * instead of retyping the string, which keeps both sides on the same key.
     */
    public static final String PHQ_ADVANCED_LICENSE_FT = "ae.mining-data-prep.phq-customer-license.advanced";
    public static final String PHQ_FT_MANUAL_OVERRIDE_FT = "ae.mining-data-prep.phq-ft-manual-override";
    public static final String PHQ_NEW_CASE_ATTRIBUTE_EXPLORER_VIEW_FT = "ae.process-exploration.case-attributes-explorer.new-attribute-category-view";
    public static final String PHQ_ALLOW_INVALID_VIEWS_AND_KPIS_FT = "ae.mining-acceleration.allow-invalid-views-and-kpis";
    public static final String PHQ_DURATION_KPI_THRESHOLDS_FT = "ae.actionable-alerts.duration-kpi-thresholds";
    public static final String PHQ_COUNT_KPI_THRESHOLDS_FT = "ae.actionable-alerts.count-kpi-thresholds";
    public static final String PHQ_KPI_EMAIL_ALERTS_FT = "ae.actionable-alerts.email-alerts";
    public static final String PHQ_EMAIL_STYLING_FT = "ae.actionable-alerts.phq-email-styling";
    public static final String PHQ_DASHBOARDS_REPORTS_TAB_FT = "ae.monitoring-enablement.dashboard-reports-tab";
    public static final String PHQ_KPI_ATTRIBUTE_FILTERS_FT = "ae.monitoring-enablement.kpi-attribute-filters";
    public static final String PHQ_FILTER_ENHANCEMENTS_FT = "ae.monitoring-enablement.filter-enhancements";
    public static final String PHQ_KPI_ALERT_FREQUENCY_CONFIG_FT = "ae.actionable-alerts.alert-notification-frequency";
    public static final String PHQ_DISABLE_DEFAULT_NIGHTLY_SYNC_FT = "ae.actionable-alerts.internal.disable-default-nightly-sync";
    public static final String PHQ_LOAD_PROCESS_GRID_DATA_ASYNC_FT = "ae.actionable-alerts.load-process-grid-data-async";
    public static final String PHQ_AUTO_SUGGESTED_INSIGHTS_BETA_FT = "ae.auto-suggested-insights.enable-beta";
    public static final String PHQ_COLOR_SCHEME_TOGGLE_FT = "ae.insights-experience.color-scheme-toggle";
    public static final String PHQ_PROCESS_PARTS_AVERAGE_DURATION_FT = "ae.insight-acceleration.support-process-parts-average-duration-investigations";
    public static final String PHQ_AUTOMATION_RATE_COLOR_METRIC_FT = "ae.insight-acceleration.automation-rate-color-metric";

    /**
     * Spring still registers package-private bean methods such as this one, so visibility does not
     * decide whether the toggle exists.
     */
    @Bean
    FeatureToggleDefinition colorSchemeToggleFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_COLOR_SCHEME_TOGGLE_FT, true);
    }

    @Bean
    public FeatureToggleDefinition customKPIsFeatureToggle() {
        // This key is an inline literal with no constant. Any code that checks this toggle must
        // repeat the exact string, and a typo on either side produces a different key.
        return new FeatureToggleDefinition("ae.guided-exploration.custom-kpis", true);
    }

    /*
     * Feature Toggles for Process Hq Dashboarding enhancements
     */
    @Bean
    public FeatureToggleDefinition analyticsLibraryWithDashboardsFeatureToggle() {
        // The three dashboard definitions all use inline keys and all pass false, unlike the
        // custom KPI toggle just above.
        return new FeatureToggleDefinition("ae.insights-data-exploration.analytics-library-with-dashboards", false);
    }

    @Bean
    public FeatureToggleDefinition exploreDataSectionFeatureToggle() {
        return new FeatureToggleDefinition("ae.insights-data-exploration.explore-data-section", false);
    }

    @Bean
    FeatureToggleDefinition dashboardCreationFeatureToggle() {
        return new FeatureToggleDefinition("ae.records-insights.dashboard-creation", false);
    }

    /*
     * Advanced License Enabler Feature Flag
     */
    @Bean
    public FeatureToggleDefinition phqCustomerLicenseAdvanced() {
        // The license toggle passes false, as does the manual-override toggle after it.
        return new FeatureToggleDefinition(PHQ_ADVANCED_LICENSE_FT, false);
    }

    /* Manual override Feature toggles */
    @Bean
    public FeatureToggleDefinition phqFtManualOverride() {
        return new FeatureToggleDefinition(PHQ_FT_MANUAL_OVERRIDE_FT, false);
    }

    @Bean
    public FeatureToggleDefinition processSetupProcessFiltersFeatureToggle() {
        // The inline-keyed process-setup toggles, here and at 177, 182, 187 and 197, all pass
        // true. Like the other literals, they have no constant for callers to share.
        return new FeatureToggleDefinition("ae.process-setup.process-filters", true);
    }

    @Bean
    public FeatureToggleDefinition phqFtNewCaseAttributeExplorerView() {
        // This key is a constant even though the surrounding process-setup and case-duration
        // toggles use inline strings.
        return new FeatureToggleDefinition(PHQ_NEW_CASE_ATTRIBUTE_EXPLORER_VIEW_FT, true);
    }

    @Bean
    public FeatureToggleDefinition discoveredModelActivityInteractions() {
        return new FeatureToggleDefinition("ae.case-duration-insights.discovered-model-activity-interactions", true);
    }

    @Bean
    public FeatureToggleDefinition processSetupAdHocRecommendationsFeatureToggle() {
        return new FeatureToggleDefinition("ae.process-setup.ad-hoc-recommendations", true);
    }

    @Bean
    public FeatureToggleDefinition processSetupFilterCustomAttributesFeatureToggle() {
        return new FeatureToggleDefinition("ae.process-setup.filter-custom-attributes", true);
    }

    @Bean
    public FeatureToggleDefinition processSetupCountUniqueActivitiesFeatureToggle() {
        return new FeatureToggleDefinition("ae.process-setup.count-unique-activities", true);
    }

    @Bean
    public FeatureToggleDefinition allowInvalidViewsAndKpisFeatureToggle() {
        // The allow-invalid-views toggle passes true, so its flag matches the filter and threshold
        // definitions around it.
        return new FeatureToggleDefinition(PHQ_ALLOW_INVALID_VIEWS_AND_KPIS_FT, true);
    }

    @Bean
    public FeatureToggleDefinition showFilterMultiValuePicker() {
        return new FeatureToggleDefinition("ae.process-setup.show-filter-multi-value-picker", true);
    }

    @Bean
    public FeatureToggleDefinition durationKpiThresholdsFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_DURATION_KPI_THRESHOLDS_FT, true);
    }

    @Bean
    public FeatureToggleDefinition countKpiThresholdsFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_COUNT_KPI_THRESHOLDS_FT, true);
    }

    @Bean
    public FeatureToggleDefinition kpiEmailAlertsFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_KPI_EMAIL_ALERTS_FT, true);
    }

    @Bean
    public FeatureToggleDefinition processHqEmailStylingFeatureToggle() {
        // The email-styling definition passes false, while the threshold, email-alert and
        // dashboard definitions around it pass true.
        return new FeatureToggleDefinition(PHQ_EMAIL_STYLING_FT, false);
    }

    @Bean
    public FeatureToggleDefinition dashboardsAndReportsTabFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_DASHBOARDS_REPORTS_TAB_FT, true);
    }

    @Bean
    public FeatureToggleDefinition kpiAttributeFiltersFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_KPI_ATTRIBUTE_FILTERS_FT, true);
    }

    @Bean
    public FeatureToggleDefinition filterEnhancementsFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_FILTER_ENHANCEMENTS_FT, true);
    }

    @Bean
    public FeatureToggleDefinition disableDefaultNightlySync() {
        // The method order here differs from the constant order above, where the alert-frequency
        // key comes first. Method order has no effect on which beans are registered.
        return new FeatureToggleDefinition(PHQ_DISABLE_DEFAULT_NIGHTLY_SYNC_FT, false);
    }

    @Bean
    public FeatureToggleDefinition kpiAlertFrequencyConfigFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_KPI_ALERT_FREQUENCY_CONFIG_FT, false);
    }

    @Bean
    public FeatureToggleDefinition loadProcessGridDataAsyncFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_LOAD_PROCESS_GRID_DATA_ASYNC_FT, true);
    }

    @Bean
    public FeatureToggleDefinition autoSuggestedInsightsBetaFeatureToggle() {
        // The auto-suggested-insights and process-parts definitions pass false. The
        // automation-rate definition that closes the class passes true.
        return new FeatureToggleDefinition(PHQ_AUTO_SUGGESTED_INSIGHTS_BETA_FT, false);
    }

    @Bean
    public FeatureToggleDefinition processPartsAverageDurationInvestigations() {
        return new FeatureToggleDefinition(PHQ_PROCESS_PARTS_AVERAGE_DURATION_FT, false);
    }

    @Bean
    public FeatureToggleDefinition automationRateColorMetricFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_AUTOMATION_RATE_COLOR_METRIC_FT, true);
    }

}
