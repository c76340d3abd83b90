/*
 * Decides whether a count-type KPI breached its threshold and builds the alert email for it.
 * getAlertInfoOrNull takes the total count from the first aggregation result, turns it into a
 * percentage using scope statistics when the KPI displays percentages, and returns alert info when
 * the value exceeds the threshold. buildMailRequest fills the "countKpiAlert" template with KPI,
 * view, process, period, value and label properties plus a link from MiningKpiUrlBuilder. The
 * casts in the label helpers require KPIs of type MiningKpiTypeCount, the type this handler
 * reports as supported.
 */
package com.torneno.processHq.messaging.process.alert;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.process.engine.MailBody;
import com.torneno.process.engine.MailRequest;
import com.torneno.process.engine.MailRequestBuilder;
import com.torneno.processHq.function.customKpi.CalculateCountPercentageFunction;
import com.torneno.processHq.messaging.process.MiningProcessUpdatedKpiAlertKafkaConsumer;
import com.torneno.processHq.persistence.entities.customKpi.KpiDisplayType;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiThreshold;
import com.torneno.processHq.persistence.entities.customKpi.count.KpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.processminingclient.generated.model.AggregatedDataV3;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.AggregationResultV3DataInner;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class CountKpiAlertHandler implements KpiAlertHandler {
    private final MiningKpiUrlBuilder miningKpiUrlBuilder;

    /**
     * Label strings that become template properties in buildMailRequest.
     */
    static final String CASE = "Case";
    static final String OCCURRENCE = "Occurrence";
    static final String ATTRIBUTE = "Attribute";
    static final String ACTIVITY = "Activity";
    static final String SEQUENCE = "Sequence";

    public CountKpiAlertHandler(MiningKpiUrlBuilder miningKpiUrlBuilder) {
        this.miningKpiUrlBuilder = miningKpiUrlBuilder;
    }

    /**
     * For OCCURRENCE counts it returns Activity only when the first field's class is exactly
     * MiningKpiFieldActivity, since subclasses fail the getClass comparison. Every other case,
     * including no fields, returns Sequence. Any other count option returns Case.
     */
    String getOccurrenceType(MiningKpi miningKpi) {
        MiningKpiTypeCount miningKpiTypeCount = (MiningKpiTypeCount) miningKpi.getKpiType();
        if (miningKpiTypeCount.getKpiCountOption().equals(KpiCountOption.OCCURRENCE)) {

            MiningKpiField miningKpiField = miningKpi.getFields().stream().findFirst().orElse(null);
            if ((miningKpiField != null ? miningKpiField.getClass() : null) == MiningKpiFieldActivity.class) {
                return ACTIVITY;
            } else {
                return SEQUENCE;
            }
        }
        return CASE;
    }

    String getCountType(MiningKpi miningKpi) {
        MiningKpiTypeCount miningKpiTypeCount = (MiningKpiTypeCount) miningKpi.getKpiType();
        return miningKpiTypeCount.getKpiCountOption().equals(KpiCountOption.OCCURRENCE) ? OCCURRENCE : CASE;
    }


    /**
     * Uses the same exact-class check. Unlike getOccurrenceType, an empty field list or an unknown
     * field type yields Attribute here.
     */
    String getFieldType(MiningKpi miningKpi) {
        MiningKpiField miningKpiField = miningKpi.getFields().stream().findFirst().orElse(null);
        if ((miningKpiField != null ? miningKpiField.getClass() : null) == MiningKpiFieldActivity.class) {
            return ACTIVITY;
        } else if ((miningKpiField != null ? miningKpiField.getClass() : null) == MiningKpiFieldSequence.class) {
            return SEQUENCE;
        } else {
            return ATTRIBUTE;
        }
    }


    @Override
    public KpiEmailAlertInfo getAlertInfoOrNull(MiningKpi miningKpi, AggregationResultV3 requestResult,
            MiningProcessUpdatedKpiAlertKafkaConsumer.ScopeStatistics scopeStatistics) {
        // Only the first data entry is read; an empty data list throws IndexOutOfBoundsException.
        AggregatedDataV3 dataResult = requestResult.getData().get(0).getAggregatedDataV3();
        Long kpiValue = KpiAlertHandlerHelper.getTotalCountFromRequest(dataResult);

        if (miningKpi.getDisplayType() == KpiDisplayType.PERCENTAGE) {
            if (scopeStatistics == null) {
                throw new IllegalArgumentException("Count KPI with percentage display cannot have null scopeStatistics!");
            }

            // The percentage is truncated by the long cast, so 42.7 becomes 42.
            kpiValue =
                    (long) CalculateCountPercentageFunction.getCountPercentage(miningKpi, scopeStatistics.caseCount(), scopeStatistics.eventCount(),
                            scopeStatistics.sequenceCount(), kpiValue, 0L);
        }

        MiningKpiThreshold threshold = KpiAlertHandlerHelper.getThresholdFromKpi(miningKpi);
        if (threshold != null) {
            // The comparison is strict: with a threshold of 100, a value of 100 gives null and 101
            // raises an alert.
            if (threshold.getThresholdValue() < kpiValue) {
                return new KpiEmailAlertInfo(miningKpi, kpiValue);
            }
        } else {
            // A KPI without a threshold never alerts.
            return null;
        }

        return null;
    }

    @Override
    public MailRequest buildMailRequest(KpiEmailAlertInfo kpiAlert, String[] securedSubscribers, MiningProcess miningProcess,
            AlertingHelpers.AlertingTimePeriod startAndEndTime) {
        MailRequestBuilder builder = new MailRequestBuilder();
        // The package-private overload accepts the builder so that a different one can be
        // supplied.
        return buildMailRequest(kpiAlert, securedSubscribers, miningProcess, startAndEndTime, builder);
    }

    MailRequest buildMailRequest(KpiEmailAlertInfo kpiAlert, String[] securedSubscribers, MiningProcess miningProcess,
            AlertingHelpers.AlertingTimePeriod startAndEndTime, MailRequestBuilder builder) {
        MiningKpi kpi = kpiAlert.miningKpi();
        MiningKpiThreshold threshold = KpiAlertHandlerHelper.getThresholdFromKpi(kpi);
        // The threshold is fetched again; if it is absent, no mail is built and null is returned.
        if (threshold == null) {
            return null;
        }
        // Both values are narrowed to int for the template, so a long outside the int range would
        // wrap.
        int thresholdValue = threshold.getThresholdValue().intValue();
        int kpiValue = kpiAlert.violationValue().intValue();
        String fallbackSubject = String.format("Threshold Alert for %s", kpi.getName());
        // ImmutableMap rejects null values, so every property, for example the view name, must be
        // non-null or build throws.
        Map<String, Object> emailProps = ImmutableMap.<String, Object>builder()
                .put("kpiName", kpi.getName())
                .put("viewName", kpi.getMiningScope().getName())
                .put("processName", miningProcess.getName())
                .put("date_startDate", startAndEndTime.startTime().getTime())
                .put("date_endDate", startAndEndTime.endTime().getTime())
                .put("displayType", kpi.getDisplayType().toString())
                .put("kpiValue", kpiValue)
                .put("occurrenceType", getOccurrenceType(kpi))
                .put("countType", getCountType(kpi))
                .put("fieldType", getFieldType(kpi))
                .put("thresholdValue", thresholdValue)
                .put("viewKpiUrl", miningKpiUrlBuilder.getViewKpiUrl(miningProcess.getUuid(), kpi.getId(), startAndEndTime))
                .build();

        return builder.buildMailRequest(securedSubscribers, fallbackSubject, MailBody.getModernEmailPath("countKpiAlert"), emailProps);
    }

    @Override
    public Class<? extends MiningKpiType> getSupportedKpiType() {
        return MiningKpiTypeCount.class;
    }

}
