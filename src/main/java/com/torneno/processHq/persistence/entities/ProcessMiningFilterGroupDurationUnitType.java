package com.torneno.processHq.persistence.entities;

import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupDurationUnit;

/**
 * Each unit carries a byte code and a text name for lookups. Both must stay unique, since valueOf
 * and fromText return the first match.
 */
public enum ProcessMiningFilterGroupDurationUnitType {

    HOURS("HOURS", (byte) 1), DAYS("DAYS", (byte) 2), MONTHS("MONTHS", (byte) 3), YEARS("YEARS", (byte) 4);

    public static final String LOCAL_PART = "ProcessMiningFilterGroupDurationUnitType";

    private final byte code;
    private final String text;

    ProcessMiningFilterGroupDurationUnitType(String text, byte code) {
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
     * Maps to the portable CDT enum by code. A constant added without a matching case falls into
     * the default and maps silently to DAYS.
     */
    public ProcessMiningFilterGroupDurationUnit getEnumValue(){
        switch (code) {
            case 1:
                return ProcessMiningFilterGroupDurationUnit.HOURS;
            case 2:
                return ProcessMiningFilterGroupDurationUnit.DAYS;
            case 3:
                return ProcessMiningFilterGroupDurationUnit.MONTHS;
            case 4:
                return ProcessMiningFilterGroupDurationUnit.YEARS;
            default:
                return ProcessMiningFilterGroupDurationUnit.DAYS;
        }
    }

    /**
     * @param code
     *            the byte code for the duration unit
     * @return the {@link ProcessMiningFilterGroupDurationUnitType} encoded by this code
     * @throws IllegalArgumentException
     *             if the code is not supported
     */
    public static ProcessMiningFilterGroupDurationUnitType valueOf(byte code) {
        for (ProcessMiningFilterGroupDurationUnitType c : values()) {
            if (c.getCode() == code) {
                return c;
            }
        }
        throw new IllegalArgumentException("unknown duration unit code [" + code + "]");
    }

    /**
     * @param text
     *            the duration unit name text
     * @return the {@link ProcessMiningFilterGroupDurationUnitType} encoded by this text
     * @throws IllegalArgumentException
     *             if the text is not supported
     */
    public static ProcessMiningFilterGroupDurationUnitType fromText(String text) {
        // Matching is case-sensitive. Null or unmatched text reaches the throw, since equals(null)
        // is false.
        for (ProcessMiningFilterGroupDurationUnitType c : values()) {
            if (c.getText().equals(text)) {
                return c;
            }
        }
        throw new IllegalArgumentException("unknown duration unit name [" + text + "]");
    }
}
