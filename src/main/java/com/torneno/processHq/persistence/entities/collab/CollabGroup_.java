/*
 * Static JPA metamodel for CollabGroup: a typed id path and a list path to its comments for
 * Criteria joins, plus matching name constants.
 */
package com.torneno.processHq.persistence.entities.collab;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CollabGroup.class)
public abstract class CollabGroup_ {
	public static volatile SingularAttribute<CollabGroup, Long> id;
	public static volatile ListAttribute<CollabGroup, CollabComment> collabComments;
 
	 public static final String ID = "id";
	 public static final String COLLAB_COMMENTS = "collabComments";
}
