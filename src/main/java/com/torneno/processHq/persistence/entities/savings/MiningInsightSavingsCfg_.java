/*
 * JPA static metamodel for an insight's savings configuration. It covers the audit info, the
 * owning insight, a byte-coded timeframe and unit, a Double potential percentage, a Double
 * snapshot savings amount, the id and a String comparison basis type. The provider populates the
 * typed fields at startup, and the constants repeat each attribute name as a plain String for
 * criteria paths.
 */
package com.torneno.processHq.persistence.entities.savings;

import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.security.audit.AuditInfo;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningInsightSavingsCfg.class)
public abstract class MiningInsightSavingsCfg_ {

  public static volatile SingularAttribute<MiningInsightSavingsCfg, AuditInfo> auditInfo;

  public static volatile SingularAttribute<MiningInsightSavingsCfg, MiningInsight> insight;
  /**
   * Typed as Byte, so criteria predicates on this attribute compare raw byte codes, not enum
   * constants; the same holds for unitByte.
   */
  public static volatile SingularAttribute<MiningInsightSavingsCfg, Byte> timeframeByte;
  public static volatile SingularAttribute<MiningInsightSavingsCfg, Double> potentialPercentage;
  public static volatile SingularAttribute<MiningInsightSavingsCfg, Double> snapshotSavings;
  public static volatile SingularAttribute<MiningInsightSavingsCfg, Byte> unitByte;
  public static volatile SingularAttribute<MiningInsightSavingsCfg, Long> id;
  /**
   * A plain String attribute, so queries match the comparison basis by its text.
   */
  public static volatile SingularAttribute<MiningInsightSavingsCfg, String> comparisonBasisType;

  public static final String AUDIT_INFO = "auditInfo";

  public static final String INSIGHT = "insight";
  public static final String TIMEFRAME_BYTE = "timeframeByte";
  public static final String POTENTIAL_PERCENTAGE = "potentialPercentage";
  public static final String SNAPSHOT_SAVINGS = "snapshotSavings";
  public static final String UNIT_BYTE = "unitByte";
  public static final String ID = "id";
  public static final String COMPARISON_BASIS_TYPE = "comparisonBasisType";
}
