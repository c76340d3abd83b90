/*
 * Converts SLA durations between KPI units and milliseconds. Each constant ties a
 * KpiSlaDurationUnitOption to its length in milliseconds, built from the constant before it, and
 * resolveDurationUnit picks the largest unit no longer than a given duration.
 */
package com.torneno.processHq.persistence.entities.customKpi.sla;

import java.util.Arrays;

public enum KpiSlaDurationUnitInMilliseconds {
    SECOND(KpiSlaDurationUnitOption.SECONDS, 1000),
    /**
     * Enum constants are built in declaration order, so each length can only use constants
     * declared above it.
     */
    MINUTE(KpiSlaDurationUnitOption.MINUTES, 60 * SECOND.millis),
    HOUR(KpiSlaDurationUnitOption.HOURS, 60 * MINUTE.millis),
    DAY(KpiSlaDurationUnitOption.DAYS, 24 * HOUR.millis),
    WEEK(KpiSlaDurationUnitOption.WEEKS, 7 * DAY.millis),
    /**
     * Month and year use average lengths: MONTH is 30.44 × 86,400,000 = 2,630,016,000 ms, and YEAR
     * is 31,557,600,000 ms.
     */
    MONTH(KpiSlaDurationUnitOption.MONTHS, 30.44 * DAY.millis),
    YEAR(KpiSlaDurationUnitOption.YEARS, 365.25 * DAY.millis);

    private final KpiSlaDurationUnitOption durationUnit;
    private final double millis;

    KpiSlaDurationUnitInMilliseconds(final KpiSlaDurationUnitOption durationUnit, final double millis) {
        this.durationUnit = durationUnit;
        this.millis = millis;
    }

    public double getMilliseconds() {
        return millis;
    }

    public double toMilliseconds(final double duration) {
        return duration * millis;
    }

    public double fromMillisToDuration(final double durationMillis) {
        // Rounds to the nearest whole unit, so on MINUTE 90,000 ms gives 2 and 89,999 ms gives 1.
        return Math.round(durationMillis / millis);
    }

    /**
     * Matches the KpiSlaDurationUnitOption constant name, such as "DAYS", not this enum's own
     * names like DAY. Any other value, including null, throws.
     */
    public static KpiSlaDurationUnitInMilliseconds getBySlaDurationUnitName(final String slaDurationUnitName) {
        return Arrays.stream(values())
                .filter((durationUnit) -> durationUnit.durationUnit.name().equals(slaDurationUnitName))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Not supported duration unit name: '" +
                        slaDurationUnitName + "'"));
    }

    /**
     * The absolute value makes negative durations resolve like positive ones: -5,400,000 ms is 90
     * minutes and gives HOUR.
     */
    public static KpiSlaDurationUnitInMilliseconds resolveDurationUnit(final long durationMs) {
        long ms = Math.abs(durationMs);

        KpiSlaDurationUnitInMilliseconds unit;
        if (ms < MINUTE.millis)
            unit = SECOND;
        else if (ms < HOUR.millis)
            unit = MINUTE;
        else if (ms < DAY.millis)
            unit = HOUR;
        else if (ms < WEEK.millis)
            unit = DAY;
        else if (ms < MONTH.millis)
            unit = WEEK;
        else if (ms < YEAR.millis)
            unit = MONTH;
        else
            unit = YEAR;
        return unit;
    }
}
