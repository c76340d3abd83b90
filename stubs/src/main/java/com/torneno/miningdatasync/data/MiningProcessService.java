// Stand-in for the platform's service of mining processes: lookups, role maps and access checks.
package com.torneno.miningdatasync.data;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import java.util.List;
import java.util.Set;

public interface MiningProcessService extends MiningProcessSecurityService {
  /** The processes the current user may see. */
  List<MiningProcess> getAll();

  List<MiningProcess> getMostRecentlySyncedProcesses(int maxResults);

  /** Null when no process has the id; throws when the current user may not see it. */
  MiningProcess getById(Long id) throws InsufficientPrivilegesException;

  MiningProcess getByUuid(String uuid) throws InsufficientPrivilegesException;

  MiningProcess getByLogId(String logId) throws InsufficientPrivilegesException;

  /** The uuid of the process with this name, or null. */
  String getUuidByName(String name);

  Set<MiningProcessProvider> getProcessProviders(Long id) throws MiningProcessNotFoundException, InsufficientPrivilegesException;

  Set<MiningProcessProvider> getProcessProvidersByLogId(String logId)
      throws MiningProcessNotFoundException, InsufficientPrivilegesException;

  /** No access check: callers check the process of the returned providers. */
  Set<MiningProcessProvider> getProcessProvidersByUuid(String uuid) throws MiningProcessNotFoundException;

  MiningSyncSchedule getProcessSyncSchedule(Long id);

  RoleMap getRoleMap(Long id) throws InsufficientPrivilegesException, ObjectNotFoundException;

  /** On create the role map is set without a check; otherwise the current user must be an analyst. */
  void setRoleMap(Long id, RoleMap roleMap, boolean isForCreate) throws InsufficientPrivilegesException;

  void update(MiningProcess miningProcess) throws InsufficientPrivilegesException;

  /** With checkNameIsUnique, fails when another process has the same name. */
  void update(MiningProcess miningProcess, boolean checkNameIsUnique) throws InsufficientPrivilegesException;

  void delete(Long id) throws InsufficientPrivilegesException;

  void checkExactPrivilegesInRoleMap(RoleMap roleMap, Role role) throws InsufficientPrivilegesException;

  void checkSufficientPrivilegesForItem(MiningProcess miningProcess, Role role) throws InsufficientPrivilegesException;

  MiningProcessAccessHolder getMiningProcessAccessHolder(MiningProcess miningProcess);

  /** The ids whose case record type has the current user as a data steward. */
  List<Long> filterIdsWithCaseDataStewardAccess(List<Long> ids);

  void isCurrentUserDataStewardOfCaseRecordOfMiningProcess(Long id)
      throws InsufficientPrivilegesException, ObjectNotFoundException;

  void isCurrentUserDataStewardOfCaseRecordOfMiningProcess(MiningProcess miningProcess)
      throws InsufficientPrivilegesException;

  void isCurrentUserDataStewardOfRecordType(String recordTypeUuid) throws InsufficientPrivilegesException;

  /** True when the activity of the process comes from an analyst custom field. */
  boolean isMiningProcessActivityFieldACustomAttribute(String uuid) throws MiningProcessNotFoundException;
}
