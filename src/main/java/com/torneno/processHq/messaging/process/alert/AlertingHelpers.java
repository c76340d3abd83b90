/*
 * Works out the time window that a KPI alert check covers. calculateTimePeriodForAlerting picks a
 * frequency through getAlertingFrequency, or monthly when the feature is off.
 * getEndOfMostRecentFullPeriod ends the window one millisecond before the current UTC day, week
 * (starting Monday) or month. The window starts at the first alert's last alert end time, or
 * otherwise one calendar period before the end. Frequencies are ranked by fixed hour counts, and
 * all date arithmetic is in UTC.
 */
package com.torneno.processHq.messaging.process.alert;

import com.torneno.miningdatasync.schedule.MiningScheduleFrequencyType;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.processHq.persistence.entities.customKpi.KpiAggregationType;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiAlert;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiThreshold;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.Optional;

@SuppressFBWarnings("SF_SWITCH_NO_DEFAULT")
public final class AlertingHelpers {

    /**
     * Used when the KPI has no aggregation or alert frequency is disabled.
     */
    private static final MiningScheduleFrequencyType DEFAULT_FREQUENCY = MiningScheduleFrequencyType.MONTHLY;

    private static final int HOURS_IN_ONE_DAY = 24;
    private static final int HOURS_IN_ONE_WEEK = HOURS_IN_ONE_DAY * 7;
    /**
     * A 720-hour month is used only to rank frequencies, never for date arithmetic.
     */
    private static final int HOURS_IN_ONE_MONTH = HOURS_IN_ONE_DAY * 30;


    private AlertingHelpers() {
        // Utility Class
    }

    /**
     * Thresholds without alerts are skipped. Throws NoSuchElementException when no threshold of
     * the KPI has an alert.
     */
    public static MiningKpiAlert getFirstAlertFromKpi(MiningKpi miningKpi) {
        return findFirstAlert(miningKpi).orElseThrow();
    }

    /**
     * The alert that holds the KPI's last alert end time, read and written through
     * getFirstAlertFromKpi and read by calculateTimePeriodForAlerting.
     */
    private static Optional<MiningKpiAlert> findFirstAlert(MiningKpi miningKpi) {
        // The order follows getThresholds and then each threshold's alerts; thresholds with no
        // alerts contribute nothing.
        return miningKpi.getThresholds().stream()
                .flatMap(miningKpiThreshold -> miningKpiThreshold.getAlerts().stream())
                .findFirst();
    }

    /**
     * Returns the coarser of the process schedule frequency and the KPI aggregation. For example,
     * a WEEKLY process (168) with a DAYS KPI (DAILY, 24) yields WEEKLY. On a tie the KPI-derived
     * value is returned, which is the same frequency.
     */
    public static MiningScheduleFrequencyType getAlertingFrequency(MiningScheduleFrequencyType processFrequency,
            KpiAggregationType kpiFrequency, boolean isAlertFrequencyEnabled) {
        if (kpiFrequency != null && isAlertFrequencyEnabled) {
            MiningScheduleFrequencyType kpiFrequencyAsScheduleFrequency = convertKpiFrequencyToProcessFrequency(kpiFrequency);
            int processFrequencyNumeric = processScheduleFrequencyAsNumeric(processFrequency);
            int kpiFrequencyNumeric = processScheduleFrequencyAsNumeric(kpiFrequencyAsScheduleFrequency);
            if (processFrequencyNumeric > kpiFrequencyNumeric) {
                return processFrequency;
            }
            return kpiFrequencyAsScheduleFrequency;
        } else {
            return DEFAULT_FREQUENCY;
        }
    }

    /**
     * Calendar subtraction in UTC, where minusMonths clamps to the last valid day: an end on the
     * 31st goes back to the 30th of a 30-day month. A null endTimeMs throws NullPointerException
     * on unboxing.
     */
    public static long subtractFrequencyFromTime(Long endTimeMs, MiningScheduleFrequencyType frequency) {
        LocalDateTime endDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(endTimeMs), ZoneOffset.UTC);
        LocalDateTime startTime;
        switch (frequency) {
        case DAILY:
            startTime = endDateTime.minusDays(1);
            break;
        case WEEKLY:
            startTime = endDateTime.minusWeeks(1);
            break;
        case MONTHLY:
            startTime = endDateTime.minusMonths(1);
            break;
        default:
            // Any frequency other than the three handled ones throws IncompatibleClassChangeError.
            throw new IncompatibleClassChangeError();
        }
        return startTime.toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    /**
     * Example: Wednesday 15:00 UTC with WEEKLY moves back to Monday 00:00, and subtracting 1 ms
     * gives Sunday 23:59:59.999. With DAILY the same input gives Tuesday's last millisecond.
     */
    public static long getEndOfMostRecentFullPeriod(long currentTimeMs, MiningScheduleFrequencyType frequency) {
        // If the frequency is not daily, choose the most recent Nth day:
        LocalDateTime currentDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(currentTimeMs), ZoneOffset.UTC);

