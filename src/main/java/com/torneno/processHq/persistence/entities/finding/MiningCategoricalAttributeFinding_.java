/*
 * JPA static metamodel for MiningCategoricalAttributeFinding, exposing the name and value of a
 * categorical attribute beyond the inherited finding attributes. The persistence provider sets the
 * typed fields, and the constants equal the attribute names for string-based paths.
 */
package com.torneno.processHq.persistence.entities.finding;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MiningCategoricalAttributeFinding.class)
public abstract class MiningCategoricalAttributeFinding_ extends MiningInsightFinding_ {

  public static volatile SingularAttribute<MiningCategoricalAttributeFinding, String> attributeValue;
  public static volatile SingularAttribute<MiningCategoricalAttributeFinding, String> attributeName;

  public static final String ATTRIBUTE_VALUE = "attributeValue";
  public static final String ATTRIBUTE_NAME = "attributeName";
}
