/*
 * Builds the potential reduction sentence for duration KPIs and for a null KPI. The baseline and
 * the baseline minus the savings are formatted as duration text. The zero and negative variants
 * are returned without arguments, and otherwise the KPI name and both formatted times fill the
 * main key.
 */
package com.torneno.processHq.utils.text.handler;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.torneno.processHq.utils.MillisToTextConverterUtils;
import com.torneno.processHq.utils.text.InsightTextHelper;

import java.util.Objects;

public class DurationPotentialReductionTextHandler extends AbstractPotentialReductionTextHandler {
	public static final String POTENTIAL_REDUCTION_RESOURCE_KEY = "phq.potentialReduction.duration";
	public static final String POTENTIAL_REDUCTION_ZERO_RESOURCE_KEY = "phq.potentialReduction.duration.zero";
	public static final String POTENTIAL_REDUCTION_NEGATIVE_RESOURCE_KEY = "phq.potentialReduction.duration.negative";

	private final MillisToTextConverterUtils millisToTextConverterUtils;

	public DurationPotentialReductionTextHandler(
		InsightTextHelper insightTextHelper,
		MillisToTextConverterUtils millisToTextConverterUtils
	) {
		super(insightTextHelper);
		this.millisToTextConverterUtils = millisToTextConverterUtils;
	}

	@Override
	public boolean supportsKpi(MiningKpi miningKpi) {
		return miningKpi == null || (miningKpi.getKpiType() instanceof MiningKpiTypeDuration);
	}

	@Override
	public String getPotentialReductionText(MiningKpi miningKpi, Double baselineValue, Double potentialSavings) {
		String fromTime = millisToTextConverterUtils.formatDurationDisplay(baselineValue.longValue(), null);
		// The difference is cast to long, which truncates toward zero. Both values must be
		// non-null.
		String toTime = millisToTextConverterUtils.formatDurationDisplay((long) (baselineValue - potentialSavings), null);

		// Equality is tested on the formatted text, not the raw numbers, so any savings too small
		// to change the displayed duration produce the zero text. This check runs before the
		// negative check, so a small negative saving also gives the zero text.
		if (Objects.equals(fromTime, toTime)) {
			return insightTextHelper.getPhqResource(POTENTIAL_REDUCTION_ZERO_RESOURCE_KEY);
		} else if (potentialSavings < 0) {
			return insightTextHelper.getPhqResource(POTENTIAL_REDUCTION_NEGATIVE_RESOURCE_KEY);
		}

		return insightTextHelper.getPhqResource(
			POTENTIAL_REDUCTION_RESOURCE_KEY,
			miningKpi != null ? miningKpi.getName() : "",
			fromTime,
			toTime
		);
	}
}
