/*
 * JPA static metamodel for MiningActivityFinding. On top of the shared finding attributes it
 * exposes an activity name and a Long occurrence count, both as typed attributes and as name
 * constants.
 */
package com.torneno.processHq.persistence.entities.finding;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningActivityFinding.class)
public abstract class MiningActivityFinding_ extends MiningInsightFinding_ {

  public static volatile SingularAttribute<MiningActivityFinding, Long> numOccurrences;
  public static volatile SingularAttribute<MiningActivityFinding, String> activity;

  public static final String NUM_OCCURRENCES = "numOccurrences";
  public static final String ACTIVITY = "activity";
}
