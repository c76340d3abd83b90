/*
 * Builds finding texts for count KPIs. Only categorical attribute findings are supported, and the
 * text names an estimated savings value from PotentialSavingsCalculator. The savings are computed
 * from impact data that is built from the finding's snapshot impact. Activity and sequence
 * findings throw, so callers should pick this handler through supportsKpi and pass only attribute
 * findings.
 */
package com.torneno.processHq.utils.text.handler;

import com.torneno.processHq.insightclient.PotentialImprovementConfig;
import com.torneno.processHq.insightclient.strategy.helpers.MiningInsightFindingHelper;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.count.KpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.processHq.utils.text.InsightTextHelper;
import com.torneno.processminingclient.generated.model.ImpactFactorData;
import com.torneno.processminingclient.generated.model.ImpactFactorDataImpactFactor;

public class CountInsightFindingsTextHandler extends InsightFindingsTextHandler {
	public static final String COUNT_CASE_KEY = "phq.findings.countCases.attributeFactor";
	public static final String COUNT_OCCURRENCE_KEY = "phq.findings.countOccurrences.attributeFactor";

	private final transient PotentialSavingsCalculator potentialSavingsCalculator;

	public CountInsightFindingsTextHandler(
		InsightTextHelper insightTextHelper,
		PotentialSavingsCalculator potentialSavingsCalculator
	) {
		super(insightTextHelper);
		this.potentialSavingsCalculator = potentialSavingsCalculator;
	}

	@Override
	public boolean supportsKpi(MiningKpi miningKpi) {
		// Unlike the duration handlers, a null KPI is not supported here, because attributeFactor
		// casts the KPI type without a null check.
		return miningKpi != null && miningKpi.getKpiType() instanceof MiningKpiTypeCount;
	}

	@Override
	public String attributeFactor(
		MiningKpi miningKpi,
		MiningCategoricalAttributeFinding finding,
		boolean formatWithMarkup,
		boolean firstFinding,
		boolean hasStructuralFactorFinding,
		PotentialImprovementConfig potentialImprovementConfig
	) {

		// Relies on supportsKpi having accepted the KPI; a non-count type would throw
		// ClassCastException here.
		MiningKpiTypeCount countKpi = (MiningKpiTypeCount) miningKpi.getKpiType();
		// The constant is the receiver of equals, so a null count option falls back to the cases
		// key instead of throwing.
		String usedKey = KpiCountOption.OCCURRENCE.equals(countKpi.getKpiCountOption())
			? COUNT_OCCURRENCE_KEY
			: COUNT_CASE_KEY;

		ImpactFactorData data = getDefaultImpactFactorData(finding);
		Double potentialSavings = null;
		// Savings stay null when the finding has no snapshot impact or no improvement config is
		// given, and null is then passed to the resource as the savings argument.
		if (data != null && potentialImprovementConfig != null) {
			potentialSavings =
				potentialSavingsCalculator.getPotentialSavingsValue(potentialImprovementConfig, data, true);
		}

		// For example, with markup on and an occurrence count KPI, the key becomes
		// "phq.findings.countOccurrences.attributeFactor.withMarkup", and the arguments are the
		// display value, the attribute name and the savings.
		return insightTextHelper.getPhqResource(
			getKeyForFinding(usedKey, formatWithMarkup),
			insightTextHelper.getAttributeValueForDisplay(finding.getAttributeValue()),
			finding.getAttributeName(),
			potentialSavings
		);
	}

	@Override
	public String activityFactor(
		MiningKpi miningKpi,
		MiningActivityFinding finding,
		boolean formatWithMarkup,
		boolean firstActivity
	) {
		// Count KPIs produce only attribute texts, so routing an activity finding here fails at
		// runtime instead of returning text.
		throw new UnsupportedOperationException("Activity factors not supported in Count KPIs");
	}

	@Override
	public String sequenceFactor(
		MiningKpi miningKpi,
		MiningDirectSequenceFinding finding,
		boolean formatWithMarkup,
		boolean firstSequence,
		boolean repetition
	) {
		// Same rule as activityFactor: sequence findings must not reach this handler.
		throw new UnsupportedOperationException("Sequence factors not supported in Count KPIs");
	}

	/**
	 * Adapts a persisted finding into the client-model ImpactFactorData that the savings
	 * calculator expects, or returns null if there is no impact to base it on.
	 */
	private static ImpactFactorData getDefaultImpactFactorData(MiningInsightFinding finding) {
		if (finding.getSnapshotImpact() != null) {
			ImpactFactorData impactFactorData = new ImpactFactorData();
			// The snapshot impact is converted to double to become the impact score.
			impactFactorData.setImpactScore((double) finding.getSnapshotImpact());

			ImpactFactorDataImpactFactor impactFactor = new ImpactFactorDataImpactFactor();
			// The concrete impact factor for this finding type comes from
			// MiningInsightFindingHelper and is wrapped as the factor's actual instance.
			impactFactor.setActualInstance(MiningInsightFindingHelper.getImpactFactorForFinding(finding));
			impactFactorData.setImpactFactor(impactFactor);
			return impactFactorData;
		}
		return null;
	}
}
