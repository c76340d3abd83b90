/*
 * Decides whether a duration KPI has breached its alert threshold and, if it has, builds the alert
 * email for it. getAlertInfoOrNull reads the first value of the first value column in the
 * aggregation result. It converts that value from milliseconds into the coarser unit of the KPI's
 * unit option and compares it with the first threshold that has an enabled alert. A non-null
 * result then goes to buildMailRequest, which puts the same unit, the threshold and the measured
 * value into template properties. getSupportedKpiType ties this handler to MiningKpiTypeDuration
 * so the provider can select it.
 */
package com.torneno.processHq.messaging.process.alert;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.process.engine.MailBody;
import com.torneno.process.engine.MailRequest;
import com.torneno.process.engine.MailRequestBuilder;
import com.torneno.processHq.messaging.process.MiningProcessUpdatedKpiAlertKafkaConsumer;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiThreshold;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.torneno.processHq.utils.MillisToUnitOfTimeConverterUtils;
import com.torneno.processminingclient.generated.model.AggregatedDataV3;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.GroupingColumnValuesInner;
import com.torneno.processminingclient.generated.model.ValueColumn;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class DurationKpiAlertHandler implements KpiAlertHandler {
    private static final Logger LOG = Logger.getLogger(DurationKpiAlertHandler.class);

    private final MillisToUnitOfTimeConverterUtils millisToUnitOfTimeConverterUtils;
    private final MiningKpiUrlBuilder miningKpiUrlBuilder;

    public DurationKpiAlertHandler(MillisToUnitOfTimeConverterUtils millisToUnitOfTimeConverterUtils,
                                   MiningKpiUrlBuilder miningKpiUrlBuilder) {
        this.millisToUnitOfTimeConverterUtils = millisToUnitOfTimeConverterUtils;
        this.miningKpiUrlBuilder = miningKpiUrlBuilder;
    }

    /**
     * Returns null when the result has no value column, when no threshold has an enabled alert, or
     * when the duration is at or below the threshold. Scope statistics must be null for this KPI
     * type; otherwise IllegalArgumentException is thrown before any data is read.
     */
    @Override
    public KpiEmailAlertInfo getAlertInfoOrNull(MiningKpi miningKpi, AggregationResultV3 requestResult, MiningProcessUpdatedKpiAlertKafkaConsumer.ScopeStatistics scopeStatistics) {
        if (scopeStatistics != null) {
            throw new IllegalArgumentException("Duration KPI should be provided null scopeStatistics");
        }
        String thresholdUnit = getUnitForKpi(miningKpi);
        // Only the first data entry is read, so the result must contain at least one.
        AggregatedDataV3 dataResult = requestResult.getData().get(0).getAggregatedDataV3();
        // findFirst stops at the first ValueColumn, so any later value columns are ignored.
        Optional<Double> durationOptional = dataResult.getColumns().stream()
            .filter(c -> c.getActualInstance() instanceof ValueColumn)
            .map(c -> {
                ValueColumn valueColumn = c.getValueColumn();
                List<GroupingColumnValuesInner> values = valueColumn.getValues();
                // An empty value column counts as a duration of 0, which only exceeds a negative
                // threshold.
                if(values.isEmpty()) {
                    return 0D;
                }
                // Only the first value is used
                long durationMillis = values.get(0).getBigDecimal().longValue();
                // A conversion failure is logged and treated as 0 rather than aborting the whole
                // check.
                try {
                    return millisToUnitOfTimeConverterUtils.convertToUnitOfTime(
                        thresholdUnit,
                        durationMillis,
                        2
                    );
                } catch (ScriptException e) {
                    LOG.error(e);
                    return 0D;
                }
            })
            .findFirst();

        // With no ValueColumn there is nothing to measure, so no alert is raised.
        if (durationOptional.isEmpty()) {
            return null;
        }
        Double duration = durationOptional.get();
        MiningKpiThreshold threshold = KpiAlertHandlerHelper.getThresholdFromKpi(miningKpi);
        // The comparison is strict: with a threshold of 3, a measured 3.0 gives no alert, while
        // 3.25 yields alert info carrying 3.25.
        if(threshold == null || threshold.getThresholdValue() >= duration) {
            return null;
        } else {
            return new KpiEmailAlertInfo(miningKpi, duration);
        }
    }

    /**
     * Casts the KPI type, so it must be a MiningKpiTypeDuration. Each unit option maps to the
     * larger of its two units, and AUTOMATIC is treated like DAYS_AND_HOURS. The switch lists
     * every case with no default, so a new constant in that enum needs a case here.
     */
    @NotNull
    private static String getUnitForKpi(MiningKpi miningKpi) {
        MiningKpiTypeDuration miningKpiTypeDuration = (MiningKpiTypeDuration) miningKpi.getKpiType();
        return switch (miningKpiTypeDuration.getKpiUnitOption()) {
            case AUTOMATIC, DAYS_AND_HOURS -> "DAYS";
            case HOURS_AND_MINUTES -> "HOURS";
            case MINUTES_AND_SECONDS -> "MINUTES";
            case WEEKS_AND_DAYS -> "WEEKS";
            case MONTHS_AND_WEEKS -> "MONTHS";
            case YEARS_AND_MONTHS -> "YEARS";
        };
    }

    @Override
    public MailRequest buildMailRequest(KpiEmailAlertInfo kpiEmailAlertInfo, String[] securedSubscribers, MiningProcess miningProcess, AlertingHelpers.AlertingTimePeriod
        startAndEndTime) {
        // Creates a fresh builder for each call and passes it to the package-private overload,
        // which takes the builder as a parameter.
        MailRequestBuilder builder = new MailRequestBuilder();
        return buildMailRequest(kpiEmailAlertInfo, securedSubscribers, miningProcess, startAndEndTime, builder);
    }

    MailRequest buildMailRequest(KpiEmailAlertInfo kpiEmailAlertInfo, String[] securedSubscribers, MiningProcess miningProcess, AlertingHelpers.AlertingTimePeriod
        startAndEndTime, MailRequestBuilder builder) {
        MiningKpi kpi = kpiEmailAlertInfo.miningKpi();
        MiningKpiTypeDuration durationKpi = (MiningKpiTypeDuration)kpi.getKpiType();
        // The unit string used for the comparison, lowercased (e.g. "DAYS" becomes "days"), labels
        // both the actual value and the threshold value.
        String kpiUnit = getUnitForKpi(kpi).toLowerCase();
        // Takes the threshold with the enabled alert, the same one the duration was compared against.
        Double thresholdValue = KpiAlertHandlerHelper.getThresholdFromKpi(kpi).getThresholdValue();

        // For example, a threshold of 4.0 renders as 4, while a measured 4.5 stays 4.5.
        Number thresholdDurationValue = getIntIfWholeNumber(thresholdValue);
        Number actualKpiDuration = getIntIfWholeNumber(kpiEmailAlertInfo.violationValue().doubleValue());

        final String fallbackSubject = String.format("Process HQ: %s in %s has violated the alert threshold", kpi.getName(), miningProcess.getName());
        // Guava's ImmutableMap rejects null values and duplicate keys, so every getter here must
        // return non-null for the build to succeed. Dates are passed as getTime() millisecond
        // values.
        final Map<String, Object> emailProps = ImmutableMap.<String, Object> builder()
            .put("kpiName", kpi.getName())
            .put("processName", miningProcess.getName())
            .put("viewKpiUrl", miningKpiUrlBuilder.getViewKpiUrl(miningProcess.getUuid(), kpi.getId(), startAndEndTime))
            .put("viewName", kpi.getMiningScope().getName())
            .put("durationMeasure", String.valueOf(durationKpi.getKpiMeasureOption()).toLowerCase())
            .put("actualDuration", actualKpiDuration)
            .put("actualDurationTimeUnit", kpiUnit)
            .put("thresholdDuration", thresholdDurationValue)
            .put("thresholdDurationTimeUnit", kpiUnit)
            .put("date_startDate", startAndEndTime.startTime().getTime())
            .put("date_endDate", startAndEndTime.endTime().getTime())
            .build();

        // Uses the durationKpiAlert modern template, with the formatted subject as the fallback.
        return builder.buildMailRequest(securedSubscribers, fallbackSubject, MailBody.getModernEmailPath("durationKpiAlert"), emailProps);
    }

    @Override
    public Class<? extends MiningKpiType> getSupportedKpiType() {
        // Key under which KpiAlertHandlerProvider registers this handler; it matches only a KPI
        // type of exactly this class.
        return MiningKpiTypeDuration.class;
    }

    /**
     * Returns an Integer when the value has no fractional part and fits in an int, otherwise the
     * Double itself. For example, 7.0 gives 7 and 7.5 gives 7.5, while 3.0E10 stays a Double
     * because intValue saturates at Integer.MAX_VALUE.
     */
    Number getIntIfWholeNumber(Double doubleVal) {
        if(doubleVal.intValue() == doubleVal.doubleValue()) {
            return doubleVal.intValue();
        }
        return doubleVal;
    }
}
