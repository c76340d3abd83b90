/*
 * Decides whether the current user is a Data Governor by checking membership of the DATA_GOVERNORS
 * system group. The username comes from the security context on each call.
 */
package com.torneno.processHq.function.utils;

import com.torneno.record.service.CurrentUserDataGovernorChecker;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.authz.SystemRole;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.personalization.GroupService;

/**
 * This class provides a way to check if the user is a Data Governor based on the user's group membership.
 */
public class CurrentUserDataGovernorCheckerForProcessHq implements CurrentUserDataGovernorChecker {

    private final SecurityContextProvider securityContextProvider;
    private final GroupService groupService;

    public CurrentUserDataGovernorCheckerForProcessHq(SecurityContextProvider securityContextProvider,
                                                      GroupService groupService) {
        this.securityContextProvider = securityContextProvider;
        this.groupService = groupService;
    }

    @Override
    public boolean isCurrentUserDataGovernor() {
        // The user is looked up on each call rather than stored, so the answer follows whoever is
        // current.
        String username = securityContextProvider.get().getUserRef().getUsername();

        try {
            return groupService.isUserMember(username, SystemRole.DATA_GOVERNORS.getGroupUuid());
        } catch (InvalidGroupException | PrivilegeException e) {
            // If the group is invalid or the lookup lacks privilege, the user counts as not a Data
            // Governor rather than raising an error.
            return false;
        }
    }
}
