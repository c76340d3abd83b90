/*
 * Builds the localized potential-savings sentence for a categorical attribute finding. The first
 * overload reduces a list of metrics to two formatted percentages, for the analysis cases and the
 * baseline cases that have the factor, and passes them on with the finding's snapshot count as
 * volume. The second overload picks a resource key from the KPI's count option and appends
 * singular suffixes when the volume or improvement equals one. It then fills that resource with
 * attribute and KPI values through the shared InsightTextHelper.
 */
package com.torneno.processHq.utils.text;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.processHq.persistence.entities.MiningInsightMetric;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.count.KpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class InsightOccurrencePotentialSavingsTextHelper {

	/**
	 * Base key for count KPIs that do not count occurrences.
	 */
	public static final String ATTRIBUTE_CASES_SAVINGS =
	    "phq.potentialSavings.case.attribute"; // $NON-NLS-1$
	public static final String ATTRIBUTE_OCCURRENCES_SAVINGS =
	    "phq.potentialSavings.occurrence.attribute"; //$NON-NLS-1$
	/**
	 * Appended with no dot, giving "phq.potentialSavings.case.attributeSingularVolume", while the
	 * improvement suffix brings its own leading dot.
	 */
	public static final String SINGULAR_VOLUME_POSTFIX =
	    "SingularVolume"; //$NON-NLS-1$
	public static final String SINGULAR_IMPROVEMENT_POSTFIX = ".singularImprovement";

	private final InsightTextHelper insightTextHelper;

	public InsightOccurrencePotentialSavingsTextHelper(InsightTextHelper insightTextHelper) {
		this.insightTextHelper = insightTextHelper;
	}

	public String buildInsightPotentialSavingsText(
	    final MiningInsightFinding finding,
	    final List<MiningInsightMetric> metrics,
	    final MiningKpi kpi,
	    final Long improvementPotential) throws ScriptException {
		// Collectors.toMap throws IllegalStateException on a duplicate metric key and
		// NullPointerException on a null metric value.
		final Map<String, Double> metricsMap =
		    metrics.stream().collect(Collectors.toMap(MiningInsightMetric::getMetricKey, MiningInsightMetric::getMetricValue));

		// Missing metrics default to 0, and longValue drops any fraction, so 12.9 becomes 12.
		Long casesWithActivityInKpi =
		    metricsMap.getOrDefault("casesWithFactorInAnalysis", (double) 0)
		        .longValue();
		Long caseCountInAnalysis =
		    metricsMap.getOrDefault("casesInAnalysis", (double) 0)
		        .longValue();
		final String percentageWithActivityVsKpi =
		    i18nPercentage(casesWithActivityInKpi, caseCountInAnalysis);

		Long casesWithActivityOutsideKpi =
		    metricsMap.getOrDefault("casesWithFactorInBaseline", (double) 0)
		        .longValue();
		Long caseCountInBaseline =
		    metricsMap.getOrDefault("casesInBaseline", (double) 0)
		        .longValue();
		final String percentageWithActivityVsNotKpi =
		    i18nPercentage(casesWithActivityOutsideKpi, caseCountInBaseline);
		// The finding's snapshot count serves as the KPI volume.
		return buildInsightPotentialSavingsText(
		    finding,
		    kpi,
		    finding.getSnapshotCount(),
		    percentageWithActivityVsKpi,
		    percentageWithActivityVsNotKpi,
		    improvementPotential);
	}

	public String buildInsightPotentialSavingsText(
	    final MiningInsightFinding finding,
	    final MiningKpi kpi,
	    final Long kpiVolume,
	    final String percentageWithActivityVsKpi,
	    final String percentageWithActivityVsNotKpi,
	    final Long improvementPotential) throws ScriptException {
		final String kpiName = kpi.getName();
		final String volumePostfix = getVolumePostfix(kpiVolume);
		final String improvementPostfix = getImprovementPostfix(improvementPotential);
		// The KPI type is cast to MiningKpiTypeCount without a check, so any other type fails here
		// with ClassCastException.
		final String potentialSavingsKey =
		    KpiCountOption.OCCURRENCE.equals(((MiningKpiTypeCount) kpi.getKpiType()).getKpiCountOption())
		        ? ATTRIBUTE_OCCURRENCES_SAVINGS
		        : ATTRIBUTE_CASES_SAVINGS;
		if (finding instanceof MiningCategoricalAttributeFinding) {
			final String attributeValue = insightTextHelper.getAttributeValueForDisplay(
			    ((MiningCategoricalAttributeFinding) finding)
			        .getAttributeValue());
			// With case counting, a volume of 5 and an improvement of 1, the key is the case key
			// plus ".singularImprovement". The argument order sets which value fills which
			// placeholder.
			return insightTextHelper.getPhqResource(
			    potentialSavingsKey + volumePostfix + improvementPostfix,
			    attributeValue,
			    ((MiningCategoricalAttributeFinding) finding)
			        .getAttributeName(),
			    kpiVolume,
			    kpiName,
			    percentageWithActivityVsKpi,
			    percentageWithActivityVsNotKpi,
			    improvementPotential);
		} else {
		// This should not happen
			throw new ScriptException("Unexpected finding type for occurrence-based potential savings: " + finding);
		}
	}

	private static String getVolumePostfix(Long kpiVolume) {
		// Comparing with 1L unboxes the argument, so a null volume throws NullPointerException.
		return kpiVolume == 1L ? SINGULAR_VOLUME_POSTFIX : "";
	}

	private static String getImprovementPostfix(final Long improvementPotential) {
		return improvementPotential == 1L ? SINGULAR_IMPROVEMENT_POSTFIX : "";
	}

	/**
	 * Package-private. Fixes zero as the third argument and NONE as the format option for both
	 * percentages built above.
	 */
	String i18nPercentage(final Long factor, final Long total) {
		return insightTextHelper.formatPercentage(
		    factor,
		    total,
		    0,
		    InsightTextHelper.PercentageFormatOption.NONE);
	}
}
