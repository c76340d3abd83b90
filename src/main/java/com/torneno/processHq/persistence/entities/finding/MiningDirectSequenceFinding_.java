/*
 * JPA static metamodel for MiningDirectSequenceFinding, adding a from-activity, a to-activity and
 * an occurrence count to the inherited finding attributes.
 */
package com.torneno.processHq.persistence.entities.finding;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningDirectSequenceFinding.class)
public abstract class MiningDirectSequenceFinding_ extends MiningInsightFinding_ {

  /**
   * Declared again here, and not taken from MiningActivityFinding_, because each metamodel
   * attribute is bound to its own entity type.
   */
  public static volatile SingularAttribute<MiningDirectSequenceFinding, Long> numOccurrences;
  public static volatile SingularAttribute<MiningDirectSequenceFinding, String> toActivity;
  public static volatile SingularAttribute<MiningDirectSequenceFinding, String> fromActivity;

  public static final String NUM_OCCURRENCES = "numOccurrences";
  public static final String TO_ACTIVITY = "toActivity";
  public static final String FROM_ACTIVITY = "fromActivity";
}
