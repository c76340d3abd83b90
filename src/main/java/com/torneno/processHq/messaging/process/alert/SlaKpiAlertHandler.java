/*
 * Decides whether an SLA KPI has breached its alert threshold and builds the alert email for it.
 * getAlertInfoOrNull totals the counts in the first aggregation result. For percentage-display
 * KPIs, it turns that total into a percentage using either a second, inverted result or the
 * scope's case, event and sequence counts. The value is compared with the first threshold that has
 * an enabled alert, and a breach is returned as alert info. buildMailRequest then puts the value,
 * the SLA duration and its unit, and the kind of item measured into the slaKpiAlert template.
 */
package com.torneno.processHq.messaging.process.alert;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.process.engine.MailBody;
import com.torneno.process.engine.MailRequest;
import com.torneno.process.engine.MailRequestBuilder;
import com.torneno.processHq.dtoConverters.customKpi.util.MiningKpiDtoConverterUtil;
import com.torneno.processHq.function.customKpi.CalculateCountPercentageFunction;
import com.torneno.processHq.insightclient.strategy.helpers.KpiTypeHelper;
import com.torneno.processHq.messaging.process.MiningProcessUpdatedKpiAlertKafkaConsumer;
import com.torneno.processHq.persistence.entities.customKpi.KpiDisplayType;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiThreshold;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.processHq.persistence.entities.customKpi.sla.MiningKpiTypeSla;
import com.torneno.processminingclient.generated.model.AggregatedDataV3;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.Set;

public class SlaKpiAlertHandler implements KpiAlertHandler {

	private final MiningKpiUrlBuilder miningKpiUrlBuilder;

	public SlaKpiAlertHandler(MiningKpiUrlBuilder miningKpiUrlBuilder) {
		this.miningKpiUrlBuilder = miningKpiUrlBuilder;
	}

	@Override
	public KpiEmailAlertInfo getAlertInfoOrNull(MiningKpi miningKpi, AggregationResultV3 requestResult,
			MiningProcessUpdatedKpiAlertKafkaConsumer.ScopeStatistics scopeStatistics) {

		// The first data entry holds the count being checked; in percentage mode, sequence and
		// activity KPIs also need a second entry.
		AggregatedDataV3 dataResult = requestResult.getData().get(0).getAggregatedDataV3();

		Long kpiValue = KpiAlertHandlerHelper.getTotalCountFromRequest(dataResult);

		if (miningKpi.getDisplayType() == KpiDisplayType.PERCENTAGE) {
			Long invertedCount = 0L;
			Long caseCount = 0L;
			Long eventCount = 0L;
			Long sequenceCount = 0L;

			// Sequence and activity KPIs take their complement from the second result and leave
			// the scope counts at 0; other KPIs take the scope counts and leave invertedCount at
			// 0.
			if (KpiTypeHelper.isSequenceKpi(miningKpi) || KpiTypeHelper.isActivityKpi(miningKpi)) {
				AggregatedDataV3 invertedDataResult = requestResult.getData().get(1).getAggregatedDataV3();
				invertedCount = KpiAlertHandlerHelper.getTotalCountFromRequest(invertedDataResult);
			} else {
				// Scope statistics are needed only here; a non-percentage KPI, or a sequence or
				// activity KPI, may pass null.
				if (scopeStatistics == null) {
					throw new IllegalArgumentException(
							"SLA KPI with percentage display cannot have null scopeStatistics!");
				}

				caseCount = scopeStatistics.caseCount();
				eventCount = scopeStatistics.eventCount();
				sequenceCount = scopeStatistics.sequenceCount();
			}

			// The percentage replaces the raw total, and the long cast drops any fractional part.
			kpiValue = (long) CalculateCountPercentageFunction.getCountPercentage(miningKpi, caseCount, eventCount,
					sequenceCount, kpiValue, invertedCount);
		}

		// Expects the KPI to have a threshold with an enabled alert, since its value is read
		// directly below.
		MiningKpiThreshold threshold = KpiAlertHandlerHelper.getThresholdFromKpi(miningKpi);

		// The comparison is strict: with a threshold of 10, a value of 10 gives no alert, and 11
		// gives alert info holding 11.
		if (threshold.getThresholdValue() < kpiValue) {
			return new KpiEmailAlertInfo(miningKpi, kpiValue);
		} else {
			return null;
		}
	}

