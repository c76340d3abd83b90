/*
 * Names the three things a duration filter can measure, each with a text name and a one-byte code,
 * and maps a stored code back to its constant.
 */
package com.torneno.processHq.persistence.entities;

public enum DurationFilterType {
    CASE("CASE", (byte) 1),
    ACTIVITY("ACTIVITY", (byte) 2),
    SEQUENCE("SEQUENCE", (byte) 3);

    private final byte code;

    private final String text;

    DurationFilterType(String text, byte code) {
        this.text = text;
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public byte getCode() {
        return code;
    }

    public static DurationFilterType valueOf(Byte code) {
        DurationFilterType[] values = DurationFilterType.values();
        // Codes follow declaration order, so code 2 reads values()[1], ACTIVITY, and null or
        // out-of-range codes throw.
        if (code != null && code >= 1 && code <= values.length) {
            return values[code - 1];
        }
        throw new IllegalArgumentException("unknown operator code [" + code + "]");
    }
}
