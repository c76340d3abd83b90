/*
 * Returns the data steward and production data steward role map entries for the case record type
 * behind a mining process, as a sorted typed list. The case record type id comes from the
 * caseRecordId argument when present; otherwise it is looked up from the process's case provider.
 * The role map is read through the security escalator, and GetRoleMapForMiningProcess converts the
 * two steward entries. The result is sorted with groups before users and then by display name,
 * which the user and group services resolve.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.RoleMapEntryConstants;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserService;
import com.torneno.type.refs.GroupRef;
import com.torneno.type.refs.UserOrGroup;
import com.torneno.type.refs.UserRef;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class GetDataStewardRolesForMiningProcessFunction extends Function {

  private static final Logger LOG = Logger.getLogger(GetDataStewardRolesForMiningProcessFunction.class);
  private static final long serialVersionUID = 1L;
  public static final Id FN_ID = new Id(Domain.SYS, "phq_businessProcess_getDataStewardRoleMapEntriesForMiningProcess");
  static final String PARAM_MINING_PROCESS_ID = "miningProcessId";
  static final String PARAM_CASE_RECORD_ID = "caseRecordId";
  private final transient SecurityEscalator securityEscalator;
  private final transient MiningProcessService miningProcessService;
  private final transient RecordTypeDefinitionService recordTypeDefinitionService;
  private final transient GroupService groupService;
  private final transient UserService userService;
  private final transient KeywordedFunctionHelper keywordHelper;

  public GetDataStewardRolesForMiningProcessFunction(SecurityEscalator securityEscalator,
                                               MiningProcessService miningProcessService,
                                               RecordTypeDefinitionService recordTypeDefinitionService,
                                               GroupService groupService,
                                               UserService userService) {
    this.securityEscalator = securityEscalator;
    this.miningProcessService = miningProcessService;
    this.recordTypeDefinitionService = recordTypeDefinitionService;
    this.groupService = groupService;
    this.userService = userService;
    // Both keywords are declared nullable, so eval must cope with either being null; a null
    // caseRecordId triggers the lookup by process id.
    this.keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNullable(PARAM_MINING_PROCESS_ID)
        .requiredNullable(PARAM_CASE_RECORD_ID)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
    check(args, 1, 2);
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);
    Long miningProcessId = params.getLong(PARAM_MINING_PROCESS_ID);
    Long caseRecordId = params.getLong(PARAM_CASE_RECORD_ID);

    // If caseRecordId is not set, retrieve ID of first case provider from mining process
    Long caseRecordTypeId = caseRecordId != null ? caseRecordId : getCaseRecordTypeId(miningProcessId);
    // When no case record type id can be found, the result is an empty typed list rather than an
    // error.
    if (caseRecordTypeId == null) {
      return Type.getType(RoleMapEntryConstants.QNAME).listOf().valueOf(new Object[0]);
    }

    // The read runs inside securityEscalator.runAsAdmin. caseRecordTypeId is effectively final,
    // which the lambda requires.
    Map<Role, RoleMapEntry> roleMapEntries = securityEscalator.runAsAdmin(() ->
            recordTypeDefinitionService.getRoleMapWithProdDataSteward(caseRecordTypeId).getEntriesByRole()
    );

    RoleMapEntry dataStewardRmEntry = roleMapEntries.get(Roles.RECORD_TYPE_DATA_STEWARD);
    RoleMapEntry prodDataStewardRmEntry = roleMapEntries.get(Roles.RECORD_TYPE_PROD_DATA_STEWARD);

    // Either role may have no entry. Nulls are dropped and the rest go into a set, so none, one or
    // both entries reach the conversion.
    Set<RoleMapEntry> dataStewardRMEntries = Stream.of(dataStewardRmEntry, prodDataStewardRmEntry)
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());

    List<com.torneno.type.cdt.value.RoleMapEntry> roleMapEntriesCDT = GetRoleMapForMiningProcess.buildCdtRoleMapEntries(dataStewardRMEntries);
    // Sorting happens on the CDT list before it is unwrapped to raw values, because the
    // comparators read the user-or-group reference on each CDT.
    sortByGroupAndByName(roleMapEntriesCDT);
    Object[] recordRoleMapEntries = roleMapEntriesCDT.stream()
        .map(rme -> rme.toValue().getValue())
        .toArray();
    return Type.getType(RoleMapEntryConstants.QNAME).listOf().valueOf(recordRoleMapEntries);
  }

  // Fetches the record type ID of the first case provider of the mining process
  private Long getCaseRecordTypeId(Long miningProcessId) {
    // Only the first case provider found is used. Because the providers come as a set, which one
    // is first is not fixed when there are several.
    try {
      Set<MiningProcessProvider> miningProcessProviders = miningProcessService.getProcessProviders(miningProcessId);
      String caseRecordTypeUuid = miningProcessProviders.stream()
          .filter(miningProcessProvider ->
              miningProcessProvider.getProviderType() == MiningProcessProvider.MiningProcessProviderType.CASE)
          .map(provider -> provider.getDataset().getRootRecordTypeUuid())
          .findFirst()
          .orElse(null);

      return securityEscalator.runAsAdminWithException(() ->
          recordTypeDefinitionService.getByUuid_readOnly(caseRecordTypeUuid).getId());
    } catch (MiningProcessNotFoundException e) {
      // An unknown process id is raised to the caller as an IllegalArgumentException, while any
      // other failure is logged and ends in a null id.
      throw new IllegalArgumentException("Mining process with the following id was not found: " + miningProcessId);
    } catch (Exception e) {
      LOG.error("Failed to fetch Case record type for process with id " + miningProcessId, e);
    }

    // Reached only after a logged failure, which leads eval to return an empty list.
    return null;
  }

  /**
   * Sorts the given list in place. For example, a user "Ann Lee", a group "Zeta" and a group
   * "Alpha" come out as Alpha, Zeta, Ann Lee.
   */
  void sortByGroupAndByName(List<com.torneno.type.cdt.value.RoleMapEntry> roleMapEntries) {
    Collections.sort(roleMapEntries,
        Comparator.comparing(this::compareGroupToUser)
            .thenComparing(this::getUserNameOrGroupName));
  }

  /**
   * Returns -1 for groups and 1 for users, so in ascending order every group comes before every
   * user. Anything that is not a UserRef counts as a group.
   */
  private int compareGroupToUser(com.torneno.type.cdt.value.RoleMapEntry roleMapEntry) {
    UserOrGroup userOrGroup = roleMapEntry.getUserOrGroup();
    if (userOrGroup.getValue() instanceof UserRef) {
      return 1;
    } else {
      return -1;
    }
  }

  /**
   * A user is shown as first name, a space and last name, falling back to the username if the
   * lookup throws. A group is shown by its group name.
   */
  private String getUserNameOrGroupName(com.torneno.type.cdt.value.RoleMapEntry roleMapEntry) {
    UserOrGroup userOrGroup = roleMapEntry.getUserOrGroup();
    if (userOrGroup.getValue() instanceof UserRef) {
      String username = ((UserRef) userOrGroup.getValue()).getUsername();
      try {
        User user = userService.getUser(username);
        return user.getFirstName() + " " + user.getLastName();
      } catch (Exception e) {
        return username;
      }
    }
    try {
      Long groupId = ((GroupRef) userOrGroup.getValue()).getId();
      return groupService.getGroup(groupId).getGroupName();
    } catch (Exception ex) {
      // A failed group lookup gives an empty name, which sorts ahead of every named group.
      return "";
    }
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Unlike the sibling functions in this package, this one is classed as IO rather than RDBMS.
    return ResourceBoundCategory.IO;
  }
}
