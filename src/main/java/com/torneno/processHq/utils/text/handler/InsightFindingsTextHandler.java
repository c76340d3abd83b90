package com.torneno.processHq.utils.text.handler;

import com.torneno.processHq.insightclient.PotentialImprovementConfig;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.utils.text.InsightTextHelper;

/**
 * Text handler for converting parsed insight findings into raw text.
 *
 * Findings are converted into text using one of the three methods: {@link #attributeFactor(MiningKpi,
 * MiningCategoricalAttributeFinding, boolean, boolean, boolean, PotentialImprovementConfig) attributeFactor}, {@link #activityFactor(MiningKpi,
 * MiningActivityFinding, boolean, boolean) activityFactor}, or {@link #sequenceFactor(MiningKpi, MiningDirectSequenceFinding, boolean, boolean, boolean)
 * sequenceFactor}.
 */
public abstract class InsightFindingsTextHandler {
	/**
	 * Suffix appended to a finding key for the rich text variant. Example:
	 * "phq.findings.startingActivity" becomes "phq.findings.startingActivity.withMarkup". Both
	 * variants must exist as resources for every key a handler uses.
	 */
	public static final String WITH_MARKUP_KEY = ".withMarkup";

	/**
	 * Resolves and formats resource texts for all subclasses.
	 */
	final InsightTextHelper insightTextHelper;

	InsightFindingsTextHandler(InsightTextHelper insightTextHelper) {
		this.insightTextHelper = insightTextHelper;
	}

	/**
	 * With markup the suffix is always appended once; without it the key is returned unchanged.
	 */
	static String getKeyForFinding(String key, boolean formatWithMarkup) {
		if (formatWithMarkup) {
			return key + WITH_MARKUP_KEY;
		}
		return key;
	}

	/**
	 * This method connects text handlers (e.g., {@link DurationInsightFindingsTextHandler}) with KPI types.
	 *
	 * Each finding text handler must implement {@code supportsKpi(MiningKpi)} to identify the KPIs they cover.
	 *
	 * @param kpi MiningKpi to check for support
	 * @return {@code true} if this text handler is appropriate for findings associated with the given KPI
	 */
	public abstract boolean supportsKpi(MiningKpi kpi);

	/**
	 * Get the text for a categorical attribute finding.
	 *
	 * @param kpi         MiningKpi used to determine what substitution parameters (if any) are supported in the finding text
	 * @param finding     Attribute finding to convert to text
	 * @param withMarkup  Boolean for applying rich text markup (if true) or not (if false)
	 * @param isTopFactor Boolean for if this finding comes first in the text
	 * @return Formatted attribute text
	 */
	public abstract String attributeFactor(
		MiningKpi kpi,
		MiningCategoricalAttributeFinding finding,
		boolean withMarkup,
		boolean isTopFactor,
		boolean isStructuralFactorPresent,
		PotentialImprovementConfig config
	);

	/**
	 * Get the text for an activity finding.
	 *
	 * @param kpi         MiningKpi used to determine what substitution parameters (if any) are supported in the finding text
	 * @param finding     Activity finding to convert to text
	 * @param withMarkup  Boolean for applying rich text markup (if true) or not (if false)
	 * @param isTopFactor Boolean for if this finding comes first in the text
	 * @return Formatted activity text
	 */
	public abstract String activityFactor(
		MiningKpi kpi,
		MiningActivityFinding finding,
		boolean withMarkup,
		boolean isTopFactor
	);

	/**
	 * Get the text for a sequence finding.
	 *
	 * @param kpi         MiningKpi used to determine what substitution parameters (if any) are supported in the finding text
	 * @param finding     Sequence finding to convert to text
	 * @param withMarkup  Boolean for applying rich text markup (if true) or not (if false)
	 * @param isTopFactor Boolean for if this finding comes first in the text
	 * @return Formatted sequence text
	 */
	public abstract String sequenceFactor(
		MiningKpi kpi,
		MiningDirectSequenceFinding finding,
		boolean withMarkup,
		boolean isTopFactor,
		boolean isRepetition
	);
}