	@Override
	public MailRequest buildMailRequest(KpiEmailAlertInfo kpiAlert, String[] securedSubscribers,
			MiningProcess miningProcess, AlertingHelpers.AlertingTimePeriod startAndEndTime) {
		// Creates a fresh builder for each call and delegates to the package-private overload that
		// accepts one.
		MailRequestBuilder builder = new MailRequestBuilder();
		return buildMailRequest(kpiAlert, securedSubscribers, miningProcess, startAndEndTime, builder);
	}

	MailRequest buildMailRequest(KpiEmailAlertInfo kpiAlert, String[] securedSubscribers, MiningProcess miningProcess,
			AlertingHelpers.AlertingTimePeriod startAndEndTime, MailRequestBuilder builder) {
		MiningKpi kpi = kpiAlert.miningKpi();
		MiningKpiTypeSla slaKpi = (MiningKpiTypeSla) kpi.getKpiType();
		// Converts the SLA's duration with the converter registered for its unit option, then
		// truncates it to a whole number for display.
		long thresholdDuration = (long) MiningKpiDtoConverterUtil.KPI_DURATION_UNIT_MAP.get(slaKpi.getDurationUnitOption())
				.fromMillisToDuration(slaKpi.getDuration());

		final String fallbackSubject = String.format("Process HQ: %s in %s has violated the alert threshold",
				kpi.getName(), miningProcess.getName());
		// Every value must be non-null because ImmutableMap rejects nulls. percentOrEmpty is "%"
		// only for percentage display, so the template can print "42%" or "42".
		final Map<String, Object> emailProps = ImmutableMap.<String, Object>builder().put("kpiName", kpi.getName())
				.put("scopeName", kpi.getMiningScope().getName()).put("processName", miningProcess.getName())
				.put("viewKpiUrl", miningKpiUrlBuilder.getViewKpiUrl(miningProcess.getUuid(), kpi.getId(), startAndEndTime))
				.put("violationValue", kpiAlert.violationValue().longValue())
				.put("percentOrEmpty", kpi.getDisplayType() == KpiDisplayType.PERCENTAGE ? "%" : "")
				.put("thresholdDuration", thresholdDuration)
				.put("thresholdDurationTimeUnit", slaKpi.getDurationUnitOption().getText().toLowerCase())
				.put("durationType", getKpiDurationTypeAsString(kpi.getFields()))
				.put("date_startDate", startAndEndTime.startTime().getTime())
				.put("date_endDate", startAndEndTime.endTime().getTime())
				.put("displayType", kpi.getDisplayType().toString()).build();

		return builder.buildMailRequest(securedSubscribers, fallbackSubject,
				MailBody.getModernEmailPath("slaKpiAlert"), emailProps);
	}

	/**
	 * Classifies the KPI by the first element of the set. A sequence field gives "sequence", an
	 * activity field gives "activity", and a null or empty set or any other field type gives
	 * "case". With several fields, the choice follows the set's iteration order.
	 */
	private String getKpiDurationTypeAsString(Set<MiningKpiField> kpiFields) {
		MiningKpiField field;
		if(kpiFields != null && (field = kpiFields.stream().findFirst().orElse(null)) != null) {
			if(field instanceof MiningKpiFieldSequence) {
				return "sequence";
			}
			else if (field instanceof MiningKpiFieldActivity) {
				return "activity";
			}
		}

		return "case";
	}

	@Override
	public Class<? extends MiningKpiType> getSupportedKpiType() {
		// Key under which KpiAlertHandlerProvider registers this handler; it matches only a KPI
		// type of exactly this class.
		return MiningKpiTypeSla.class;
	}
}
