/*
 * Decides access to a collab comment by following it to its collab group, then to the mining
 * insight linked to that group, then to the insight's mining process. Both the viewer and the
 * editor checks end in the same test: the user must hold the mining process viewer role on that
 * process.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.collab.CollabComment;
import com.torneno.security.acl.Roles;
import com.torneno.security.securityCheckEnforcer.SkipAnnotationBasedSecurityCheck;

@SkipAnnotationBasedSecurityCheck
public class MiningInsightCollabCommentSecurityServiceImpl implements CollabCommentSecurityService {

    /**
     * Both services are used on every check to resolve the insight and process and to test the
     * role; the class keeps no other state.
     */
    MiningProcessSecurityService miningProcessSecurityService;
    MiningInsightService miningInsightService;

    public MiningInsightCollabCommentSecurityServiceImpl(MiningProcessSecurityService miningProcessSecurityService, MiningInsightService miningInsightService) {
        this.miningProcessSecurityService = miningProcessSecurityService;
        this.miningInsightService = miningInsightService;
    }

    @Override
    public void checkUserHasViewerPrivilegesForComment(CollabComment collabComment) throws InsufficientPrivilegesException {
        checkUserIsViewerOnProcess(collabComment);
    }

    @Override
    public void checkUserHasEditorPrivilegesForComment(CollabComment collabComment) throws InsufficientPrivilegesException {
        // editing a comment currently only requires the viewer role on the process
        checkUserIsViewerOnProcess(collabComment);
    }

    /**
     * The group's id, not the comment's, selects the insight, so every comment in one group
     * resolves to the same process.
     */
    private MiningProcess getMiningProcessByCollabComment(CollabComment collabComment) throws InsufficientPrivilegesException {
        // assume only one mining insight will exist for a given collab group id
        MiningInsight miningInsight = miningInsightService.getInsightByCollabGroupId(collabComment.getCollabGroup().getId());
        return miningInsightService.getProcessFromInsight(miningInsight);
    }

    private void checkUserIsViewerOnProcess(CollabComment collabComment) throws InsufficientPrivilegesException {
        MiningProcess miningProcess = getMiningProcessByCollabComment(collabComment);
        // The role check is delegated to the process security service, and its
        // InsufficientPrivilegesException passes through both private helpers unchanged to the
        // public check methods.
        miningProcessSecurityService.checkUserHasRolePrivilegesForProcess(miningProcess, Roles.MINING_PROCESS_VIEWER);
    }
}
