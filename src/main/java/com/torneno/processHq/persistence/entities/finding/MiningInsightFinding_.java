/*
 * JPA static metamodel for the root finding entity, whose attributes the activity,
 * categorical-attribute and direct-sequence finding metamodels in this package inherit. It
 * declares the owning insight association, three Long snapshot values, an Integer order index and
 * the Long id. The persistence provider assigns the volatile SingularAttribute fields when the
 * persistence unit starts, so they are null before then, while the String constants can be used at
 * any time.
 */
package com.torneno.processHq.persistence.entities.finding;

import com.torneno.processHq.persistence.entities.MiningInsight;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningInsightFinding.class)
public abstract class MiningInsightFinding_ {

  /**
   * A singular attribute typed with the MiningInsight entity, so criteria queries can join or
   * filter findings by their owning insight.
   */
  public static volatile SingularAttribute<MiningInsightFinding, MiningInsight> insight;
  public static volatile SingularAttribute<MiningInsightFinding, Long> snapshotMetric;
  public static volatile SingularAttribute<MiningInsightFinding, Long> snapshotCount;
  public static volatile SingularAttribute<MiningInsightFinding, Long> snapshotImpact;
  public static volatile SingularAttribute<MiningInsightFinding, Integer> orderIndex;
  public static volatile SingularAttribute<MiningInsightFinding, Long> id;

  public static final String INSIGHT = "insight";
  public static final String SNAPSHOT_METRIC = "snapshotMetric";
  public static final String SNAPSHOT_COUNT = "snapshotCount";
  public static final String SNAPSHOT_IMPACT = "snapshotImpact";
  public static final String ORDER_INDEX = "orderIndex";
  public static final String ID = "id";
}
