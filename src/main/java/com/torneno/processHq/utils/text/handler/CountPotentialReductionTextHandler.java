/*
 * Builds the potential reduction sentence for count KPIs. The baseline and the savings are both
 * truncated to whole counts. The resource key is assembled from a base, a cases or occurrences
 * suffix, and, where needed, a zero, negative or singular suffix. The zero and negative variants
 * are returned without arguments. Other variants get the KPI name and the formatted from and to
 * counts.
 */
package com.torneno.processHq.utils.text.handler;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.count.KpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.utils.text.InsightTextHelper;

public class CountPotentialReductionTextHandler extends AbstractPotentialReductionTextHandler {
	static final String POTENTIAL_REDUCTION_RESOURCE_KEY = "phq.potentialReduction.count";
	static final String CASES_SUFFIX = ".cases";
	static final String OCCURRENCES_SUFFIX = ".occurrences";
	static final String ZERO_SUFFIX = ".zero";
	static final String NEGATIVE_SUFFIX = ".negative";
	static final String SINGULAR_FROM_SUFFIX = ".singularFrom";
	static final String SINGULAR_TO_SUFFIX = ".singularTo";

	public CountPotentialReductionTextHandler(InsightTextHelper insightTextHelper) {
		super(insightTextHelper);
	}

	@Override
	public boolean supportsKpi(MiningKpi miningKpi) {
		return miningKpi != null && miningKpi.getKpiType() instanceof MiningKpiTypeCount;
	}

	@Override
	public String getPotentialReductionText(MiningKpi miningKpi, Double baselineValue, Double potentialSavings) {
		// Both inputs must be non-null, since unboxing them throws otherwise. longValue truncates
		// toward zero: a baseline of 10.7 and savings of 3.9 give fromCount 10 and toCount 7.
		long fromCount = baselineValue.longValue();
		long toCount = fromCount - potentialSavings.longValue();
		String usedKey = POTENTIAL_REDUCTION_RESOURCE_KEY;

		usedKey +=
			KpiCountOption.OCCURRENCE.equals(((MiningKpiTypeCount) miningKpi.getKpiType()).getKpiCountOption())
				? OCCURRENCES_SUFFIX
				: CASES_SUFFIX;

		// The zero check comes first, so savings of -0.5 truncate to 0 and yield the zero text,
		// not the negative one. Savings of -2.5 give toCount 12 and reach the negative branch.
		if (fromCount == toCount) {
			return insightTextHelper.getPhqResource(usedKey + ZERO_SUFFIX);
		} else if (potentialSavings < 0) {
			return insightTextHelper.getPhqResource(usedKey + NEGATIVE_SUFFIX);
		} else if (fromCount == 1) {
			usedKey += SINGULAR_FROM_SUFFIX;
		} else if (toCount == 1) {
			usedKey += SINGULAR_TO_SUFFIX;
		}

		String fromCountText =
			insightTextHelper.formatIntegerValue(fromCount);
		String toCountText =
			insightTextHelper.formatIntegerValue(toCount);

		return insightTextHelper.getPhqResource(
			usedKey,
			miningKpi.getName(),
			fromCountText,
			toCountText
		);
	}
}
