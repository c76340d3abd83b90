package com.torneno.processHq.dtoConverters.customKpi;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.type.cdt.value.AbstractCdt;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base class for the per-kind converters of a KPI's kpiType. E is the entity subclass and T the
 * DTO class. Runtime instance checks against those classes decide which converter handles a KPI.
 */
public abstract class CustomKpiTypeDtoConverter<E extends MiningKpiType, T extends AbstractCdt> {

    /**
     * Checks whether this converter can convert from the given Dto.
     *
     * @param kpiDto
     *        The entire DTO for this KPI
     * @return true if this converter can convert the DTO to the entity type, false otherwise
     */
    public boolean canConvertFromDto(ProcessMiningCustomKpiDto kpiDto) {
        // isInstance is false for null, so a DTO without a kpiType matches no converter.
        return dtoClass().isInstance(kpiDto.getKpiType());
    }

    /**
     * Return the MiningKpiType entity type that this converter supports
     *
     * @return the MiningKpiType entity type that this converter supports
     */
    protected abstract Class<E> typeEntityClass();

    /**
     * Converts all of the DTO data to a MiningKpiType entity and a list of MiningKpiFields.
     * <p>
     * Implementations can safely always cast the kpiType to T, as this method is only invoked if
     * {@link #canConvertFromDto(ProcessMiningCustomKpiDto)} returns true for the DTO.
     *
     * @param kpiDto the DTO for the KPI
     * @return an object containing the MiningKpiType and its MiningKpiFields ready to persist
     */
    public abstract KpiTypeAndFields<E> convertFromDto(ProcessMiningCustomKpiDto kpiDto);

    /**
     * Checks whether this converter can convert from the given MiningKpi entity.
     *
     * @param miningKpiEntity entity for this KPI
     * @return true if this converter can convert the entity to the DTO type, false otherwise
     */
    public boolean canConvertFromEntity(MiningKpi miningKpiEntity) {
        // In the same way, an entity without a kpiType matches no converter.
        return typeEntityClass().isInstance(miningKpiEntity.getKpiType());
    }

    /**
     * Return the DTO type of the kpiType that this converter supports
     */
    protected abstract Class<T> dtoClass();

    /**
     * This method takes in the kpi entity(MiningKpi), and returns the subclass of AbstractCdt corresponding to the
     * kpiType of this MiningKpi.
     *
     * @param miningKpiEntity Entity whose details are to be converted into the appropriate AbstractCdt
     * @return AbstractCdt corresponding to the MiningKpiType of this entity.
     */
    public abstract T convertFromEntity(MiningKpi miningKpiEntity);

    /**
     * Carries a converted type and its fields. The given set is stored as is, not copied. The
     * zero- and one-field constructors build a new mutable HashSet.
     */
    public static class KpiTypeAndFields<E extends MiningKpiType> {

        private final E kpiType;
        private final Set<MiningKpiField> fields;

        public KpiTypeAndFields(E kpiType) {
            this(kpiType, new HashSet<>());
        }

        public KpiTypeAndFields(E kpiType, MiningKpiField field) {
            this(kpiType, new HashSet<>(Collections.singletonList(field)));
        }

        public KpiTypeAndFields(E kpiType, Set<MiningKpiField> fields) {
            this.kpiType = kpiType;
            this.fields = fields;
        }

        public E getKpiType() {
            return kpiType;
        }

        public Set<MiningKpiField> getFields() {
            return fields;
        }
    }
}
