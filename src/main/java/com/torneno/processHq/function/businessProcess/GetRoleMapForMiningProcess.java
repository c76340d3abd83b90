/*
 * Expression function that takes a mining process id and returns that process's security role map
 * as a role map definition value. eval reads the single keyword argument and loads the RoleMap
 * from MiningProcessService. toRoleMapDefinition and buildCdtRoleMapEntries then flatten it into
 * one entry per user or group per role, and eval wraps the result in the role map definition type.
 * A privilege failure or a missing process is reported as IllegalArgumentException, with the id in
 * the message.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.data.Record;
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
import com.torneno.core.expr.portable.cdt.RoleMapDefinitionConstants;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.security.acl.RoleMap;
import com.torneno.type.cdt.value.RoleMapDefinition;
import com.torneno.type.cdt.value.RoleMapEntry;
import com.torneno.type.refs.GroupRef;
import com.torneno.type.refs.GroupRefImpl;
import com.torneno.type.refs.UserOrGroup;
import com.torneno.type.refs.UserRef;
import com.torneno.type.refs.UserRefImpl;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

public class GetRoleMapForMiningProcess extends Function {
  private static final long serialVersionUID = 1L;

  public static final Id FN_ID = new Id(Domain.SYS, "phq_businessProcess_getRoleMapForMiningProcess");

  static final String PARAM_MINING_PROCESS_ID = "miningProcessId";
  /**
   * Requires miningProcessId to be present and non-null, and binds the keyword handling to this
   * function instance.
   */
  private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
      .requiredNotNull(PARAM_MINING_PROCESS_ID)
      .build(this);

  private final transient MiningProcessService miningProcessService;

  public GetRoleMapForMiningProcess(MiningProcessService miningProcessService) {
    this.miningProcessService = miningProcessService;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
    // Accepts exactly one argument; any other count is rejected before keyword mapping.
    check(args, 1, 1);
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);
    // The id arrives as an Integer and is widened to Long; a value of any other type fails this
    // cast with ClassCastException.
    Long miningProcessId = Long.valueOf((Integer) params.get(PARAM_MINING_PROCESS_ID));
    try {
      RoleMap miningProcessRm = miningProcessService.getRoleMap(miningProcessId);

      // The built definition is converted to a portable value, its underlying Record is unwrapped,
      // and it is re-wrapped as a typed value of the role map definition type.
      Record roleMapDefinition = (Record) toRoleMapDefinition(miningProcessRm).toValue().getValue();
      return Type.getType(RoleMapDefinitionConstants.QNAME).valueOf(roleMapDefinition);
    } catch (InsufficientPrivilegesException insufficientPrivilegesException) {
      // Both lookup failures become IllegalArgumentException and carry the id; the original
      // exception is not attached as a cause.
      throw new IllegalArgumentException("User needs to be at least viewer of mining process with the following id: " + miningProcessId);
    } catch (ObjectNotFoundException objectNotFoundException) {
      throw new IllegalArgumentException("Mining process with the following id was not found: " + miningProcessId);
    }

  }


  /**
   * Inheritance is fixed to false, so the definition holds only the entries read from the
   * process's own role map.
   */
  RoleMapDefinition toRoleMapDefinition(RoleMap roleMap) {
    RoleMapDefinition definition = new RoleMapDefinition();
    definition.setEntries(buildCdtRoleMapEntries(roleMap.getEntries()));
    definition.setInherit(false);

    return definition;
  }

  /**
   * Each user and each group of a role becomes its own entry carrying that role's name. For
   * example, a role with 2 users and 1 group yields 3 entries, with the users added before the
   * group. Null or empty user or group sets are skipped, and an empty input set gives an empty
   * list. Every entry is marked as not inherited.
   */
  static List<RoleMapEntry> buildCdtRoleMapEntries(Set<com.torneno.security.acl.RoleMapEntry> roleMapEntries) {
    List<RoleMapEntry> entries = Lists.newArrayList();
    for (com.torneno.security.acl.RoleMapEntry roleMapEntry : roleMapEntries) {
      String role = roleMapEntry.getRole().getName();

      Set<UserRef> users = roleMapEntry.getUsers();
      if (users != null && !users.isEmpty()) {
        for (UserRef userRef : users) {
          RoleMapEntry entry = newUserEntry(role, userRef.getUsername(), false);
          entries.add(entry);
        }
      }

      Set<GroupRef> groups = roleMapEntry.getGroups();
      if (groups != null && !groups.isEmpty()) {
        for (GroupRef groupRef : groups) {
          RoleMapEntry entry = newGroupEntry(role, groupRef.getId(), false);
          entries.add(entry);
        }
      }
    }
    return entries;
  }


  /**
   * The group is referenced by its numeric id only.
   */
  private static RoleMapEntry newGroupEntry(
      String roleName, Long id, boolean inherited) {
    RoleMapEntry entry = new RoleMapEntry();
    entry.setRoleName(roleName);
    entry.setUserOrGroup(new UserOrGroup(new GroupRefImpl(id)));
    entry.setInherited(inherited);
    return entry;
  }

  private static RoleMapEntry newUserEntry(
      String roleName, String username, boolean inherited) {
    RoleMapEntry entry = new RoleMapEntry();
    entry.setRoleName(roleName);
    // The user is referenced by username alone; the second constructor argument is passed as null.
    entry.setUserOrGroup(new UserOrGroup(new UserRefImpl(username, null)));
    entry.setInherited(inherited);
    return entry;
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }
}
