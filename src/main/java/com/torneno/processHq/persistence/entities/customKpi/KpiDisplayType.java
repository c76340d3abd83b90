/*
 * Maps each KPI display mode to a text label and a byte code. Callers convert between the
 * constant, its code and its label through the static lookups, and a null code falls back to
 * ABSOLUTE.
 */
package com.torneno.processHq.persistence.entities.customKpi;

public enum KpiDisplayType {

	ABSOLUTE("ABSOLUTE", (byte) 1),
	PERCENTAGE("PERCENTAGE", (byte) 2),
	BOTH("BOTH",(byte) 3);
	
	private final String text;
	private final byte code;
	
	private KpiDisplayType(String text, byte code) {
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
	 * Switches on this constant's own code, so it returns the constant itself; code 1 and any
	 * unlisted code reach the ABSOLUTE default.
	 */
	public KpiDisplayType getEnumValue() {
		KpiDisplayType type;
		switch(code) {
			case (byte) 2:
				type = KpiDisplayType.PERCENTAGE;
				break;
			case (byte) 3:
				type = KpiDisplayType.BOTH;
				break;
			default:
				type = KpiDisplayType.ABSOLUTE;
		}
		return type;
	}
	
	/**
	 * Overloads the compiler-made valueOf(String). A null code yields ABSOLUTE, and a non-null
	 * code is unboxed for the comparison, so 2 gives PERCENTAGE while 9 throws.
	 */
	public static KpiDisplayType valueOf(Byte code) {
		if (code == null) {
			return ABSOLUTE;
		} else {
			for (KpiDisplayType c : KpiDisplayType.values()) {
				if (c.getCode() == code) {
					return c;
				}
			}
		}
		
		throw new IllegalArgumentException("unknown KPIDisplayType code [" + code + "]");
	}
	
	/**
	 * The match is exact and case-sensitive, so "percentage" or null throws.
	 */
	public static KpiDisplayType fromText(String text) {
		for (KpiDisplayType c : KpiDisplayType.values()) {
			if (c.getText().equals(text)) {
				return c;
			}
		}
		
		throw new IllegalArgumentException("unknown KPIDisplayType [" + text + "]");
	}
}
