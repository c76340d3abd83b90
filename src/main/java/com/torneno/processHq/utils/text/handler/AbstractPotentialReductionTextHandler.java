/*
 * Defines the contract for classes that turn a KPI's baseline value and potential savings into a
 * potential reduction sentence, with support for a KPI decided by supportsKpi.
 */
package com.torneno.processHq.utils.text.handler;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.utils.text.InsightTextHelper;

public abstract class AbstractPotentialReductionTextHandler {

	final InsightTextHelper insightTextHelper;

	AbstractPotentialReductionTextHandler(InsightTextHelper insightTextHelper) {
		this.insightTextHelper = insightTextHelper;
	}

	public abstract boolean supportsKpi(MiningKpi miningKpi);

	public abstract String getPotentialReductionText(MiningKpi miningKpi, Double baselineValue, Double potentialSavings);
}
