/*
 * Static JPA metamodel for CollabComment, filled by the persistence provider at startup. It gives
 * Criteria queries typed paths to the comment's columns and to its links to the owning group and
 * to its attachments. The string constants repeat the attribute names.
 */
package com.torneno.processHq.persistence.entities.collab;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CollabComment.class)
public abstract class CollabComment_ {
	public static volatile SingularAttribute<CollabComment, Boolean> isDeleted;
	public static volatile SingularAttribute<CollabComment, String> createdByUuid;
	/**
	 * Declared as a ListAttribute, so Criteria code reaches the attachments through a list join
	 * rather than a plain get.
	 */
	public static volatile ListAttribute<CollabComment, CollabAttachment> collabAttachments;
	public static volatile SingularAttribute<CollabComment, Long> id;
	public static volatile SingularAttribute<CollabComment, String> body;
	/**
	 * Typed Long rather than a date type, so range predicates on it compare plain numbers.
	 */
	public static volatile SingularAttribute<CollabComment, Long> createdTs;
	public static volatile SingularAttribute<CollabComment, CollabGroup> collabGroup;
	
	public static final String IS_DELETED = "isDeleted";
	public static final String CREATED_BY_UUID = "createdByUuid";
	public static final String COLLAB_ATTACHMENTS = "collabAttachments";
	public static final String ID = "id";
	public static final String BODY = "body";
	public static final String CREATED_TS = "createdTs";
	public static final String COLLAB_GROUP = "collabGroup";
}
