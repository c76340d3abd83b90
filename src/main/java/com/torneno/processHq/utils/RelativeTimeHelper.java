package com.torneno.processHq.utils;

import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;

/**
 * This class is used to calculate the actual start time for a given {@link ProcessMiningFilterGroupAnalysisTimePeriod}.
 * The start of the day is taken in the provided local zone id and returned as a UTC timestamp.
 */
public final class RelativeTimeHelper {
  private RelativeTimeHelper() {}

  /**
   * Returns the local midnight of the start day, expressed as UTC wall-clock time. In a zone at
   * UTC+2, the result reads 22:00 on the previous day.
   */
  public static Timestamp calculateStartTime(
      final ProcessMiningFilterGroupAnalysisTimePeriod analysisTimePeriod,
      final LocalDate today,
      final LocalDate earliestRealStartDate,
      final ZoneId localZoneId
  ) {
    LocalDate startDay;
    switch (analysisTimePeriod) {
    case LAST_7_DAYS:
      startDay = today.minusDays(7);
      break;
    case LAST_1_MONTH:
      // minusMonths clamps to the month's last valid day, so going back one month from day 31 can
      // land on day 28, 29 or 30.
      startDay = today.minusMonths(1);
      break;
    case LAST_3_MONTHS:
      startDay = today.minusMonths(3);
      break;
    case LAST_6_MONTHS:
      startDay = today.minusMonths(6);
      break;
    case LAST_12_MONTHS:
      startDay = today.minusYears(1);
      break;
    case YEAR_TO_DATE:
      startDay = today.with(TemporalAdjusters.firstDayOfYear()); // e.g. January 1
      break;
    case ALL_TIME:
      startDay = earliestRealStartDate;
      break;
    default:
      // Any enum constant added later fails here until it gets a case.
      throw new IllegalStateException("Unexpected value: " + analysisTimePeriod);
    }

    // Null only arises for ALL_TIME with no earliest date. In that case the epoch day's midnight
    // is used without any zone conversion.
    if (startDay == null) {
      startDay = Instant.ofEpochMilli(0).atOffset(ZoneOffset.UTC).toLocalDate();
      return Timestamp.valueOf(startDay.atStartOfDay());
    }

    return localMidnightAsUtcWallClock(startDay, localZoneId);
  }

  /**
   * Returns the end of the given day: the local midnight that starts the next day, expressed as
   * UTC wall-clock time like the start.
   */
  public static Timestamp calculateEndTime(final LocalDate today, final ZoneId localZoneId) {
    return localMidnightAsUtcWallClock(today.plusDays(1), localZoneId);
  }

  private static Timestamp localMidnightAsUtcWallClock(final LocalDate day, final ZoneId localZoneId) {
    final ZonedDateTime localStartOfDay = day.atStartOfDay(localZoneId);
    return Timestamp.valueOf(localStartOfDay.withZoneSameInstant(ZoneId.of("UTC")).toLocalDateTime());
  }
}
