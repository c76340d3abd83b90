// Stand-in for the platform's check whether a user is a data steward of a record type.
package com.torneno.miningdatasync.data;

import com.torneno.record.StandInRecordData;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.user.StandInDirectory;
import java.util.Collection;

public class DataStewardAccessValidator {
  public boolean isSelectedUserDataStewardOfRecordType(String recordTypeUuid, String username) {
    return isDataSteward(recordTypeUuid, username, StandInDirectory.groupIdsOf(username));
  }

  /** True when the user or one of the groups holds a data steward role of the record type (false for an unknown type). */
  public static boolean isDataSteward(String recordTypeUuid, String username, Collection<Long> groupIds) {
    RecordTypeDefinition recordType = recordTypeUuid == null ? null : StandInRecordData.recordType(recordTypeUuid);
    RoleMap roleMap = recordType == null ? null : recordType.getRoleMap();
    return roleMap != null && (roleMap.hasRole(Roles.RECORD_TYPE_DATA_STEWARD, username, groupIds)
        || roleMap.hasRole(Roles.RECORD_TYPE_PROD_DATA_STEWARD, username, groupIds));
  }
}
