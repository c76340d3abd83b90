/*
 * Enum of warning states, each with a byte code and a text name, looked up by code, where null
 * gives NONE, or by exact name.
 */
package com.torneno.processHq.persistence.entities;

public enum WarnFlagOption {
	NONE("NONE", (byte) 1),
	STALE("STALE", (byte) 2),
	INVALIDATED("INVALIDATED", (byte) 3),
	KPI_EDITED("KPI_EDITED", (byte) 4),
	IS_LEGACY("IS_LEGACY", (byte) 5);

	private final byte code;
	private final String text;

	WarnFlagOption(String text, byte code) {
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
	 * Maps the byte code back to a constant, which for codes 1 to 5 is the constant itself. Any
	 * code outside those falls back to NONE.
	 */
	public WarnFlagOption getEnumValue() {
		switch (code) {
			case 2:
				return WarnFlagOption.STALE;
			case 3:
				return WarnFlagOption.INVALIDATED;
			case 4:
				return WarnFlagOption.KPI_EDITED;
			case 5:
				return WarnFlagOption.IS_LEGACY;
			case 1:
			default:
				return WarnFlagOption.NONE;
		}
	}

	/**
	 * A null code gives NONE, while an unknown non-null code, such as 6, throws
	 * IllegalArgumentException.
	 */
	public static WarnFlagOption valueOf(Byte code) {
		if (null == code) {//Defaulting to NONE Option when no code is given
			return WarnFlagOption.NONE;
		}
		for (WarnFlagOption c : WarnFlagOption.values()) {
			if (c.getCode() == code) {
				return c;
			}
		}
		throw new IllegalArgumentException("unknown WarnFlagOption code [" + code + "]");
	}

	/**
	 * An exact, case-sensitive match, so a null or unknown name throws instead of defaulting to
	 * NONE.
	 */
	public static WarnFlagOption fromText(String text) {
		for (WarnFlagOption c : WarnFlagOption.values()) {
			if (c.getText().equals(text)) {
				return c;
			}
		}
		throw new IllegalArgumentException("unknown WarnFlagOption [" + text + "]");
	}

}
