/*
 * Builds finding texts for duration KPIs, and also for a null KPI. Each finding type maps to a
 * resource key chosen from its position and kind. The key gets a markup suffix and is filled with
 * the finding's names plus a per-occurrence duration. That duration is the snapshot impact divided
 * by the occurrence count, formatted by MillisToTextConverterUtils.
 */
package com.torneno.processHq.utils.text.handler;

import com.torneno.processHq.insightclient.PotentialImprovementConfig;
import com.torneno.processHq.insightclient.strategy.helpers.KpiTypeHelper;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.utils.MillisToTextConverterUtils;
import com.torneno.processHq.utils.text.InsightTextHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DurationInsightFindingsTextHandler extends InsightFindingsTextHandler {

	public static final String ATTRIBUTES_ONLY_KEY = "phq.findings.attributesOnly";
	public static final String STARTING_REPETITION_KEY = "phq.findings.startingRepetition";
	public static final String STARTING_SEQUENCE_KEY = "phq.findings.startingSequence";
	public static final String ATTRIBUTE_AFTER_STRUCTURAL_FACTOR_KEY = "phq.findings.attributeAfterSequence";
	public static final String SEQUENCE_AFTER_ATTRIBUTE_KEY = "phq.findings.sequenceAfterAttribute";
	public static final String REPETITION_AFTER_ATTRIBUTE_KEY = "phq.findings.repetitionAfterAttribute";
	public static final String STARTING_ACTIVITY_KEY = "phq.findings.startingActivity";
	public static final String ACTIVITY_AFTER_ATTRIBUTE_KEY = "phq.findings.activityAfterAttribute";

	final MillisToTextConverterUtils millisToTextConverterUtils;

	public DurationInsightFindingsTextHandler(
		MillisToTextConverterUtils millisToTextConverterUtils,
		InsightTextHelper insightTextHelper
	) {
		super(insightTextHelper);
		this.millisToTextConverterUtils = millisToTextConverterUtils;
	}

	@Override
	public boolean supportsKpi(MiningKpi miningKpi) {
		// A null KPI counts as supported, so this handler also serves findings that have no KPI
		// attached.
		return miningKpi == null || (miningKpi.getKpiType() instanceof MiningKpiTypeDuration);
	}

	@Override
	public String attributeFactor(
		MiningKpi miningKpi,
		MiningCategoricalAttributeFinding finding,
		boolean formatWithMarkup,
		boolean firstFinding,
		boolean hasStructuralFactorFinding,
		PotentialImprovementConfig unusedImprovementConfig
	) {
		String key;
		// Without a KPI, the attribute sentence continues after a structural factor only when it
		// is not the first finding and a structural finding exists. With a KPI, both flags are
		// ignored, and only whether the duration KPI is an activity or sequence KPI matters.
		if (miningKpi == null) {
			key = !firstFinding && hasStructuralFactorFinding
				? ATTRIBUTE_AFTER_STRUCTURAL_FACTOR_KEY
				: ATTRIBUTES_ONLY_KEY;
		} else {
			key = !isStructuralDurationKpi(miningKpi) ? ATTRIBUTES_ONLY_KEY : ATTRIBUTE_AFTER_STRUCTURAL_FACTOR_KEY;
		}
		return insightTextHelper.getPhqResource(
			getKeyForFinding(key, formatWithMarkup),
			insightTextHelper.getAttributeValueForDisplay(finding.getAttributeValue()),
			finding.getAttributeName(),
			getMetricForFinding(finding)
		);
	}

	@Override
	public String activityFactor(
		MiningKpi miningKpi,
		MiningActivityFinding finding,
		boolean formatWithMarkup,
		boolean firstActivity
	) {
		// The first activity gets the starting key, and later ones are phrased as following an
		// attribute.
		String key = firstActivity ? STARTING_ACTIVITY_KEY : ACTIVITY_AFTER_ATTRIBUTE_KEY;

		return insightTextHelper.getPhqResource(
			getKeyForFinding(key, formatWithMarkup),
			finding.getActivity(),
			getMetricForFinding(finding)
		);
	}

	@Override
	public String sequenceFactor(
		MiningKpi miningKpi,
		MiningDirectSequenceFinding finding,
		boolean formatWithMarkup,
		boolean firstSequence,
		boolean repetition
	) {
		String metric = getMetricForFinding(finding);
		String key;
		// Four combinations of the first and repetition flags map to four keys. For example, a
		// non-first repetition uses "phq.findings.repetitionAfterAttribute".
		if (firstSequence && repetition) {
			key = STARTING_REPETITION_KEY;
		} else if (firstSequence) {
			key = STARTING_SEQUENCE_KEY;
		} else if (repetition) {
			key = REPETITION_AFTER_ATTRIBUTE_KEY;
		} else {
			key = SEQUENCE_AFTER_ATTRIBUTE_KEY;
		}

		// A repetition names only its from activity, so it gets two arguments, while other
		// sequences get three: from activity, to activity and metric.
		Object[] params = repetition
			? new Object[] { finding.getFromActivity(), metric }
			: new Object[] { finding.getFromActivity(), finding.getToActivity(), metric };

		return insightTextHelper.getPhqResource(getKeyForFinding(key, formatWithMarkup), params);
	}

	private String getMetricForFinding(MiningInsightFinding finding) {
		// A missing snapshot impact counts as zero. longValue drops any fractional part of the
		// impact before the division.
		BigDecimal snapshotImpact = finding.getSnapshotImpact() == null
			? BigDecimal.valueOf(0)
			: new BigDecimal(finding.getSnapshotImpact().longValue());
		Long numOccurrences;
		// Sequence and activity findings divide by their own occurrence count, and other findings
		// such as attributes divide by their snapshot count.
		if (finding instanceof MiningDirectSequenceFinding) {
			numOccurrences = ((MiningDirectSequenceFinding) finding).getNumOccurrences();
		} else if (finding instanceof MiningActivityFinding) {
			numOccurrences = ((MiningActivityFinding) finding).getNumOccurrences();
		} else {
			numOccurrences = finding.getSnapshotCount();
		}

		// A null or zero count yields 0 instead of a division error. Otherwise the result is
		// rounded half up to whole milliseconds: 10000 over 3 gives 3333, and 7 over 2 gives 4.
		BigDecimal metricMillis = numOccurrences != null && numOccurrences != 0
			? snapshotImpact.divide(BigDecimal.valueOf(numOccurrences), 0, RoundingMode.HALF_UP)
			: BigDecimal.valueOf(0);

		return millisToTextConverterUtils.formatDurationDisplay(
			metricMillis.longValue(), null);
	}

	private boolean isStructuralDurationKpi(MiningKpi miningKpi) {
		// Only duration KPIs that KpiTypeHelper classes as activity or sequence KPIs count as
		// structural, and they select the attribute-after-structural-factor key.
		return miningKpi.getKpiType() instanceof MiningKpiTypeDuration
			&& (KpiTypeHelper.isActivityKpi(miningKpi) || KpiTypeHelper.isSequenceKpi(miningKpi));
	}
}
