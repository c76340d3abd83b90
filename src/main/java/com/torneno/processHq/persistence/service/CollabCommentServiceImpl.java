/*
 * Persists collaboration comments through the DAO and gates each operation on the injected comment
 * security service, which decides access from the comment itself. Writes check editor privileges
 * and reads check viewer privileges, and each method runs inside one transaction so the check and
 * the data access share it.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.persistence.entities.CollabCommentDao;
import com.torneno.processHq.persistence.entities.collab.CollabComment;
import com.torneno.security.securityCheckEnforcer.SkipAnnotationBasedSecurityCheck;

import java.util.List;

import javax.transaction.Transactional;

/**
 * Annotation-based checks are skipped because each method calls the comment security service
 * explicitly.
 */
@SkipAnnotationBasedSecurityCheck
public class CollabCommentServiceImpl implements CollabCommentService {


    private final CollabCommentDao collabCommentDao;
    private final CollabCommentSecurityService collabCommentSecurityService;

    public CollabCommentServiceImpl(CollabCommentDao collabCommentDao, CollabCommentSecurityService collabCommentSecurityService) {
        this.collabCommentDao = collabCommentDao;
        this.collabCommentSecurityService = collabCommentSecurityService;
    }

    @Override
    @Transactional
    public Long createComment(CollabComment collabComment) throws InsufficientPrivilegesException {
        // The check runs before the insert, so a rejected caller leaves nothing persisted.
        collabCommentSecurityService.checkUserHasEditorPrivilegesForComment(collabComment);
        return collabCommentDao.create(collabComment);
    }

    @Transactional
    public CollabComment get(Long id) throws InsufficientPrivilegesException {
        // The comment must be loaded first, because the security check needs the entity, not just
        // its id, to find what it is linked to.
        CollabComment collabComment = collabCommentDao.get(id);
        collabCommentSecurityService.checkUserHasViewerPrivilegesForComment(collabComment);
        return collabComment;
    }

    @Override
    @Transactional
    public List<CollabComment> getCommentsByGroupId(Long collabGroupId, Boolean includeDeletedComments) throws InsufficientPrivilegesException {
        // All comments come from one group, so a single check on the first comment stands for the
        // whole list.
        List<CollabComment> collabComments = collabCommentDao.getCommentsByGroupId(collabGroupId, includeDeletedComments);
        // Empty collab group doesn't have any comments
        if (!collabComments.isEmpty()) {
            // A group with no comments returns an empty list without any privilege check.
            collabCommentSecurityService.checkUserHasViewerPrivilegesForComment(collabComments.get(0));
        }
        return collabComments;
    }


    @Override
    @Transactional
    public void softDelete(Long id) throws InsufficientPrivilegesException {
        CollabComment collabComment = collabCommentDao.get(id);
        // Deletion happens only after the check passes; a soft delete keeps the row, which
        // getCommentsByGroupId can still return when deleted comments are included.
        collabCommentSecurityService.checkUserHasEditorPrivilegesForComment(collabComment);
        collabCommentDao.softDelete(id);
    }
}
