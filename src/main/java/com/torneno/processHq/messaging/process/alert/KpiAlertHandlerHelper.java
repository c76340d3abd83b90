/*
 * Static helpers the KPI alert handlers share for totalling aggregation values and picking the
 * alert threshold.
 */
package com.torneno.processHq.messaging.process.alert;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiAlert;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiThreshold;
import com.torneno.processminingclient.generated.model.AggregatedDataV3;
import com.torneno.processminingclient.generated.model.ValueColumn;

import java.util.Optional;

public final class KpiAlertHandlerHelper {

	private KpiAlertHandlerHelper() {
	}

	/**
	 * Adds the int values of every entry in every value column. Each column is summed as an int,
	 * and the columns are then added as long; e.g. columns [3, 4] and [5] give 12, and a result
	 * without value columns gives 0.
	 */
	public static Long getTotalCountFromRequest(AggregatedDataV3 requestResult) {
		return requestResult.getColumns().stream()
				.filter(column -> column.getActualInstance() instanceof ValueColumn).map(column -> {
					ValueColumn valueColumn = column.getValueColumn();
					return valueColumn.getValues().stream().mapToInt(val -> val.getBigDecimal().intValue()).sum();
				}).mapToLong(iVal -> iVal.longValue()).sum();
	}

	/**
	 * Returns the first threshold, in getThresholds iteration order, that has at least one enabled
	 * alert, or null when none does.
	 */
	public static MiningKpiThreshold getThresholdFromKpi(MiningKpi kpi) {
		Optional<MiningKpiThreshold> threshold = kpi.getThresholds().stream()
				.filter(kpiThreshold -> kpiThreshold.getAlerts().stream().anyMatch(MiningKpiAlert::isEnabled))
				.findFirst();

		return threshold.orElse(null);
	}
}
