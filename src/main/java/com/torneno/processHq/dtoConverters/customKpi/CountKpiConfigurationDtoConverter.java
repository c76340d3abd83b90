/*
 * Template for converting one kind of count KPI configuration. Subclasses name their entity and
 * dto classes and implement the field copying. This class performs the instance checks and the
 * casts and, in the entity direction, links the result to its parent count type. Callers must ask
 * canConvert first, because the casts are unchecked.
 */
package com.torneno.processHq.dtoConverters.customKpi;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiCountConfiguration;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiCountType;
import com.torneno.type.cdt.value.GeneratedCdt;

public abstract class CountKpiConfigurationDtoConverter<E extends MiningKpiCountConfiguration, T extends GeneratedCdt> {

  // E is the entity type
  protected abstract Class<E> entityClass();

  // T is the dto type
  protected abstract Class<T> dtoClass();

  public boolean canConvertFromDto(Object countConfig) {
    return dtoClass().isInstance(countConfig);
  }

  /**
   * A positive kpiTypeId, say 7, links the entity to a new count type that holds only id 7. A null
   * or non-positive id links it to the passed miningKpiCountType object instead.
   */
  public E convertFromDto(Object countConfig, Long kpiTypeId, MiningKpiCountType miningKpiCountType) {
    E entity = convertFromDtoInner((T) countConfig);

    if (kpiTypeId != null && kpiTypeId > 0L) {
      MiningKpiCountType newKpiCountType = new MiningKpiCountType();
      newKpiCountType.setId(kpiTypeId);
      entity.setKpiCountType(newKpiCountType);
    } else {
      entity.setKpiCountType(miningKpiCountType);
    }

    return entity;
  }

  protected abstract E convertFromDtoInner(T countConfigDto);

  public boolean canConvertFromEntity(MiningKpiCountConfiguration countConfig) {
    return entityClass().isInstance(countConfig);
  }

  /**
   * The cast is unchecked and relies on canConvertFromEntity having accepted the entity first.
   */
  public T convertFromEntity(MiningKpiCountConfiguration countConfigEntity) {
    return convertFromEntityInner((E) countConfigEntity);
  }

  protected abstract T convertFromEntityInner(E countConfigEntity);

}
