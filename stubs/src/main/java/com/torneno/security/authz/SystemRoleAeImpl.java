// Stand-in for the platform's system roles by group id: the id of the system group that holds each role.
package com.torneno.security.authz;

import com.torneno.security.user.StandInDirectory;

public enum SystemRoleAeImpl {
  BUSINESS_ANALYSTS(SystemRole.BUSINESS_ANALYSTS),
  DATA_GOVERNORS(SystemRole.DATA_GOVERNORS);

  private final SystemRole role;

  SystemRoleAeImpl(SystemRole role) {
    this.role = role;
  }

  public Long getGroupId() {
    return StandInDirectory.groupByUuid(role.getGroupUuid()).getId();
  }
}
