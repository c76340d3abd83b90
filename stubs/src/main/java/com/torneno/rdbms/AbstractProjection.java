// Stand-in for the platform's projection base: a criteria on an entity that selects the projections of an enum's constants in order.
package com.torneno.rdbms;

import java.util.function.Supplier;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.ResultTransformer;

public abstract class AbstractProjection {
  /** One selected column: the constants' ordinals are the tuple positions. */
  public interface ProjectionFieldSupplier {
    Projection getProjection();
  }

  private final Supplier<Session> sessionSupplier;
  private final String entityName;
  private final ResultTransformer transformer;

  protected AbstractProjection(Supplier<Session> sessionSupplier, String entityName, ResultTransformer transformer) {
    this.sessionSupplier = sessionSupplier;
    this.entityName = entityName;
    this.transformer = transformer;
  }

  protected <E extends Enum<E> & ProjectionFieldSupplier> Criteria makeProjectionCriteria(Class<E> fields) {
    ProjectionList projections = Projections.projectionList();
    for (E field : fields.getEnumConstants()) {
      projections.add(field.getProjection());
    }
    return sessionSupplier.get().createCriteria(entityName).setProjection(projections).setResultTransformer(transformer);
  }
}
