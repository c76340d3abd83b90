// Stand-in for the platform's record type service helper: the metrics subsystem name and the role an action needs.
package com.torneno.record.service;

import com.torneno.common.service.EntityService;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.Roles;

public final class RecordTypeDefinitionServiceHelper {
  private RecordTypeDefinitionServiceHelper() {}

  public static String getMetricSubsystemName() {
    return "RecordTypeDefinitionService";
  }

  /** Reading needs the record type viewer role, any change the data steward role. */
  public static Role requiredRoleFor(EntityService.Action action, DataStewardPrivilegeEscalator escalator) {
    return action == EntityService.Action.get ? Roles.RECORD_TYPE_VIEWER : Roles.RECORD_TYPE_DATA_STEWARD;
  }
}
