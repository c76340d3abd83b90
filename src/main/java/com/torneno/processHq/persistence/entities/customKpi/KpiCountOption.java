package com.torneno.processHq.persistence.entities.customKpi;

/**
 * Pairs each option with a byte code (1 or 2) and a text name that matches the constant name.
 */
public enum KpiCountOption {
    OCCURRENCE("OCCURRENCE", (byte) 1), CASE("CASE", (byte) 2);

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
     * Resolves the constant from its own code. An unmapped code, such as one from a new constant
     * without a case, falls back to OCCURRENCE.
     */
    public KpiCountOption getEnumValue() {
        switch (code) {
        case 1:
            return OCCURRENCE;
        case 2:
            return CASE;
        default:
            return OCCURRENCE;
        }
    }

    /**
     * @param code
     *            the byte code for the count option
     * @return the {@link KpiCountOption} encoded by this code
     * @throws IllegalArgumentException
     *             if the code is not supported
     */
    public static KpiCountOption valueOf(byte code) {
        for (KpiCountOption c : values()) {
            if (c.getCode() == code) {
                return c;
            }
        }
        throw new IllegalArgumentException("unknown KpiCountOption code [" + code + "]");
    }

    /**
     * @param text
     *            the count option name text
     * @return the {@link KpiCountOption} encoded by this text
     * @throws IllegalArgumentException
     *             if the text is not supported
     */
    public static KpiCountOption fromText(String text) {
        // Case-sensitive match. A null argument also ends in IllegalArgumentException.
        for (KpiCountOption c : values()) {
            if (c.getText().equals(text)) {
                return c;
            }
        }
        throw new IllegalArgumentException("unknown KpiCountOption [" + text + "]");
    }
}
