package com.torneno.processHq.persistence.entities.customKpi;

/**
 * Pairs each style with a byte code (1 or 2) and a text name equal to the constant name.
 */
public enum KpiVisualizationStyle {
    SINGLE("SINGLE", (byte) 1), TREND("TREND", (byte) 2);

    private final byte code;
    private final String text;

    KpiVisualizationStyle(String text, byte code) {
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
     * Resolves through the code. A new constant needs its own case here, or it will come back as
     * SINGLE.
     */
    public KpiVisualizationStyle getEnumValue() {
        switch (code) {
        case 1:
            return SINGLE;
        case 2:
            return TREND;
        default:
            return SINGLE;
        }
    }

    /**
     * @param code
     *            the byte code for the visualization style
     * @return the {@link KpiVisualizationStyle} encoded by this code
     * @throws IllegalArgumentException
     *             if the code is not supported
     */
    public static KpiVisualizationStyle valueOf(byte code) {
        for (KpiVisualizationStyle c : values()) {
            if (c.getCode() == code) {
                return c;
            }
        }
        throw new IllegalArgumentException("unknown KPIVisualizationStyle code [" + code + "]");
    }

    /**
     * @param text
     *            the visualization style name text
     * @return the {@link KpiVisualizationStyle} encoded by this text
     * @throws IllegalArgumentException
     *             if the text is not supported
     */
    public static KpiVisualizationStyle fromText(String text) {
        // Case-sensitive. For null or unknown text, the loop ends and IllegalArgumentException is
        // thrown.
        for (KpiVisualizationStyle c : values()) {
            if (c.getText().equals(text)) {
                return c;
            }
        }
        throw new IllegalArgumentException("unknown KPIVisualizationStyle [" + text + "]");
    }
}
