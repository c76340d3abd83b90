/*
 * Counting modes for a count KPI, each pairing a text name with a one-byte code. valueOf(Byte) and
 * fromText turn stored codes or submitted text back into constants.
 */
package com.torneno.processHq.persistence.entities.customKpi.count;

public enum KpiCountOption {
    OCCURRENCE("OCCURRENCE", (byte) 1),
    CASE("CASE", (byte) 2);

    private final byte code;

    private final String text;

    KpiCountOption(String text, byte code) {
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
     * Code 2 gives CASE, and anything else, including 1, falls back to OCCURRENCE.
     */
    public KpiCountOption getEnumValue() {
        KpiCountOption countOption;
        switch (code) {
            case 2:
                countOption = CASE;
                break;
            case 1:
            default:
                countOption = OCCURRENCE;
                break;
        }
        return countOption;
    }

    /**
     * A null code defaults to OCCURRENCE, while an unknown code such as 3 throws
     * IllegalArgumentException. The Byte is unboxed for the comparison.
     */
    public static KpiCountOption valueOf(final Byte code) {
        if(code == null) return OCCURRENCE;
        for (KpiCountOption p : values()) {
            if (p.getCode() == code) return p;
        }
        throw new IllegalArgumentException("unknown KpiCountOption code [" + code + "]");
    }


    /**
     * Matching is exact and case-sensitive, so "case" throws. A null text also throws, because
     * equals never matches null.
     */
    public static KpiCountOption fromText(final String text) {
        for (KpiCountOption p : values()) {
            if (p.getText().equals(text)) return p;
        }
        throw new IllegalArgumentException("unknown KpiCountOption [" + text + "]");
    }
}
