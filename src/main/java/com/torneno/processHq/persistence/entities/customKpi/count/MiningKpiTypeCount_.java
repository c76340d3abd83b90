/*
 * Metamodel for MiningKpiTypeCount, adding the raw Byte count-option attribute to those inherited
 * from MiningKpiType_.
 */
package com.torneno.processHq.persistence.entities.customKpi.count;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpiTypeCount.class)
public abstract class MiningKpiTypeCount_ extends MiningKpiType_ {
    public static volatile SingularAttribute<MiningKpiTypeCount, Byte> kpiCountOptionByte;

    public static final String KPI_COUNT_OPTION_BYTE = "kpiCountOptionByte";
}
