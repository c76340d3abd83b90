/*
 * Declares comment persistence for collaboration groups. Every one of its four methods declares
 * InsufficientPrivilegesException, unlike CollabGroupService.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.persistence.entities.collab.CollabComment;

import java.util.List;

public interface CollabCommentService {
 Long createComment(CollabComment collabComment) throws InsufficientPrivilegesException;
  CollabComment get(Long id) throws InsufficientPrivilegesException;
  List<CollabComment> getCommentsByGroupId(Long groupId, Boolean includeDeleted) throws InsufficientPrivilegesException;
  void softDelete(Long id) throws InsufficientPrivilegesException;
}
