/*
 * Enum of filter-group comparison functions, AVERAGE and MEDIAN, each with a byte code and a text
 * name. Lookups by code or name return a constant, and getEnumValue maps it to the
 * ProcessMiningFilterGroupComparisonFunction value of the same meaning.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupComparisonFunction;

public enum ProcessMiningFilterGroupComparisonFunctionType {

	AVERAGE("AVERAGE", (byte) 1),
	MEDIAN("MEDIAN", (byte) 2);

	public static final String LOCAL_PART = "ProcessMiningFilterGroupComparisonFunctionType";
	private final byte code;
	private final String text;

	ProcessMiningFilterGroupComparisonFunctionType(String text, byte code) {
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
	 * Only code 2 gives MEDIAN, and every other code, including 1, gives AVERAGE.
	 */
	public ProcessMiningFilterGroupComparisonFunction getEnumValue() {
		switch (code) {
			case 2:
				return ProcessMiningFilterGroupComparisonFunction.MEDIAN;
			case 1:
			default:
				return ProcessMiningFilterGroupComparisonFunction.AVERAGE;
		}
	}

	/**
	 * Once null is handled, code is unboxed for the == test. For example, 2 returns MEDIAN and 3
	 * throws IllegalArgumentException.
	 */
	public static ProcessMiningFilterGroupComparisonFunctionType valueOf(Byte code) {
		if (code == null) {//Defaulting to average comparison function when no code is given
			return ProcessMiningFilterGroupComparisonFunctionType.AVERAGE;
		}
		for (ProcessMiningFilterGroupComparisonFunctionType c : values()) {
			if (c.getCode() == code) {
				return c;
			}
		}
		throw new IllegalArgumentException("unknown comparison function code [" + code + "]");
	}

	/**
	 * An exact, case-sensitive match on the text, so "median" or null throws.
	 */
	public static ProcessMiningFilterGroupComparisonFunctionType fromText(String text) {
		for (ProcessMiningFilterGroupComparisonFunctionType c : values()) {
			if (c.getText().equals(text)) {
				return c;
			}
		}
		throw new IllegalArgumentException("unknown comparison function name [" + text + "]");
	}
}
