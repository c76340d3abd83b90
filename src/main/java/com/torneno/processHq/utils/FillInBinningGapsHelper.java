/*
 * Turns date-bin labels from the mining server into ordered, localized labels for day, week or
 * month grouping. Each label is parsed to a LocalDate, trying the server format first and then the
 * display format. The dates are optionally de-duplicated, sorted and filled so that no bin is
 * missing. They are then formatted back with the locale's date-picker pattern, or "MMMM yyyy" for
 * months. A week is held internally as its Monday and shown as a start-to-end range. Parse
 * failures reach callers as IllegalArgumentException.
 */
package com.torneno.processHq.utils;

import com.torneno.core.expr.exceptions.AppianScriptException;
import com.torneno.globalization.CalendarUtils;
import com.torneno.processminingclient.generated.model.DateBinning;
import com.ibm.icu.text.SimpleDateFormat;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

public final class FillInBinningGapsHelper {
    /**
     * Used both to join week start and end when formatting and to cut a formatted week label back
     * to its start date when parsing, so both sides depend on the same string.
     */
    private static final String WEEK_DELIMITER = " - ";

    public enum GroupingBy {
        DAY, WEEK, MONTH
    }

    private FillInBinningGapsHelper() {
    }

    /**
     * Keeps intervalGrouping first in its own order, including its own duplicates, then appends
     * each additional value not yet present; e.g. ["a","b"] + ["b","c","c"] gives ["a","b","c"].
     * On null or empty additions the original array object is returned.
     */
    public static String[] combineIntervalArrays(String[] intervalGrouping, String[] additionalIntervals) {
        if (additionalIntervals == null || additionalIntervals.length == 0) {
            return intervalGrouping;
        }

        List<String> combinedIntervals = new ArrayList<>(Arrays.asList(intervalGrouping));
        for (String interval : additionalIntervals) {
            if (!combinedIntervals.contains(interval)) {
                combinedIntervals.add(interval);
            }
        }
        return combinedIntervals.toArray(new String[] {});
    }

