/*
 * Provides the shared flow for impact-factor discovery, which KPI-specific subclasses extend.
 * getDiscoverImpactFactorsRequest builds a request from a KPI, an insight, view filters and the
 * requested factor types. toSuggestedFactor then maps each returned ImpactFactorData to a typed
 * suggestion. Subclasses supply the KPI metric, the baseline and analysis filters, the extra
 * metrics and which KPI definitions they accept, while this class fixes the request layout and the
 * improvement arithmetic. The injected calculator, context provider and feature toggle client are
 * set once in the constructor and never reassigned.
 */
package com.torneno.processHq.insightclient.strategy;

import com.torneno.core.expr.portable.Value;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.insightclient.PotentialImprovementConfig;
import com.torneno.processHq.insightclient.models.FactorType;
import com.torneno.processHq.insightclient.models.SuggestedActivityFactor;
import com.torneno.processHq.insightclient.models.SuggestedAttributeFactor;
import com.torneno.processHq.insightclient.models.SuggestedFactor;
import com.torneno.processHq.insightclient.models.SuggestedFollowerFactor;
import com.torneno.processHq.insightclient.strategy.helpers.DiscoverImpactFactorsStrategyHelper;
import com.torneno.processHq.insightclient.strategy.helpers.ProcessMiningKpiStrategyHelper;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.processminingclient.generated.model.ActivityFactor;
import com.torneno.processminingclient.generated.model.CategoricalFactor;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsRequest;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsRequestFactorTypesInner;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.FollowerFactor;
import com.torneno.processminingclient.generated.model.ImpactFactorData;
import com.torneno.processminingclient.generated.model.ProcessMiningKPI;
import com.torneno.processminingclient.generated.model.ProcessMiningKPIMetric;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class SuggestFactorsStrategy {
    /**
     * Supplies the scaling factor and the potential-savings value that toSuggestedFactor uses.
     */
    final PotentialSavingsCalculator potentialSavingsCalculator;
    final ServiceContextProvider serviceContextProvider;
    /**
     * Chooses the improvement formula on each toSuggestedFactor call and is passed on when the KPI
     * values-from selection is built.
     */
    final FeatureToggleClient featureToggleClient;
    public static final String POTENTIAL_SAVINGS = "potentialSavings";

    SuggestFactorsStrategy(
            PotentialSavingsCalculator potentialSavingsCalculator,
            ServiceContextProvider serviceContextProvider,
            FeatureToggleClient featureToggleClient
    ) {
        this.potentialSavingsCalculator = potentialSavingsCalculator;
        this.serviceContextProvider = serviceContextProvider;
        this.featureToggleClient = featureToggleClient;
    }

    /**
     * Each subclass decides what the KPI measures, and getProcessMiningKPI pairs that metric with
     * the values-from selection.
     */
    public abstract ProcessMiningKPIMetric getProcessMiningKpiMetric(MiningKpi customKpi);

    /**
     * Reports whether this strategy handles the given custom KPI definition.
     */
    public abstract boolean supportsKpi(ProcessMiningCustomKpiDto customKpi);

    /**
     * Derives absoluteImprovement and improvementPerCase before building the suggestion. With the
     * potential-reduction toggle on, absoluteImprovement is the raw impact score and
     * improvementPerCase stays 0. With it off, the calculator supplies absoluteImprovement from
     * the improvement config, and the impact score is divided by the scaling factor and spread
     * over the factor's count. For example, a score of 120 with a scaling factor of 0.5 gives 240,
     * and a count of 60 then gives 4 per case.
     */
    public SuggestedFactor toSuggestedFactor(
            ImpactFactorData factorData,
            PotentialImprovementConfig improvementConfig,
            boolean insightContainsAttribute
    ) {
        // Stays 0 on the toggle-on path, so suggestions built there report no per-occurrence
        // impact.
        double improvementPerCase = 0;
        // Computed on both paths, but read only when the toggle is off.
        final double scalingFactor = potentialSavingsCalculator.getDefaultScalingFactor(
                factorData.getImpactFactor(),
                insightContainsAttribute
        );
        double absoluteImprovement;
        if (featureToggleClient.isFeatureEnabled("ae.guided-investigation-flow.potential-reduction")) {
            absoluteImprovement = factorData.getImpactScore();
        } else {
            final double improvement = factorData.getImpactScore() * (1 / scalingFactor);
            absoluteImprovement = potentialSavingsCalculator.getPotentialSavingsValue(
                    improvementConfig,
                    factorData,
                    insightContainsAttribute
            );
            // The division runs in double arithmetic, so a count of 0 gives Infinity or NaN
            // instead of throwing an exception.
            improvementPerCase = improvement / getCount(factorData).longValue();
        }
        return buildSuggestedFactor(factorData, absoluteImprovement, improvementPerCase);
    }

    /**
     * Subclass hook, called once for each suggestion built, that attaches extra KPI-specific
     * values keyed by string.
     */
    abstract Map<String, Value> getAdditionalMetrics(ImpactFactorData factorData);

    /**
     * Builds the baseline filter once and passes the same FilterSet to the attribute factor type
     * and to the request's baselineFilters. Only the first requested factor type shapes the
     * baseline, so an empty factorTypes list throws at get(0) before any other step runs. The
     * options ask the service for a single page of results.
     */
    public DiscoverImpactFactorsRequest getDiscoverImpactFactorsRequest(
            MiningKpi customKPI,
            MiningInsight miningInsight,
            ProcessMiningFilterGroup viewFilterGroup,
            List<FactorType> factorTypes,
            PotentialImprovementConfig improvementConfig
    ) {
        // Must run before getFactorTypes, because the ATTRIBUTE case reads this filter.
        FilterSet baselineFilter = getBaselineFilters(miningInsight, viewFilterGroup, factorTypes.get(0), customKPI);
        return new DiscoverImpactFactorsRequest()
                .factorTypes(
                        getFactorTypes(
                                miningInsight,
                                factorTypes,
                                baselineFilter
                        )
                )
                .kpi(getProcessMiningKPI(customKPI, miningInsight, factorTypes))
                .baselineFilters(baselineFilter)
                .analysisFilters(getAnalysisFilters(miningInsight, viewFilterGroup, customKPI))
                .options(DiscoverImpactFactorsStrategyHelper.getDiscoverImpactFactorsOptions(DiscoverImpactFactorsStrategyHelper.PAGE_LIMIT_ONE_PAGE, improvementConfig));
    }

    /**
     * Maps each requested type, in list order, to one or more request entries without removing
     * duplicates, so a list holding both ACTIVITY and ANY_STRUCTURAL produces two activity
     * entries.
     */
    public List<DiscoverImpactFactorsRequestFactorTypesInner> getFactorTypes(
            final MiningInsight miningInsight,
            final List<FactorType> factorTypes,
            final FilterSet baselineFilter
    ) {
        final List<DiscoverImpactFactorsRequestFactorTypesInner>
                discoverImpactFactorsRequestFactorTypesInners =
                new ArrayList<>();
        // True when any finding of the insight is a categorical attribute finding, and passed to
        // the activity and follower helpers.
        boolean insightContainsAttribute = miningInsight.getInsightFindings().stream().anyMatch(miningInsightFinding -> miningInsightFinding instanceof MiningCategoricalAttributeFinding);
        for (FactorType factor : factorTypes) {
            switch (factor) {
                case SEQUENCE:
                    discoverImpactFactorsRequestFactorTypesInners.add(DiscoverImpactFactorsStrategyHelper.getSequenceFactorType());
                    break;
                case ACTIVITY:
                    discoverImpactFactorsRequestFactorTypesInners.add(DiscoverImpactFactorsStrategyHelper.getActivityFactorType(insightContainsAttribute));
                    break;
                case REPETITION:
                    discoverImpactFactorsRequestFactorTypesInners.add(DiscoverImpactFactorsStrategyHelper.getRepetitionFactorType());
                    break;
                case ATTRIBUTE:
                    discoverImpactFactorsRequestFactorTypesInners.add(
                            DiscoverImpactFactorsStrategyHelper.categoricalAttributesFactorType(
                                    miningInsight,
                                    baselineFilter)
                    );
                    break;
                // Expands to the activity type followed by the follower types that the helper
                // returns.
                case ANY_STRUCTURAL:
                    discoverImpactFactorsRequestFactorTypesInners.add(DiscoverImpactFactorsStrategyHelper.getActivityFactorType(insightContainsAttribute));
                    discoverImpactFactorsRequestFactorTypesInners.addAll(DiscoverImpactFactorsStrategyHelper.getFollowerFactorTypes(insightContainsAttribute));
                    break;
                // Every enum value not listed above lands here and requests only the follower
                // types.
                default:
                    discoverImpactFactorsRequestFactorTypesInners.addAll(DiscoverImpactFactorsStrategyHelper.getFollowerFactorTypes(insightContainsAttribute));
                    break;
            }
        }
        return discoverImpactFactorsRequestFactorTypesInners;
    }

    /**
     * Combines the helper's values-from selection, which depends on the KPI, the insight, the
     * factor types and the feature toggles, with the metric chosen by the subclass.
     */
    ProcessMiningKPI getProcessMiningKPI(MiningKpi customKpi, MiningInsight miningInsight, List<FactorType> factorTypes) {
        return new ProcessMiningKPI()
                .valuesFrom(ProcessMiningKpiStrategyHelper.getProcessMiningKPIValuesFrom(customKpi, miningInsight, factorTypes, featureToggleClient))
                .metric(getProcessMiningKpiMetric(customKpi));
    }

    /**
     * Subclass hook whose baselineType is the first requested factor type. Its result is shared by
     * the factor types and the request's baseline.
     */
    abstract FilterSet getBaselineFilters(
            MiningInsight miningInsight,
            ProcessMiningFilterGroup viewFilterGroup,
            FactorType baselineType,
            MiningKpi customKpi
    );

    abstract FilterSet getAnalysisFilters(
            MiningInsight miningInsight,
            ProcessMiningFilterGroup viewFilterGroup,
            MiningKpi customKpi
    );

    /**
     * Unwraps the one-of impact factor to its concrete class and fills the matching builder. The
     * three branches set count, potential improvement, per-occurrence impact, raw impact score and
     * additional metrics in the same way, and differ only in the fields that identify the factor.
     * Any other factor class raises UnsupportedOperationException.
     */
    private SuggestedFactor buildSuggestedFactor(ImpactFactorData factorData, double absoluteImprovement, double improvementPerCase) {
        Object factor = factorData.getImpactFactor().getActualInstance();
        if (factor instanceof CategoricalFactor) {
            CategoricalFactor categoricalFactor = (CategoricalFactor) factor;

            return SuggestedAttributeFactor.builder()
                    .attributeName(categoricalFactor.getAttributeName())
                    .attributeValue(categoricalFactor.getValue())
                    .impactCount(getCount(factorData))
                    .potentialImprovement(absoluteImprovement)
                    .impactPerOccurrence(improvementPerCase)
                    .impactScore(factorData.getImpactScore())
                    .additionalMetrics(getAdditionalMetrics(factorData))
                    .build();

        } else if (factor instanceof ActivityFactor) {
            ActivityFactor activityFactor = (ActivityFactor) factor;

            return SuggestedActivityFactor.builder()
                    .activity(activityFactor.getActivityName())
                    .impactCount(getCount(factorData))
                    .potentialImprovement(absoluteImprovement)
                    .impactPerOccurrence(improvementPerCase)
                    .impactScore(factorData.getImpactScore())
                    .additionalMetrics(getAdditionalMetrics(factorData))
                    .build();

        } else if (factor instanceof FollowerFactor) {
            FollowerFactor followerFactor = (FollowerFactor) factor;

            return SuggestedFollowerFactor.builder()
                    .toActivity(followerFactor.getToActivity())
                    .fromActivity(followerFactor.getFromActivity())
                    .impactCount(getCount(factorData))
                    .potentialImprovement(absoluteImprovement)
                    .impactPerOccurrence(improvementPerCase)
                    .impactScore(factorData.getImpactScore())
                    .additionalMetrics(getAdditionalMetrics(factorData))
                    .build();

        } else {
            throw new UnsupportedOperationException("Support not yet added for factor type " + factorData.getImpactFactor());
        }
    }

    /**
     * Public and overridable, and feeds both the reported impact count and the per-case divisor.
     * The result is unboxed at the division, so a null count makes the toggle-off path throw.
     */
    public Long getCount(ImpactFactorData factorData) {
        return factorData.getCount();
    }
}
