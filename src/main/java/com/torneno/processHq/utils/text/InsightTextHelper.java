/*
 * Formats values for insight texts through resource lookups inherited from
 * MiningResourceStringAccessor. It shortens long attribute values, substitutes a placeholder for
 * empty ones, and formats numbers and percentages. A percentage is computed from two counts,
 * formatted to a number of decimal places, and optionally wrapped by a resource key chosen through
 * PercentageFormatOption.
 */
package com.torneno.processHq.utils.text;

import com.torneno.core.expr.fn.math.Round;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.services.spring.ServiceContextProvider;

import java.text.DecimalFormat;
import java.util.Locale;

public class InsightTextHelper extends MiningResourceStringAccessor {
    public static final String VOLUME_PERCENTAGE_KEY = "phq.explore.analysis.keyFactors.volumePercentage";
    public static final String PERCENTAGE_NO_PARENS_KEY = "phq.explore.analysis.keyFactors.volumePercentageNoParens";
    public static final String PLACEHOLDER_VOLUME = "-";
    /**
     * Turns a ratio into a percentage, such as 0.25 into 25.
     */
    static final int DECIMAL_TO_PERCENTAGE = 100;

    public InsightTextHelper(ServiceContextProvider serviceContextProvider) {
        super(serviceContextProvider);
    }

    /**
     * Null or empty values show the null-value placeholder. Values over 125 characters keep their
     * first 125, which are passed to the ellipsis resource; a 130-character value loses its last
     * 5.
     */
    public String getAttributeValueForDisplay(String attributeValue) {
        if (Strings.isNullOrEmpty(attributeValue)) {
            return getEmptyPlaceholderValue();
        }
        int maxLength = 125;
        if (attributeValue.length() <= maxLength) {
            return attributeValue;
        }
        return getPhqResource("phq.utils.truncate.ellipsis", attributeValue.substring(0, maxLength));
    }

    public String getEmptyPlaceholderValue() {
        return getPhqResource("phq.attribute.nullValue");
    }

    /**
     * Static variant for callers with only a locale, which passes one null argument to the lookup.
     */
    public static String getEmptyPlaceholderValue(Locale myLocale) {
        return getPhqResource(myLocale, "phq.attribute.nullValue", new Object[] { null });
    }

    /**
     * The pattern "0" prints no fraction digits and at least one integer digit.
     */
    public String formatIntegerValue(double value) {
        DecimalFormat decimalFormat = getDecimalFormat("0");
        return decimalFormat.format(value);
    }

    /**
     * "#" makes the fraction digits optional, so decimalPlaces 2 gives the pattern "0.##" and zero
     * or negative gives "0".
     */
    public String formatDecimalValue(double value, int decimalPlaces) {
        StringBuilder pattern = new StringBuilder("0");
        if (decimalPlaces > 0) {
            pattern.append(".").append("#".repeat(decimalPlaces));
        }
        DecimalFormat decimalFormat = getDecimalFormat(pattern.toString());
        return decimalFormat.format(value);
    }

    /**
     * A null or zero divisor gives "-" instead of dividing. A null dividend counts as 0. Otherwise
     * dividend / divisor × 100 is rounded to decimalPlaces before formatting; for example, 1 of 4
     * gives 25.0, shown as "25".
     */
    public String formatPercentage(Long dividend, Long divisor, int decimalPlaces, PercentageFormatOption percentageFormatOption) {
        // Equal non-zero values always give exactly "100", whatever decimalPlaces is.
        if (divisor != null && !divisor.equals(0L) && divisor.equals(dividend)) {
            return formatPercentageByOption(String.valueOf(DECIMAL_TO_PERCENTAGE), percentageFormatOption);
        }

        if (divisor != null && !divisor.equals(0L)) {
            double percentage = dividend != null ? Round.round(((double) dividend / divisor) * DECIMAL_TO_PERCENTAGE, decimalPlaces) : 0;
            String percentageAsString = formatDecimalValue(percentage, decimalPlaces);
            return formatPercentageByOption(percentageAsString, percentageFormatOption);
        }

        return PLACEHOLDER_VOLUME;
    }

    /**
     * NONE, and any option other than the two wrapped ones, returns the number text unchanged.
     */
    private String formatPercentageByOption(String percentageAsString, PercentageFormatOption percentageFormatOption) {
        return switch (percentageFormatOption) {
            case PARENS_AND_PERCENT -> getPhqResource(VOLUME_PERCENTAGE_KEY, percentageAsString);
            case ONLY_PERCENT -> getPhqResource(PERCENTAGE_NO_PARENS_KEY, percentageAsString);
            default -> percentageAsString;
        };
    }

    public enum PercentageFormatOption { PARENS_AND_PERCENT, ONLY_PERCENT, NONE }
}
