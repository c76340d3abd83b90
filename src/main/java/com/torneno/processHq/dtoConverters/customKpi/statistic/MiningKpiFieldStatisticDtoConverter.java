/*
 * Abstract two-way converter between a KPI field entity subtype F and a generated DTO type T, with
 * subclasses supplying the Class objects. Callers first ask canConvertFromDto or
 * canConvertFromEntity, which test with isInstance, and only then call the matching convert
 * method, whose unchecked cast depends on that check.
 */
package com.torneno.processHq.dtoConverters.customKpi.statistic;

import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.type.cdt.value.GeneratedCdt;

public abstract class MiningKpiFieldStatisticDtoConverter<F extends MiningKpiField, T extends GeneratedCdt> {
	protected abstract Class<F> fieldEntityClass();

	protected abstract Class<T> dtoClass();

	public boolean canConvertFromDto(Object statisticConfig) {
		return dtoClass().isInstance(statisticConfig);
	}

	public F convertFromDto(Object statisticConfig) {
		// Because of erasure this cast checks nothing here; a wrong type fails with
		// ClassCastException when the subclass's bridge method casts to its concrete DTO class.
		return convertFromDtoInner((T) statisticConfig);
	}

	protected abstract F convertFromDtoInner(T statisticConfigDto);

	public boolean canConvertFromEntity(MiningKpiField fieldEntity) {
		// isInstance is false for null, so a missing field counts as not convertible.
		return fieldEntityClass().isInstance(fieldEntity);
	}

	public T convertFromEntity(MiningKpiField fieldEntity) {
		return convertFromEntityInner((F) fieldEntity);
	}

	protected abstract T convertFromEntityInner(F fieldEntity);

}