    /**
     * Example for DAY: ["2023-01-03","2023-01-01","2023-01-01"] is de-duplicated, parsed and
     * sorted, then filled to 1, 2 and 3 January and formatted with the date-picker pattern. A
     * DateTimeParseException is rethrown as IllegalArgumentException carrying the same message.
     */
    public static List<String> orderDistinctIntervalsAndFillInGaps(String[] intervals, String grouping, Locale locale,
            String calendarId) {
        try {
            List<String> distinctIntervals = new ArrayList<>(Arrays.stream(intervals).distinct().toList());
            GroupingBy groupingBy = groupingStringToGroupingBy(grouping);
            List<LocalDate> dates = parseDates(distinctIntervals, groupingBy, locale, calendarId);
            dates = dates.stream().sorted().toList();
            dates = fillInGaps(dates, groupingBy);
            return formatDates(dates, groupingBy, locale, calendarId);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * The mining server formats weekly intervals as ISO 8601 (YYYY-Www).
     * This method reformats the intervals into the locale's display format; a week such as 2023-W06 becomes its
     * start and end dates joined by " - ".
     */
    public static List<String> formatIntervalsForDisplay(String[] intervals, String grouping, Locale locale,
            String calendarId) {
        try {
            List<String> dateStrings = Arrays.stream(intervals).toList();
            GroupingBy groupingBy = groupingStringToGroupingBy(grouping);
            // Unlike orderDistinctIntervalsAndFillInGaps, this keeps input order and duplicates
            // and adds no missing bins.
            List<LocalDate> dates = parseDates(dateStrings, groupingBy, locale, calendarId);
            return formatDates(dates, groupingBy, locale, calendarId);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private static GroupingBy groupingStringToGroupingBy(String grouping) {
        DateBinning.TypeEnum dateBinningValue = DateBinning.TypeEnum.fromValue(grouping);
        // The default branch handles any other DateBinning type, which this helper cannot bin.
        switch (dateBinningValue) {
        case BY_DAY:
            return GroupingBy.DAY;
        case BY_WEEK:
            return GroupingBy.WEEK;
        case BY_MONTH:
            return GroupingBy.MONTH;
        default:
            throw new IllegalArgumentException("Trying to interpret unsupported grouping: " + grouping);
        }
    }

    private static List<LocalDate> parseDates(List<String> intervals, GroupingBy groupingBy, Locale locale,
            String calendarId) {
        // If any single label fails the server format, the whole list is reparsed with the display
        // format. A list that mixes both formats therefore fails in the fallback, and that
        // exception propagates.
        try {
            DateTimeFormatter miningFormatter = getParsingDateTimeFormatter(groupingBy);
            return intervals.stream().map(date -> parseDate(date, groupingBy, miningFormatter)).toList();
        } catch (DateTimeParseException e) {
            DateTimeFormatter outputFormatter = getOutputDateTimeFormatter(groupingBy, locale, calendarId);

            // Intervals may already be in the display format; weeks are parsed from their start date
            Stream<String> stream = groupingBy == GroupingBy.WEEK
                    ? intervals.stream().map(weekString -> weekString.substring(0, weekString.indexOf(WEEK_DELIMITER)))
                    : intervals.stream();
            // For WEEK, a label without " - " gives indexOf -1, and substring then throws
            // StringIndexOutOfBoundsException rather than a parse exception.
            return stream.map(date -> parseDate(date, groupingBy, outputFormatter)).toList();
        }
    }

    private static List<String> formatDates(List<LocalDate> dates, GroupingBy groupingBy, Locale locale,
            String calendarId) {
        DateTimeFormatter outputFormatter = getOutputDateTimeFormatter(groupingBy, locale, calendarId);
        return dates.stream()
                .map(date -> formatDateForDisplay(date, groupingBy, outputFormatter))
                .toList();
    }

    /**
     * Expects dates sorted ascending. It walks from the first date to the last one unit at a time
     * and emits every bin, including those absent from the input; e.g. MONTH with January and
     * April 2023 yields January, February, March and April. Week starts parsed from the server
     * format are Mondays, and adding whole weeks keeps them Mondays.
     */
    private static List<LocalDate> fillInGaps(List<LocalDate> distinctIntervals, GroupingBy groupingBy) {
        List<LocalDate> filledArray = new ArrayList<>();

        if (distinctIntervals.isEmpty()) {
            return filledArray;
        }
        if (distinctIntervals.size() == 1) {
            filledArray.add(distinctIntervals.get(0));
            return filledArray;
        }

        LocalDate start = distinctIntervals.get(0);
        LocalDate end = distinctIntervals.get(distinctIntervals.size() - 1);

        while (!start.isAfter(end)) {
            filledArray.add(start);
            start = incrementDate(start, groupingBy);
        }
        return filledArray;
    }

    /**
     * The WEEK parser reads a four-digit ISO week-based year, "-W" and a two-digit week, with the
     * day defaulted to Monday, so "2023-W06" becomes 2023-02-06. The MONTH pattern "MMM yyyy" is
     * created without a locale and so uses the JVM default locale.
     */
    private static DateTimeFormatter getParsingDateTimeFormatter(GroupingBy groupingBy) {
        if (GroupingBy.DAY == groupingBy) {
            return DateTimeFormatter.ofPattern("yyyy-MM-dd");
        } else if (GroupingBy.WEEK == groupingBy) {
            return new DateTimeFormatterBuilder()
                    .appendValue(WeekFields.ISO.weekBasedYear(), 4)
                    .appendLiteral("-W")
                    .appendValue(WeekFields.ISO.weekOfWeekBasedYear(), 2)
                    .parseDefaulting(WeekFields.ISO.dayOfWeek(), DayOfWeek.MONDAY.getValue())
                    .toFormatter();
        } else if (GroupingBy.MONTH == groupingBy) {
            return DateTimeFormatter.ofPattern("MMM yyyy");
        } else {
            throw new AppianScriptException("Trying to construct DateTimeFormatter for unsupported grouping: " + groupingBy);
        }
    }

    /**
     * A week label spans the parsed date to six days later; e.g. Monday 2023-02-06 is shown as 6
     * February to 12 February in the date-picker pattern.
     */
    private static String formatDateForDisplay(LocalDate localDate, GroupingBy groupingBy, DateTimeFormatter dtf) {
        if (groupingBy == GroupingBy.WEEK) {
            String startOfWeek = localDate.format(dtf);
            String endOfWeek = localDate.plusDays(6).format(dtf);
            return startOfWeek + WEEK_DELIMITER + endOfWeek;
        }
        return localDate.format(dtf);
    }

    private static DateTimeFormatter getOutputDateTimeFormatter(GroupingBy groupingBy, Locale locale,
            String calendarId) {
        // The calendar id only selects the pattern string. The java.time formatter itself still
        // uses its default ISO chronology, with only the locale applied.
        return DateTimeFormatter.ofPattern(getOutputPattern(groupingBy, locale, calendarId)).withLocale(locale);
    }

    private static String getOutputPattern(GroupingBy groupingBy, Locale locale, String calendarId) {
        if (groupingBy == GroupingBy.DAY || groupingBy == GroupingBy.WEEK) {
            // Date picker pattern for the given locale and calendar
            return ((SimpleDateFormat) CalendarUtils.getDatePickerFormatter(locale, calendarId)).toPattern();
        } else if (groupingBy == GroupingBy.MONTH) {
            return "MMMM yyyy";
        } else {
            throw new AppianScriptException("Trying to get output pattern for unsupported grouping: " + groupingBy);
        }
    }

    /**
     * Month labels parse as YearMonth and are anchored to day 1, so sorting and gap filling can
     * work on plain LocalDates.
     */
    private static LocalDate parseDate(String date, GroupingBy groupingBy, DateTimeFormatter formatter) {
        return GroupingBy.DAY == groupingBy || GroupingBy.WEEK == groupingBy
                ? LocalDate.parse(date, formatter)
                : YearMonth.parse(date, formatter).atDay(1);
    }

    /**
     * Any grouping other than DAY or WEEK advances by one calendar month.
     */
    private static LocalDate incrementDate(LocalDate date, GroupingBy grouping) {
        if (GroupingBy.DAY == grouping) {
            return date.plusDays(1);
        } else if (GroupingBy.WEEK == grouping) {
            return date.plusWeeks(1);
        } else {
            return date.plusMonths(1);
        }
    }
}
