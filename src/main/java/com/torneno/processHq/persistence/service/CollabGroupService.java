package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.collab.CollabGroup;

/**
 * NOTE: This service makes no security checks. To ensure comments are secured, use the
 * {@link CollabCommentService CollabCommentService}
 */
public interface CollabGroupService {

  /**
   * Returns the id of the created group as a Long.
   */
  Long createGroup(CollabGroup collabGroup);

  CollabGroup get(Long groupId);
  /**
   * Deletes all objects in the collab_group table and all objects that contain a foreign key for the each row in the
   * collab_group table.
   */
  void deleteAll();
}
