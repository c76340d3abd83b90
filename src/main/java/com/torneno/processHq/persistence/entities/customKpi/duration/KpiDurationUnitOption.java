/*
 * Display-unit choices for a duration KPI, each pairing a text name with a one-byte code from 1 to
 * 7. getEnumValue, valueOf(Byte) and fromText translate codes and text back into constants, and
 * AUTOMATIC is the result when the code is null.
 */
package com.torneno.processHq.persistence.entities.customKpi.duration;

public enum KpiDurationUnitOption {
    AUTOMATIC("AUTOMATIC", (byte) 1),
    DAYS_AND_HOURS("DAYS_AND_HOURS", (byte) 2),
    HOURS_AND_MINUTES("HOURS_AND_MINUTES", (byte) 3),
    MINUTES_AND_SECONDS("MINUTES_AND_SECONDS", (byte) 4),
    WEEKS_AND_DAYS("WEEKS_AND_DAYS", (byte) 5),
    MONTHS_AND_WEEKS("MONTHS_AND_WEEKS", (byte) 6),
    YEARS_AND_MONTHS("YEARS_AND_MONTHS", (byte) 7);

    private final byte code;

    private final String text;

    KpiDurationUnitOption(String text, byte code) {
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
     * Switches on this constant's own code. Codes 2 to 7 give the matching unit, and 1 or any
     * other value falls to AUTOMATIC, so every declared constant maps back to itself.
     */
    public KpiDurationUnitOption getEnumValue() {
        KpiDurationUnitOption unitOption;
        switch (code) {
            case 2:
                unitOption = DAYS_AND_HOURS;
                break;
            case 3:
                unitOption = HOURS_AND_MINUTES;
                break;
            case 4:
                unitOption = MINUTES_AND_SECONDS;
                break;
            case 5:
                unitOption = WEEKS_AND_DAYS;
                break;
            case 6:
                unitOption = MONTHS_AND_WEEKS;
                break;
            case 7:
                unitOption = YEARS_AND_MONTHS;
                break;
            case 1:
            default:
                unitOption = AUTOMATIC;
                break;
        }
        return unitOption;
    }

    /**
     * A null code yields AUTOMATIC, but a code outside 1 to 7, such as 0 or 8, throws
     * IllegalArgumentException.
     */
    public static KpiDurationUnitOption valueOf(final Byte code) {
        if(code == null) return AUTOMATIC;
        for (KpiDurationUnitOption p : values()) {
            if (p.getCode() == code) return p;
        }
        throw new IllegalArgumentException("unknown KpiUnitOption code [" + code + "]");
    }


    /**
     * Matching on the text name is exact and case-sensitive, and a null or unknown text throws.
     */
    public static KpiDurationUnitOption fromText(final String text) {
        for (KpiDurationUnitOption p : values()) {
            if (p.getText().equals(text)) return p;
        }
        throw new IllegalArgumentException("unknown KpiUnitOption [" + text + "]");
    }
}
