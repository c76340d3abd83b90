/*
 * Registers the analysis feature toggles with the Spring context, one FeatureToggleDefinition bean
 * per key. Each key is stored in a public constant so other code can use the same string, and each
 * bean method pairs that constant with a boolean flag. The class holds no state and its bean
 * methods take no inputs, so the order in which they are created does not matter.
 */
package com.torneno.processHq;

import com.torneno.features.internal.FeatureToggleDefinition;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProcessHqAnalysisFeatureToggleSpringConfig {

    /**
     * These constants hold the toggle keys. Changing a string here changes the key for the bean
     * below and for any class that reads the constant, because all of them get the value from this
     * field.
     */
    public static final String PHQ_ACTIVITY_ANALYSIS_FT = "ae.case-duration-insights.activity-analysis";
    public static final String PHQ_INVESTIGATE_FROM_KPI_FT = "ae.quantitative-insights.investigation-from-kpi";
    public static final String PHQ_COUNT_INVESTIGATION_FT = "ae.quantitative-insights.count-kpi-investigations";
    public static final String PHQ_CLIENT_FRAMEWORK_FT = "ae.quantitative-insights.suggested-factors-in-framework";
    public static final String PHQ_INSIGHTS_TO_KPI_FT = "ae.quantitative-insights.associate-insight-kpi";
    public static final String INVESTIGATIONS_ENABLED = "ae.guided-exploration.investigations-enabled";
    public static final String PHQ_DURATION_KPI_INVESTIGATION_FT = "ae.case-duration-insights.duration-kpi-investigation";
    public static final String PROCESS_HQ_HIDE_STRUCTURAL_FT = "ae.case-duration-insights.hide-structural-suggested-factors";
    public static final String PHQ_POTENTIAL_REDUCTION_FT = "ae.guided-investigation-flow.potential-reduction";
    public static final String PHQ_STRUCT_DURATION_FACTORS_FT = "ae.guided-investigation-flow.structural-duration-factors";
    public static final String PHQ_STRUCT_COUNT_FACTORS_FT = "ae.guided-investigation-flow.structural-count-factors";
    public static final String PHQ_PROCESS_DIAGRAM_COUNT_INVESTIGATION_FT = "ae.guided-investigation-flow.process-diagram-count-investigation";

    /**
     * Spring names each bean after its method. A new toggle needs a method name that no other
     * configuration class in the same context already uses.
     */
    @Bean
    public FeatureToggleDefinition activityAnalysisFeatureToggle() {
        // Nine of the twelve definitions in this class pass true as the second argument. Only the
        // last three pass false.
        return new FeatureToggleDefinition(PHQ_ACTIVITY_ANALYSIS_FT, true);
    }

    @Bean
    public FeatureToggleDefinition investigationFromKPIFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_INVESTIGATE_FROM_KPI_FT, true);
    }

    @Bean
    public FeatureToggleDefinition countKpiInvestigationsFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_COUNT_INVESTIGATION_FT, true);
    }

    @Bean
    public FeatureToggleDefinition suggestedFactorsInFramework() {
        return new FeatureToggleDefinition(PHQ_CLIENT_FRAMEWORK_FT, true);
    }

    @Bean
    public FeatureToggleDefinition associateInsightsToKPIFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_INSIGHTS_TO_KPI_FT, true);
    }

    /**
     * The key for this toggle has a different prefix from its neighbours, but it is registered the
     * same way. Its constant is also public for reuse.
     */
    @Bean
    public FeatureToggleDefinition investigationsEnabled() {
        return new FeatureToggleDefinition(INVESTIGATIONS_ENABLED, true);
    }

    @Bean
    public FeatureToggleDefinition caseDurationInsightsKpiInvestigationFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_DURATION_KPI_INVESTIGATION_FT, true);
    }

    @Bean
    public FeatureToggleDefinition hideStructuralSuggestedFactorsFeatureToggle() {
        return new FeatureToggleDefinition(PROCESS_HQ_HIDE_STRUCTURAL_FT, true);
    }

    @Bean
    public FeatureToggleDefinition potentialReductionFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_POTENTIAL_REDUCTION_FT, true);
    }

    @Bean
    public FeatureToggleDefinition structuralDurationFactorsFeatureToggle() {
        // From this method to the end of the class the flag is false, unlike all the definitions
        // above it.
        return new FeatureToggleDefinition(PHQ_STRUCT_DURATION_FACTORS_FT, false);
    }

    @Bean
    public FeatureToggleDefinition structuralCountFactorsFeatureToggle() {
        return new FeatureToggleDefinition(PHQ_STRUCT_COUNT_FACTORS_FT, false);
    }

    @Bean
    public FeatureToggleDefinition countInvestigationFromProcessDiagramFeatureToggle() {
        // Keys declared here are read through the class name from elsewhere. Renaming a constant
        // breaks those references at compile time, while changing the string value breaks nothing
        // at compile time.
        return new FeatureToggleDefinition(PHQ_PROCESS_DIAGRAM_COUNT_INVESTIGATION_FT, false);
    }

}
