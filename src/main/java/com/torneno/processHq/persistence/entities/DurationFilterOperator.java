/*
 * Enumerates four duration comparisons, each carrying a text name and a one-byte code.
 * valueOf(Byte) turns a stored code back into a constant. Each constant also converts a
 * millisecond threshold into an inclusive lower and upper bound pair for range checks.
 */
package com.torneno.processHq.persistence.entities;

public enum DurationFilterOperator {
    GREATER_THAN("GREATER_THAN", (byte) 1),
    LESS_THAN("LESS_THAN", (byte) 2),
    GREATER_THAN_OR_EQUAL_TO("GREATER_THAN_OR_EQUAL_TO", (byte) 3),
    LESS_THAN_OR_EQUAL_TO("LESS_THAN_OR_EQUAL_TO", (byte) 4);

    private final byte code;

    private final String text;

    DurationFilterOperator(String text, byte code) {
        this.text = text;
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public byte getCode() {
        return code;
    }

    public static DurationFilterOperator valueOf(Byte code) {
        DurationFilterOperator[] values = DurationFilterOperator.values();
        // The lookup relies on codes running 1 to n in declaration order. For example, code 3
        // reads values()[2], GREATER_THAN_OR_EQUAL_TO, while null, 0 or 5 throw.
        if (code != null && code >= 1 && code <= values.length) {
            return values[code - 1];
        }
        throw new IllegalArgumentException("unknown operator code [" + code + "]");
    }

    public record MillisecBoundaries(long lowerBoundInclusive, long upperBoundInclusive) {
    }

    /**
     * Strict comparisons shift the threshold by one millisecond so that both bounds stay
     * inclusive. For example, GREATER_THAN 1000 gives 1001 to Long.MAX_VALUE, and LESS_THAN 1000
     * gives 0 to 999.
     */
    public MillisecBoundaries getMillisecBoundariesForValue(final long valueInMillis) {
        return switch (this) {
            case GREATER_THAN -> new MillisecBoundaries(valueInMillis + 1, Long.MAX_VALUE);
            case GREATER_THAN_OR_EQUAL_TO -> new MillisecBoundaries(valueInMillis, Long.MAX_VALUE);
            case LESS_THAN -> new MillisecBoundaries(0, valueInMillis - 1);
            case LESS_THAN_OR_EQUAL_TO -> new MillisecBoundaries(0, valueInMillis);
        };
    }
}
