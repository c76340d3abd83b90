/*
 * Maps each KPI statistic to a text label and a byte code, with static lookups in both directions.
 * A null code falls back to MEDIAN rather than to the first constant.
 */
package com.torneno.processHq.persistence.entities.customKpi;

public enum KpiMeasureOption {
	AVERAGE("AVERAGE", (byte) 1),
	MEDIAN("MEDIAN", (byte) 2),
	TOTAL("TOTAL", (byte) 3),
	MIN("MIN", (byte) 4),
	MAX("MAX", (byte) 5);

	private final String text;
	private final byte code;

	KpiMeasureOption(String text, byte code){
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
	 * Switches on this constant's own code and returns the same constant. MEDIAN (code 2) has no
	 * case of its own and is reached through the default branch, as any unlisted code would be.
	 */
	public KpiMeasureOption getEnumValue() {
		KpiMeasureOption option;
		switch(code){
			case (byte) 1:
				option = KpiMeasureOption.AVERAGE;
				break;
			case (byte) 3:
				option = KpiMeasureOption.TOTAL;
				break;
			case (byte) 4:
				option = KpiMeasureOption.MIN;
				break;
			case (byte) 5:
				option = KpiMeasureOption.MAX;
				break;
			default:
				option = KpiMeasureOption.MEDIAN;
		}
		return option;
	}

	/**
	 * A null code gives MEDIAN. Otherwise the code is unboxed and compared with each constant, so
	 * 5 gives MAX and 0 throws.
	 */
	public static KpiMeasureOption valueOf(Byte code){
		if(code == null){
			return MEDIAN;
		}else{
			for (KpiMeasureOption c : KpiMeasureOption.values()) {
				if (c.getCode() == code) {
					return c;
				}
			}
		}
		throw new IllegalArgumentException("unknown KpiMeasureOption code [" + code + "]");
	}

	/**
	 * The label must match exactly, so "total" or null throws rather than defaulting.
	 */
	public static KpiMeasureOption fromText(String text){
		for (KpiMeasureOption c : KpiMeasureOption.values()){
			if(c.getText().equals(text)){
				return c;
			}
		}
		throw new IllegalArgumentException("unknown KpiMeasureOption [" + text + "]");
	}
}
