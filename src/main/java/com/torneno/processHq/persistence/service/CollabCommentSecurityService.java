package com.torneno.processHq.persistence.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.persistence.entities.collab.CollabComment;

/**
 * Security service to ensure the user has viewer or editor privileges at a comment level.
 */
public interface CollabCommentSecurityService {
  /**
   * Both checks report failure only by throwing InsufficientPrivilegesException. A normal return
   * means access is allowed.
   */
  void checkUserHasViewerPrivilegesForComment(CollabComment collabComment) throws InsufficientPrivilegesException;
  void checkUserHasEditorPrivilegesForComment(CollabComment collabComment) throws InsufficientPrivilegesException;
}
