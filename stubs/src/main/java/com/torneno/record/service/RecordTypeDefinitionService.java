// Stand-in for the platform's record type definition service.
package com.torneno.record.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.record.StandInRecordData;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SpringSecurityContext;

import java.util.Set;

/**
 * Looks up the data set's record types and reads or sets the users and groups that steward them (reading needs steward
 * or governor access, setting needs governor access).
 */
public class RecordTypeDefinitionService {
  private final DataStewardPrivilegeEscalator escalator;

  public RecordTypeDefinitionService(DataStewardPrivilegeEscalator escalator) {
    this.escalator = escalator;
  }

  public RecordTypeDefinition getByUuid(String uuid) throws ObjectNotFoundException, InsufficientPrivilegesException {
    RecordTypeDefinition def = StandInRecordData.recordType(uuid);
    if (def == null) {
      throw new ObjectNotFoundException(uuid, "Record type");
    }
    return def;
  }

  public ReadOnlyRecordTypeDefinition getByUuid_readOnly(String uuid)
      throws ObjectNotFoundException, InsufficientPrivilegesException {
    return getByUuid(uuid);
  }

  public RecordTypeDefinition getByUrlStub(String urlStub) throws ObjectNotFoundException, InsufficientPrivilegesException {
    return StandInRecordData.recordTypes().stream().filter(d -> d.getUrlStub().equals(urlStub)).findFirst()
        .orElseThrow(() -> new ObjectNotFoundException(urlStub, "Record type"));
  }

  public RecordTypeDefinition getById(Long id) throws ObjectNotFoundException {
    return StandInRecordData.recordTypes().stream().filter(d -> d.getId().equals(id)).findFirst()
        .orElseThrow(() -> new ObjectNotFoundException(id, "Record type"));
  }

  public RoleMap getRoleMapWithProdDataSteward(Long id) throws ObjectNotFoundException, InsufficientPrivilegesException {
    RecordTypeDefinition def = getById(id);
    if (!escalator.doesCurrentUserHaveDataGovernorAccess()
        && !DataStewardPrivilegeEscalator.isDataSteward(def, SpringSecurityContext.current())) {
      throw new InsufficientPrivilegesException("Cannot read the data stewards of record type " + id);
    }
    return def.getRoleMap();
  }

  public void setRoleMapProdDataStewards(Long id, RoleMap roleMap)
      throws ObjectNotFoundException, InsufficientPrivilegesException {
    RecordTypeDefinition def = getById(id);
    if (!escalator.doesCurrentUserHaveDataGovernorAccess()) {
      throw new InsufficientPrivilegesException("Only data governors set prod data stewards");
    }
    RoleMap prod = RoleMap.builder().users(Roles.RECORD_TYPE_PROD_DATA_STEWARD, Set.of())
        .groups(Roles.RECORD_TYPE_PROD_DATA_STEWARD, Set.of()).build();
    def.putRoleMap(prod);
    def.putRoleMap(roleMap);
    RecordTypeStore.saved(def);
  }

  public void bulkSetRoleMapProdDataStewards(Set<Long> recordTypeIds, Set<Long> groups, Set<String> users)
      throws ObjectNotFoundException, InsufficientPrivilegesException {
    for (Long id : recordTypeIds) {
      setRoleMapProdDataStewards(id, RoleMap.builder().groups(Roles.RECORD_TYPE_PROD_DATA_STEWARD, groups)
          .users(Roles.RECORD_TYPE_PROD_DATA_STEWARD, users).build());
    }
  }
}
