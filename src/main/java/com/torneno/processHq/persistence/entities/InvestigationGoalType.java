/*
 * Lists four investigation goals, each with a text name and a one-byte code. Constants can be
 * looked up from a code or from text, and each one converts to the matching InvestigationGoal
 * value. A missing code falls back to CASE_DURATION.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.core.expr.portable.cdt.InvestigationGoal;

public enum InvestigationGoalType {
    CASE_DURATION("CASE_DURATION", (byte) 1),
    AUTOMATION("AUTOMATION", (byte) 2),
    CONFORMANCE("CONFORMANCE", (byte) 3),
    CASE_OCCURRENCE("CASE_OCCURRENCE", (byte) 4);

    public static final String LOCAL_PART = "InvestigationGoal";
    private final byte code;
    private final String text;

    InvestigationGoalType(String text, byte code) {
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
     * The switch maps each of the four declared codes to its counterpart. The default branch
     * returns CASE_DURATION for any other code.
     */
    public InvestigationGoal getEnumValue() {
        return switch (code) {
            case 1 -> InvestigationGoal.CASE_DURATION;
            case 2 -> InvestigationGoal.AUTOMATION;
            case 3 -> InvestigationGoal.CONFORMANCE;
            case 4 -> InvestigationGoal.CASE_OCCURRENCE;
            default -> InvestigationGoal.CASE_DURATION;
        };
    }

    /**
     * A null code returns CASE_DURATION instead of throwing, while a non-null code matching no
     * constant throws. The linear search does not depend on declaration order.
     */
    public static InvestigationGoalType valueOf(Byte code) {
        if (code == null) {
            return CASE_DURATION;
        }
        for (InvestigationGoalType c : values()) {
            if (c.getCode() == code) {
                return c;
            }
        }
        throw new IllegalArgumentException("unknown InvestigationGoal code [" + code + "]");
    }

    /**
     * Matching is exact and case-sensitive. Null text matches nothing and therefore throws.
     */
    public static InvestigationGoalType fromText(String text) {
        for (InvestigationGoalType c : values()) {
            if (c.getText().equals(text)) {
                return c;
            }
        }
        throw new IllegalArgumentException("unknown InvestigationGoal [" + text + "]");
    }
}
