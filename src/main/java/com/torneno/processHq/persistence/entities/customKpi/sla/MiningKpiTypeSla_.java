/*
 * Metamodel for MiningKpiTypeSla. It adds a Double duration, the raw Byte for its unit option and
 * a Boolean violation flag to the MiningKpiType_ attributes, each also named by a string constant
 * for criteria queries.
 */
package com.torneno.processHq.persistence.entities.customKpi.sla;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpiTypeSla.class)
public abstract class MiningKpiTypeSla_ extends MiningKpiType_ {
    public static volatile SingularAttribute<MiningKpiTypeSla, Double> duration;
    public static volatile SingularAttribute<MiningKpiTypeSla, Boolean> violation;
    public static volatile SingularAttribute<MiningKpiTypeSla, Byte> durationUnitOptionByte;

    public static final String DURATION = "duration";
    public static final String VIOLATION = "violation";
    public static final String DURATION_UNIT_OPTION_BYTE = "durationUnitOptionByte";
}
