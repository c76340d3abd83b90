/*
 * Static JPA metamodel for CollabAttachment. The persistence provider fills the volatile attribute
 * fields when the persistence unit starts, and Criteria queries use them as type-checked paths.
 * The string constants name the same attributes for lookups by name.
 */
package com.torneno.processHq.persistence.entities.collab;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(CollabAttachment.class)
public abstract class CollabAttachment_ {
	public static volatile SingularAttribute<CollabAttachment, Long> attachmentDocId;
	public static volatile SingularAttribute<CollabAttachment, Long> id;
	public static volatile SingularAttribute<CollabAttachment, CollabComment> collabComment;
	
	 public static final String ATTACHMENT_DOC_ID = "attachmentDocId";
	 public static final String ID = "id";
	 public static final String COLLAB_COMMENT = "collabComment";
}
