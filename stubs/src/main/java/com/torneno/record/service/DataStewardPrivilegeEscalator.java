// Stand-in for the platform's data steward escalation.
package com.torneno.record.service;

import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.security.auth.ThrowingSupplier;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.user.StandInDirectory;
import com.torneno.record.StandInRecordData;
import com.torneno.record.domain.RecordTypeDefinition;

/**
 * While runWithPrivileges runs, record access and data governor access are answered by the checkers the caller passed,
 * on top of the user's own rights (system administrator, Data Governors group, data steward of the record type).
 */
public class DataStewardPrivilegeEscalator {

  public interface CurrentUserRecordAccessChecker {
    boolean doesCurrentUserHaveFullRecordViewerAccess(String recordTypeUuid);
  }

  private static final ThreadLocal<CurrentUserRecordAccessChecker> RECORD_CHECKER = new ThreadLocal<>();
  private static final ThreadLocal<CurrentUserDataGovernorChecker> GOVERNOR_CHECKER = new ThreadLocal<>();

  public <T, E extends Exception> T runWithPrivileges(CurrentUserRecordAccessChecker recordAccessChecker,
      CurrentUserDataGovernorChecker dataGovernorChecker, ThrowingSupplier<T, E> action) throws E {
    CurrentUserRecordAccessChecker previousRecord = RECORD_CHECKER.get();
    CurrentUserDataGovernorChecker previousGovernor = GOVERNOR_CHECKER.get();
    RECORD_CHECKER.set(recordAccessChecker);
    GOVERNOR_CHECKER.set(dataGovernorChecker);
    try {
      return action.get();
    } finally {
      RECORD_CHECKER.set(previousRecord);
      GOVERNOR_CHECKER.set(previousGovernor);
    }
  }

  public boolean isInContextWhereDataStewardCanViewRecordTypes() {
    return RECORD_CHECKER.get() != null;
  }

  public boolean isInDataGovernorContext() {
    return GOVERNOR_CHECKER.get() != null;
  }

  public boolean doesCurrentUserHaveDataGovernorAccess() {
    SecurityContext ctx = SpringSecurityContext.current();
    CurrentUserDataGovernorChecker checker = GOVERNOR_CHECKER.get();
    return ctx.isSysAdmin()
        || ctx.getMemberGroupIds().contains(StandInDirectory.groupByUuid(SystemRole.DATA_GOVERNORS.getGroupUuid()).getId())
        || checker != null && checker.isCurrentUserDataGovernor();
  }

  public boolean doesCurrentUserHaveFullRecordViewerAccess(String recordTypeUuid) {
    SecurityContext ctx = SpringSecurityContext.current();
    CurrentUserRecordAccessChecker checker = RECORD_CHECKER.get();
    RecordTypeDefinition def = StandInRecordData.recordType(recordTypeUuid);
    return ctx.isSysAdmin()
        || checker != null && checker.doesCurrentUserHaveFullRecordViewerAccess(recordTypeUuid)
        || def != null && isDataSteward(def, ctx);
  }

  static boolean isDataSteward(RecordTypeDefinition def, SecurityContext ctx) {
    return def.getRoleMap().hasRole(Roles.RECORD_TYPE_DATA_STEWARD, ctx.getName(), ctx.getMemberGroupIds())
        || def.getRoleMap().hasRole(Roles.RECORD_TYPE_PROD_DATA_STEWARD, ctx.getName(), ctx.getMemberGroupIds());
  }
}
