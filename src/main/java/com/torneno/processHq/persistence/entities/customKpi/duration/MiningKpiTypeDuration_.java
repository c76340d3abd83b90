/*
 * Metamodel for MiningKpiTypeDuration. On top of the MiningKpiType_ attributes it exposes two raw
 * Byte attributes, a unit option and a measure option, which criteria queries can reach by typed
 * attribute or by name.
 */
package com.torneno.processHq.persistence.entities.customKpi.duration;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpiTypeDuration.class)
public abstract class MiningKpiTypeDuration_ extends MiningKpiType_ {
    public static volatile SingularAttribute<MiningKpiTypeDuration, Byte> kpiUnitOptionByte;
    public static volatile SingularAttribute<MiningKpiTypeDuration, Byte> kpiMeasureOptionByte;

    public static final String KPI_UNIT_OPTION_BYTE = "kpiUnitOptionByte";
    public static final String KPI_MEASURE_OPTION_BYTE = "kpiMeasureOptionByte";
}
