/*
 * Filter operator enum, IN or NOT_IN, with byte codes and names, plus a check for the negated
 * form.
 */
package com.torneno.processHq.persistence.entities;

public enum ProcessMiningFilterOperator {
	IN("IN", (byte) 1),
	NOT_IN("NOT_IN", (byte) 2);
	private final byte code;
	private final String text;

	ProcessMiningFilterOperator(String text, byte code) {
		this.text = text;
		this.code = code;
	}

	public String getText() {
		return text;
	}

	/**
	 * Compares text with NOT_IN's text, so only NOT_IN is inverted.
	 */
	public boolean isInverted() {
		return NOT_IN.getText().equals(text);
	}

	public byte getCode() {
		return code;
	}
	/**
	 * Indexes values() by code minus one, so codes must stay equal to declaration positions. For
	 * example, code 2 gives values[1], NOT_IN, while null, 0 or 3 throws.
	 */
	public static ProcessMiningFilterOperator valueOf(Byte code) {
		ProcessMiningFilterOperator[] values = values();
		if (code == null || code < 1 || code > values.length) {
			throw new IllegalArgumentException("unknown operator code [" + code + "]");
		}
		return values[code - 1];
	}

}
