/*
 * Base class for the converters that turn a count KPI's per-field settings into field entities and
 * back. A subclass names its entity and DTO classes, and the can-convert checks test against those
 * classes. The public convert methods cast without checking and hand off to the inner methods, so
 * a caller must check first or get a ClassCastException.
 */
package com.torneno.processHq.dtoConverters.customKpi.count;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.type.cdt.value.GeneratedCdt;

public abstract class MiningKpiFieldCountDtoConverter<F extends MiningKpiField, T extends GeneratedCdt> {
  protected abstract Class<F> fieldEntityClass();

  protected abstract Class<T> dtoClass();

  public boolean canConvertFromDto(Object countConfig) {
    return dtoClass().isInstance(countConfig);
  }

  public F convertFromDto(Object countConfig) {
    return convertFromDtoInner((T) countConfig);
  }

  public final boolean canConvertFromEntity(Class<? extends MiningKpiType> kpiType, MiningKpiField fieldEntity) {
    // When called with MiningKpiType.class, this reduces to the entity class test alone.
    return kpiType.isAssignableFrom(getMiningKpiType()) && fieldEntityClass().isInstance(fieldEntity);
  }

  public T convertFromEntity(MiningKpiField fieldEntity) {
    return convertFromEntityInner((F) fieldEntity);
  }

  protected abstract T convertFromEntityInner(F fieldEntity);

  protected abstract F convertFromDtoInner(T countConfig);

  protected Class<? extends MiningKpiType> getMiningKpiType() {
    return MiningKpiType.class; // May be overridden if field is only compatible with specific type(s) of KPI
  }
}
