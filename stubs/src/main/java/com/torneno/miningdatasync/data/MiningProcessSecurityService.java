// Stand-in for the platform's role checks on mining processes.
package com.torneno.miningdatasync.data;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.security.acl.Role;

public interface MiningProcessSecurityService {
  /** Passes for a system administrator or a holder of the role (an analyst also holds the viewer role). */
  void checkUserHasRolePrivilegesForProcess(MiningProcess miningProcess, Role role) throws InsufficientPrivilegesException;

  /** Passes for a holder of the role or a data steward of the process's record types, administrators included only so. */
  void checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(MiningProcess miningProcess, Role role)
      throws InsufficientPrivilegesException;

  boolean doesUserHaveRolePrivilegesForProcess(MiningProcess miningProcess, Role role);
}
