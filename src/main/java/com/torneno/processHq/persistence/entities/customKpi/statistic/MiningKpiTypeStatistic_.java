/*
 * JPA static metamodel for MiningKpiTypeStatistic. It adds a String unit and a Byte measure option
 * to the attributes inherited from MiningKpiType_. The persistence provider fills the volatile
 * fields, and the String constants give the same names for name-based criteria paths.
 */
package com.torneno.processHq.persistence.entities.customKpi.statistic;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningKpiTypeStatistic.class)
public abstract class MiningKpiTypeStatistic_ extends MiningKpiType_ {
  public static volatile SingularAttribute<MiningKpiTypeStatistic, String> kpiUnit;
  public static volatile SingularAttribute<MiningKpiTypeStatistic, Byte> kpiMeasureOptionByte;

  public static final String KPI_UNIT = "kpiUnit";
  public static final String KPI_MEASURE_OPTION_BYTE = "kpiMeasureOptionByte";
}
