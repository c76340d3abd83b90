/*
 * Base class for duration field converters. Subclasses name an entity class and a DTO class, and
 * the checks test instances against them. Unlike the count base, the entity check is not final and
 * takes no KPI type, so a subclass may replace it.
 */
package com.torneno.processHq.dtoConverters.customKpi.duration;

import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.type.cdt.value.GeneratedCdt;

public abstract class MiningKpiFieldDurationDtoConverter <F extends MiningKpiField, T extends GeneratedCdt> {
  protected abstract Class<F> fieldEntityClass();

  protected abstract Class<T> dtoClass();

  public boolean canConvertFromDto(Object durationConfig) {
    return dtoClass().isInstance(durationConfig);
  }

  public F convertFromDto(Object durationConfig) {
    return convertFromDtoInner((T) durationConfig);
  }

  protected abstract F convertFromDtoInner(T durationConfig);

  public boolean canConvertFromEntity(MiningKpiField fieldEntity) {
    return fieldEntityClass().isInstance(fieldEntity);
  }

  public T convertFromEntity(MiningKpiField fieldEntity) {
    // The cast is unchecked, so call this only after canConvertFromEntity has returned true.
    return convertFromEntityInner((F) fieldEntity);
  }

  protected abstract T convertFromEntityInner(F fieldEntity);
}
