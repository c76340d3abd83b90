/*
 * Enum of analysis time periods, each carrying a byte code and a text name. valueOf(byte) and
 * fromText resolve a code or a name back to a constant, and getEnumValue maps a constant to the
 * matching ProcessMiningFilterGroupAnalysisTimePeriod value.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;

public enum ProcessMiningFilterGroupAnalysisTimePeriodType {
	/**
	 * Codes run from 1 to 8 in declaration order. Changing a code changes which constant
	 * valueOf(byte) and getEnumValue pick for that byte.
	 */
	LAST_7_DAYS("LAST_7_DAYS", (byte) 1),
	LAST_1_MONTH("LAST_1_MONTH", (byte) 2),
	LAST_3_MONTHS("LAST_3_MONTHS", (byte) 3),
	LAST_6_MONTHS("LAST_6_MONTHS", (byte) 4),
	LAST_12_MONTHS("LAST_12_MONTHS", (byte) 5),
	YEAR_TO_DATE("YEAR_TO_DATE", (byte) 6),
	ALL_TIME("ALL_TIME", (byte) 7),
	CUSTOM("CUSTOM", (byte) 8);
	public static final String LOCAL_PART = "ProcessMiningFilterGroupAnalysisTimePeriodType";
	private final byte code;
	private final String text;

	ProcessMiningFilterGroupAnalysisTimePeriodType(String text, byte code) {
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
	 * The switch works on the byte code, not the constant. Code 7 and any unmatched code fall
	 * through to ALL_TIME, so CUSTOM (8) gives CUSTOM and ALL_TIME (7) gives ALL_TIME.
	 */
	public ProcessMiningFilterGroupAnalysisTimePeriod getEnumValue() {
		switch (code) {
			case 1:
				return ProcessMiningFilterGroupAnalysisTimePeriod.LAST_7_DAYS;
			case 2:
				return ProcessMiningFilterGroupAnalysisTimePeriod.LAST_1_MONTH;
			case 3:
				return ProcessMiningFilterGroupAnalysisTimePeriod.LAST_3_MONTHS;
			case 4:
				return ProcessMiningFilterGroupAnalysisTimePeriod.LAST_6_MONTHS;
			case 5:
				return ProcessMiningFilterGroupAnalysisTimePeriod.LAST_12_MONTHS;
			case 6:
				return ProcessMiningFilterGroupAnalysisTimePeriod.YEAR_TO_DATE;
			case 8:
				return ProcessMiningFilterGroupAnalysisTimePeriod.CUSTOM;
			case 7:
			default:
				return ProcessMiningFilterGroupAnalysisTimePeriod.ALL_TIME;
		}

	}

	/**
	 * Overloads the generated valueOf(String) and scans all constants linearly. For example, code
	 * 3 returns LAST_3_MONTHS, while code 0 or 9 throws IllegalArgumentException.
	 */
	public static ProcessMiningFilterGroupAnalysisTimePeriodType valueOf(byte code) {
		for (ProcessMiningFilterGroupAnalysisTimePeriodType c : values()) {
			if (c.getCode() == code) {
				return c;
			}
		}
		throw new IllegalArgumentException("unknown time period code [" + code + "]");
	}

	/**
	 * The match is exact and case-sensitive. A null or lower-case name matches nothing and throws
	 * IllegalArgumentException.
	 */
	public static ProcessMiningFilterGroupAnalysisTimePeriodType fromText(String text) {
		for (ProcessMiningFilterGroupAnalysisTimePeriodType c : values()) {
			if (c.getText().equals(text)) {
				return c;
			}
		}
		throw new IllegalArgumentException("unknown time period name [" + text + "]");
	}
}
