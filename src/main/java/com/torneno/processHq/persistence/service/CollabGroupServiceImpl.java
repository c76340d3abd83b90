package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.CollabGroupDao;
import com.torneno.processHq.persistence.entities.collab.CollabGroup;
import com.torneno.security.securityCheckEnforcer.SkipAnnotationBasedSecurityCheck;

import javax.transaction.Transactional;

/**
 * Since we are leveraging the combination of a CollabGroup + one of its linked entities (mentionedGroups doesn't apply)
 * we will be doing a security check to make sure the user has access to the object that the collab group is linked to,
 * NOT the collab group itself.
 */
@SkipAnnotationBasedSecurityCheck
public class CollabGroupServiceImpl implements CollabGroupService {

    private final CollabGroupDao collabGroupDao;

    public CollabGroupServiceImpl(CollabGroupDao collabGroupDao) {
        this.collabGroupDao = collabGroupDao;
    }

    /**
     * This method will be used when adding a new comment on an entity to see if it has to create a CollabGroup first.
     * Since the user may have access to a collabGroup but not to the underlying entity (e.g. a mining insight) they
     * may not even be able to create a CollabGroup at all because they can't perform the action of adding a comment.
     */
    @Transactional
    public Long createGroup(CollabGroup collabGroup) {
        // no security check needed - only called when adding a comment, and the user is forced to meet permissions for that action via the CollabComment create security check
        return collabGroupDao.create(collabGroup);
    }

    @Override
    @Transactional
    public CollabGroup get(Long id) {
        // No privilege check is made here. Per the class comment, access is checked on the entity
        // the group is linked to.
        return collabGroupDao.get(id);
    }

    /**
     * Removes every collab group, with no privilege check.
     */
    @Transactional
    public void deleteAll() {
        collabGroupDao.deleteAll();
    }

}
