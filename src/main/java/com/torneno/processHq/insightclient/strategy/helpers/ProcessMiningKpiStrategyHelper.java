/*
 * Translates custom KPI and insight entities into the mining client's KPI request parts: a metric,
 * either a duration aggregation or a frequency count, and a values-from source choosing what the
 * KPI is measured over. getProcessMiningKPIValuesFrom takes the first source available in this
 * order: activity or sequence fields on the KPI, the insight's first direct sequence finding, then
 * its first activity finding, then all cases when a feature toggle is on, and finally a default
 * chosen from whether the insight has findings and from the first factor type.
 * hasInvalidScalingFactor separately validates an improvement config's scaling factor.
 */
package com.torneno.processHq.insightclient.strategy.helpers;

import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.insightclient.PotentialImprovementConfig;
import com.torneno.processHq.insightclient.models.FactorType;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.ProcessMiningFilterGroupComparisonFunctionType;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.count.KpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processminingclient.generated.model.AggregationFunction;
import com.torneno.processminingclient.generated.model.DurationMetric;
import com.torneno.processminingclient.generated.model.DurationMetricAggregationFunction;
import com.torneno.processminingclient.generated.model.FrequencyMetric;
import com.torneno.processminingclient.generated.model.ProcessMiningKPIMetric;
import com.torneno.processminingclient.generated.model.ProcessMiningKPIValuesFrom;
import com.torneno.processminingclient.generated.model.ValuesFromActivity;
import com.torneno.processminingclient.generated.model.ValuesFromFollowers;
import com.torneno.processminingclient.generated.model.ValuesFromProcessStructure;
import com.torneno.processminingclient.generated.model.ValuesFromSimple;

import java.util.List;
import java.util.Set;

public final class ProcessMiningKpiStrategyHelper {
    private ProcessMiningKpiStrategyHelper() {
    }

    /**
     * The measure text comes from the KPI's measure option. When it equals the AVERAGE comparison
     * type's text, ignoring case, it is replaced by MEAN's value. Otherwise it is lowercased
     * before AggregationFunction.fromValue, so it must spell a known aggregation value.
     */
    public static ProcessMiningKPIMetric caseDurationKpiMetric(MiningKpiTypeDuration kpiTypeEntity) {
        String measure = kpiTypeEntity.getKpiMeasureOption().getText();
        if (ProcessMiningFilterGroupComparisonFunctionType.AVERAGE.getText().equalsIgnoreCase(measure)) {
            measure = AggregationFunction.MEAN.getValue();
        }
        DurationMetricAggregationFunction durationMetricAggregationFunction = new DurationMetricAggregationFunction(AggregationFunction.fromValue(measure.toLowerCase()));
        DurationMetric durationMetric = new DurationMetric().type(DurationMetric.TypeEnum.DURATION)
                .aggregationFunction(durationMetricAggregationFunction);
        ProcessMiningKPIMetric metricObject = new ProcessMiningKPIMetric();
        metricObject.setActualInstance(durationMetric);
        return metricObject;
    }

    /**
     * The OCCURRENCE count option maps to OCCURRENCES; any other option, including null, maps to
     * CASES.
     */
    public static ProcessMiningKPIMetric frequencyKpiMetric(MiningKpiTypeCount countType) {

        ProcessMiningKPIMetric metricWrapper = new ProcessMiningKPIMetric();
        FrequencyMetric frequencyMetric = new FrequencyMetric()
                .type(FrequencyMetric.TypeEnum.FREQUENCY)
                .countType(countType.getKpiCountOption() == KpiCountOption.OCCURRENCE
                        ? FrequencyMetric.CountTypeEnum.OCCURRENCES
                        : FrequencyMetric.CountTypeEnum.CASES);

        metricWrapper.setActualInstance(frequencyMetric);
        return metricWrapper;
    }

