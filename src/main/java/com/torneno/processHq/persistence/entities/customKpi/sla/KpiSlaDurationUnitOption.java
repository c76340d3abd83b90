/*
 * SLA duration units ordered from years down to seconds, each pairing a text name with a one-byte
 * code from 1 to 7. getEnumValue, valueOf(Byte) and fromText map stored codes and text back to
 * constants, and DAYS is the result when the code is null.
 */
package com.torneno.processHq.persistence.entities.customKpi.sla;

public enum KpiSlaDurationUnitOption {
    YEARS("YEARS", (byte) 1),
    MONTHS("MONTHS", (byte) 2),
    WEEKS("WEEKS", (byte) 3),
    DAYS("DAYS", (byte) 4),
    HOURS("HOURS", (byte) 5),
    MINUTES("MINUTES", (byte) 6),
    SECONDS("SECONDS", (byte) 7);

    private final byte code;

    private final String text;

    KpiSlaDurationUnitOption(String text, byte code) {
        this.text = text;
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public byte getCode() {
        return code;
    }

    /**
     * The fallback here is DAYS rather than the first constant, so code 4 and any code outside 1
     * to 7 both land on it.
     */
    public KpiSlaDurationUnitOption getEnumValue() {
        KpiSlaDurationUnitOption unitOption;
        switch (code) {
            case 1:
                unitOption = YEARS;
                break;
            case 2:
                unitOption = MONTHS;
                break;
            case 3:
                unitOption = WEEKS;
                break;
            case 5:
                unitOption = HOURS;
                break;
            case 6:
                unitOption = MINUTES;
                break;
            case 7:
                unitOption = SECONDS;
                break;
            case 4:
            default:
                unitOption = DAYS;
                break;
        }
        return unitOption;
    }

    /**
     * A null code returns DAYS, matching the getEnumValue fallback, but an unknown code such as 9
     * throws instead of defaulting.
     */
    public static KpiSlaDurationUnitOption valueOf(final Byte code) {
        if(code == null) return DAYS;
        for (KpiSlaDurationUnitOption p : values()) {
            if (p.getCode() == code) return p;
        }
        throw new IllegalArgumentException("unknown KpiSlaDurationUnitOption code [" + code + "]");
    }

    /**
     * Matching is exact and case-sensitive, and null or unknown text throws
     * IllegalArgumentException.
     */
    public static KpiSlaDurationUnitOption fromText(final String text) {
        for (KpiSlaDurationUnitOption p : values()) {
            if (p.getText().equals(text)) return p;
        }
        throw new IllegalArgumentException("unknown KpiSlaDurationUnitOption [" + text + "]");
    }
}