        switch (frequency) {
        case WEEKLY:
            // previousOrSame means that on a Monday the current week starts today, so the result
            // is the end of the previous Sunday.
            currentDateTime = currentDateTime.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
            break;
        case MONTHLY:
            currentDateTime = currentDateTime.with(TemporalAdjusters.firstDayOfMonth());
            break;
        default:
            // Do Nothing
        }

        // Always go back to the beginning of the current day
        currentDateTime = currentDateTime.toLocalDate().atStartOfDay();
        // Go back to the previous day for the last full period end time
        return currentDateTime.toInstant(ZoneOffset.UTC).toEpochMilli() - 1;
    }

    private static int processScheduleFrequencyAsNumeric(MiningScheduleFrequencyType miningScheduleFrequencyType) {
        return switch (miningScheduleFrequencyType) {
            case DAILY -> HOURS_IN_ONE_DAY;
            case WEEKLY -> HOURS_IN_ONE_WEEK;
            case MONTHLY -> HOURS_IN_ONE_MONTH;
            default -> throw new IncompatibleClassChangeError();
        };
    }

    static MiningScheduleFrequencyType convertKpiFrequencyToProcessFrequency(KpiAggregationType kpiAggregationType) {
        return switch (kpiAggregationType) {
            case DAYS -> MiningScheduleFrequencyType.DAILY;
            case WEEKS -> MiningScheduleFrequencyType.WEEKLY;
            case MONTHS -> MiningScheduleFrequencyType.MONTHLY;
            default -> throw new IncompatibleClassChangeError();
        };
    }

    public record AlertingTimePeriod(Timestamp startTime, Timestamp endTime) {
    }

    public static AlertingTimePeriod calculateTimePeriodForAlerting(MiningKpi miningKpi, MiningSyncSchedule processSyncSchedule,
            Date jobStartDate, boolean isAlertFrequencyEnabled) {
        // Falls back to the current time when no job start date is given.
        long startTime = jobStartDate != null ? jobStartDate.getTime() : System.currentTimeMillis();
        // When the flag is false, processSyncSchedule and the KPI aggregation are not read.
        MiningScheduleFrequencyType alertingFrequency = isAlertFrequencyEnabled ?
                getAlertingFrequency(processSyncSchedule.getFrequency(), miningKpi.getDefaultAggregation(), isAlertFrequencyEnabled) :
                DEFAULT_FREQUENCY;
        long endOfMostRecentFullPeriod = getEndOfMostRecentFullPeriod(startTime, alertingFrequency);
        // With no alert, or a null last end time, the start is one period before the end. For
        // MONTHLY, end + 1 is the start of the current month, so the start becomes the start of
        // the previous month. The fallback argument is computed even when an alert exists.
        long startOfMostRecentFullPeriod = findFirstAlert(miningKpi)
                .map(MiningKpiAlert::getLastAlertEndTimeMs)
                .orElse(subtractFrequencyFromTime(endOfMostRecentFullPeriod + 1, alertingFrequency));

        Timestamp startOfTimePeriod = convertLongToTimestamp(startOfMostRecentFullPeriod);
        Timestamp endOfTimePeriod = convertLongToTimestamp(endOfMostRecentFullPeriod);
        return new AlertingTimePeriod(startOfTimePeriod, endOfTimePeriod);
    }

    /**
     * Timestamp.valueOf reads the UTC wall-clock fields in the JVM default time zone, so getTime()
     * returns the input millis only when that zone is UTC.
     */
    private static Timestamp convertLongToTimestamp(long epochMillis) {
        return Timestamp.valueOf(
                LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMillis), ZoneOffset.UTC));
    }
}