    /**
     * factorTypes is read only at the final fallback, and there only its first element counts.
     */
    public static ProcessMiningKPIValuesFrom getProcessMiningKPIValuesFrom(MiningKpi customKpi,
                                                                           MiningInsight miningInsight,
                                                                           List<FactorType> factorTypes, FeatureToggleClient featureToggleClient) {
        ProcessMiningKPIValuesFrom valuesFromObject = new ProcessMiningKPIValuesFrom();
        Object valuesFromObjectInner = null;

        // Getting values from from filter fields from custom KPI
        Set<MiningKpiField> miningKpiFieldSet = customKpi.getFields();
        // Each activity or sequence field overwrites the previous choice, so with several such
        // fields the last one in the set's iteration order wins; other field kinds are ignored
        // here.
        for (MiningKpiField miningKpiField : miningKpiFieldSet) {
            if (miningKpiField instanceof MiningKpiFieldActivity kpiFieldActivity) {
                valuesFromObjectInner = new ValuesFromActivity()
                        .type(ValuesFromActivity.TypeEnum.EVENT)
                        .activity(kpiFieldActivity.getActivity());
            } else if (miningKpiField instanceof MiningKpiFieldSequence kpiFieldSequence) {
                valuesFromObjectInner = new ValuesFromFollowers()
                        .type(ValuesFromFollowers.TypeEnum.FOLLOWER)
                        .preActivity(kpiFieldSequence.getFromActivity())
                        .succActivity(kpiFieldSequence.getToActivity())
                        .direct(kpiFieldSequence.getIsDirectFollower());
            }
        }

        // If no KPI filter getting values from insight
        if (valuesFromObjectInner == null) {
            // Only the first direct sequence finding is used, and direct is always true, unlike
            // the KPI field branch, which copies the field's own flag.
            List<MiningInsightFinding> sequenceFindings = miningInsight.getInsightFindings().stream().filter(miningInsightFinding -> miningInsightFinding instanceof MiningDirectSequenceFinding).toList();
            if (!sequenceFindings.isEmpty()) {
                MiningDirectSequenceFinding miningDirectSequenceFinding = (MiningDirectSequenceFinding) sequenceFindings.get(0);
                valuesFromObjectInner = new ValuesFromFollowers()
                        .type(ValuesFromFollowers.TypeEnum.FOLLOWER)
                        .preActivity(miningDirectSequenceFinding.getFromActivity())
                        .succActivity(miningDirectSequenceFinding.getToActivity())
                        .direct(true);
            }
        }

        // If no KPI filter and no Insight Follower value available getting values from Insight Activity value
        if (valuesFromObjectInner == null) {
            // Reached only when neither KPI fields nor sequence findings supplied a source; the
            // first activity finding wins.
            List<MiningInsightFinding> activityFindings = miningInsight.getInsightFindings().stream().filter(miningInsightFinding -> miningInsightFinding instanceof MiningActivityFinding).toList();
            if (!activityFindings.isEmpty()) {
                valuesFromObjectInner = new ValuesFromActivity()
                        .type(ValuesFromActivity.TypeEnum.EVENT)
                        .activity(((MiningActivityFinding) activityFindings.get(0)).getActivity());
            }
        }

        // Setting the final valuesFromObject inner value
        if (valuesFromObjectInner != null) {
            valuesFromObject.setActualInstance(valuesFromObjectInner);
            return valuesFromObject;
        }
        // With no source found, an enabled toggle makes the result ALL_CASES whatever the factor
        // types are.
        if (featureToggleClient.isFeatureEnabled("ae.insight-acceleration.support-process-parts-average-duration-investigations")) {
            valuesFromObject.setActualInstance(new ValuesFromSimple().type(ValuesFromSimple.TypeEnum.ALL_CASES));
            return valuesFromObject;
        }

        // factorTypes.get(0) throws IndexOutOfBoundsException on an empty list. Findings that
        // reach this call can only be categorical attribute findings, since activity and sequence
        // findings were consumed above.
        return getDefaultValuesFrom(miningInsight, factorTypes.get(0), valuesFromObject);
    }

    /**
     * A null or non-positive factor is invalid: 0.0 and -1.5 are invalid, while 0.25 is valid.
     */
    public static boolean hasInvalidScalingFactor(PotentialImprovementConfig improvementConfig) {
        return improvementConfig.scalingFactor() == null || improvementConfig.scalingFactor() <= 0D;
    }

    /**
     * Sets the chosen source on the passed wrapper and returns that same object.
     */
    private static ProcessMiningKPIValuesFrom getDefaultValuesFrom(MiningInsight miningInsight, FactorType factorType, ProcessMiningKPIValuesFrom valuesFromObject) {
        // Without findings in the insight: PROCESS_STRUCTURE for SEQUENCE or ANY_STRUCTURAL,
        // ALL_EVENTS for ACTIVITY, else ALL_CASES
        // With findings in the insight: ALL_CASES
        if (miningInsight.getInsightFindings().isEmpty()) {
            // Example: an insight without findings and factor type ACTIVITY gets ALL_EVENTS; with
            // ATTRIBUTE it gets ALL_CASES.
            if (FactorType.SEQUENCE.equals(factorType) || FactorType.ANY_STRUCTURAL.equals(factorType)) {
                valuesFromObject.setActualInstance(new ValuesFromProcessStructure()
                        .type(ValuesFromProcessStructure.TypeEnum.PROCESS_STRUCTURE));
            } else if (FactorType.ACTIVITY.equals(factorType)) {
                valuesFromObject.setActualInstance(new ValuesFromSimple()
                        .type(ValuesFromSimple.TypeEnum.ALL_EVENTS));
            } else {
                valuesFromObject.setActualInstance(new ValuesFromSimple().type(ValuesFromSimple.TypeEnum.ALL_CASES));
            }
        } else {
            valuesFromObject.setActualInstance(new ValuesFromSimple().type(ValuesFromSimple.TypeEnum.ALL_CASES));
        }
        return valuesFromObject;
    }
}
