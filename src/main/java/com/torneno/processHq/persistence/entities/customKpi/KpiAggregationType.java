/*
 * Maps each aggregation granularity to a fixed byte code, and maps back from a code to its
 * constant.
 */
package com.torneno.processHq.persistence.entities.customKpi;

public enum KpiAggregationType {
	DAYS((byte) 1),
	WEEKS((byte) 2),
	MONTHS((byte) 3);

	private final byte value;

	KpiAggregationType(byte value){
		this.value = value;
	}

	public byte getValue(){
		return value;
	}

	/**
	 * Scans every constant for a matching code, so a byte such as 4, which no constant has, throws
	 * instead of returning null.
	 */
	static public KpiAggregationType getByValue(byte value) {
		for (KpiAggregationType aggregationType : KpiAggregationType.values()) {
			if (aggregationType.getValue() == value) {
				return aggregationType;
			}
		}
		throw new IllegalArgumentException("Invalid aggregation type: " + value);
	}
}
