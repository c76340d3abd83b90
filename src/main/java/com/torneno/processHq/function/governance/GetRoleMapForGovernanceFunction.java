/*
 * Implements a script function that takes one record type id and returns that record type's data
 * stewards, grouped first as users or groups and then as designer-level or production stewards.
 * eval reads the two steward entries from the role map, and processRoleMapEntry turns each entry's
 * user and group references into per-member dictionaries through buildUserMap and buildGroupMap.
 * getUserOrGroupDictionary then pairs the designer and production lists, giving the shape {users:
 * {dataSteward, prodDataSteward}, groups: {dataSteward, prodDataSteward}}. Every member dictionary
 * records which role it came from in securitySource and has isPersisted set to true. If the role
 * map cannot be read, the caller gets an error dictionary with a localized message instead of an
 * exception.
 */
package com.torneno.processHq.function.governance;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.object.action.ReturnDictionary;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMapEntry;
import com.torneno.security.acl.Roles;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.LocaleFormatter;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.User;
import com.torneno.suiteapi.personalization.UserService;
import com.torneno.type.refs.GroupRef;
import com.torneno.type.refs.UserRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetRoleMapForGovernanceFunction extends Function {

  private static final Logger LOG = LoggerFactory.getLogger(GetRoleMapForGovernanceFunction.class);

  private static final String FN_NAME = "phq_gov_getRoleMapForGovernance";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  private static final long serialVersionUID=1L;

  private static final String ID_KEY = "id";
  private static final String UUID_KEY = "uuid";
  private static final String NAME_KEY = "name";
  private static final String SECURITY_SOURCE_KEY = "securitySource";
  private static final String TYPE_KEY = "type";
  private static final String PERSISTED_KEY = "isPersisted";
  private static final String RECORD_TYPE_SECURITY_SOURCE_VALUE = "recordType";
  private static final String DATA_GOVERNANCE_SECURITY_SOURCE_VALUE = "dataGovernance";
  private static final String USER_VALUE = "user";
  private static final String GROUP_VALUE = "group";
  private static final String USERS_KEY = "users";
  private static final String GROUPS_KEY = "groups";

  /**
   * Keys are paired with values by position, so this order must match the value lists built in
   * buildUserMap and the successful path of buildGroupMap.
   */
  private static final List<String> ROLEMAP_KEYS = Arrays.asList(ID_KEY, UUID_KEY, NAME_KEY, SECURITY_SOURCE_KEY,
      TYPE_KEY, PERSISTED_KEY);

  /**
   * The services are transient, so they are left out when the function object goes through Java
   * serialization.
   */
  private final transient RecordTypeDefinitionService recordTypeDefinitionService;
  private final transient GroupService groupService;
  private final transient UserService userService;

  public GetRoleMapForGovernanceFunction(RecordTypeDefinitionService recordTypeDefinitionService, GroupService groupService, UserService userService) {
    this.recordTypeDefinitionService = recordTypeDefinitionService;
    this.groupService = groupService;
    this.userService = userService;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Both count bounds are 1, so exactly one argument, the record type id, is expected.
    check(value, 1, 1);
    Long recordId = value[0].longValue();

    try {
      // The two exception types caught below come from this lookup.
      Map<Role, RoleMapEntry> entriesByRole = recordTypeDefinitionService.getRoleMapWithProdDataSteward(recordId).getEntriesByRole();

      // Either role may be absent from the map, in which case get returns null and
      // processRoleMapEntry leaves that role's lists empty.
      RoleMapEntry designerDataStewardEntries = entriesByRole.get(Roles.RECORD_TYPE_DATA_STEWARD);
      RoleMapEntry prodDataStewardEntries = entriesByRole.get(Roles.RECORD_TYPE_PROD_DATA_STEWARD);

      //designer data steward
      List<ImmutableDictionary> designerDataStewardUser = new ArrayList<>();
      List<ImmutableDictionary> designerDataStewardGroup = new ArrayList<>();
      // Designer stewards are tagged with the recordType source and production stewards with
      // dataGovernance, so callers can tell each member's role apart.
      processRoleMapEntry(designerDataStewardEntries, designerDataStewardUser, designerDataStewardGroup,
          RECORD_TYPE_SECURITY_SOURCE_VALUE);

      //prod data steward
      List<ImmutableDictionary> prodDataStewardUser = new ArrayList<>();
      List<ImmutableDictionary> prodDataStewardGroup = new ArrayList<>();
      processRoleMapEntry(prodDataStewardEntries, prodDataStewardUser, prodDataStewardGroup,
          DATA_GOVERNANCE_SECURITY_SOURCE_VALUE);

      // The values below follow the same order, users then groups.
      String[] keys = new String[] {USERS_KEY, GROUPS_KEY};
      Value[] values = new Value[] {getUserOrGroupDictionary(designerDataStewardUser, prodDataStewardUser),
          getUserOrGroupDictionary(designerDataStewardGroup, prodDataStewardGroup)};

      return Type.MAP.valueOf(new ImmutableDictionary(keys, values));

    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      LOG.error(String.format("Could not obtain role map for record %s .", recordId + e.getMessage()), e);
      // The failure is returned as a dictionary value rather than thrown, so the calling
      // expression keeps running and can inspect the error.
      return ReturnDictionary.returnError(ErrorCode.RECORD_TYPE_NOT_FOUND_INSUFFICIENT_PRIVILEGES.getMessage(new LocaleFormatter(context.getLocale())));
    }
  }

  /**
   * Processes data fetched from a single RoleMapEntry
   * @param dataStewardEntries from RoleMap
   * @param dataStewardUser    maps user data to this object
   * @param dataStewardGroup   maps group data to this object
   * @param securitySource  key to populate SECURITY_SOURCE_KEY
   */
  private void processRoleMapEntry(RoleMapEntry dataStewardEntries, List<ImmutableDictionary> dataStewardUser,
      List<ImmutableDictionary> dataStewardGroup, String securitySource) {
    // A null entry means nobody holds the role; both lists then stay empty rather than causing an
    // error.
    if (dataStewardEntries != null) {
      dataStewardUser.addAll(dataStewardEntries.getUsers().stream().map(userRef -> buildUserMap(userRef, securitySource)).collect(Collectors.toList()));
      dataStewardGroup.addAll(dataStewardEntries.getGroups().stream().map(groupRef -> buildGroupMap(groupRef, securitySource)).collect(Collectors.toList()));
    }
  }

  /**
   * Looks up the full user by username to get the uuid and names; the id slot holds the username
   * itself, typed as a username. Unlike buildGroupMap, this method catches no lookup exceptions.
   */
  private ImmutableDictionary buildUserMap(UserRef userRef, String securitySource) {
    User user = userService.getUser(userRef.getUsername());
    List<Value> values = Arrays.asList(
        Type.USERNAME.valueOf(userRef.getUsername()),
        Type.STRING.valueOf(user.getUuid()),
        Type.STRING.valueOf(buildUserDisplayName(user.getFirstName(), user.getLastName())),
        Type.STRING.valueOf(securitySource),
        Type.STRING.valueOf(USER_VALUE),
        Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE));
    return new ImmutableDictionary(ROLEMAP_KEYS, values);
  }

  private ImmutableDictionary buildGroupMap(GroupRef groupRef, String securitySource) {
    try {
      // A missing group or a lack of privilege to read it ends up in the catch below rather than
      // failing the whole call.
      Group group = groupService.getGroup(groupRef.getId());
      List<Value> values = Arrays.asList(
          Type.GROUP.valueOf(group.getId().intValue()),
          Type.STRING.valueOf(group.getUuid()),
          Type.STRING.valueOf(group.getGroupName()),
          Type.STRING.valueOf(securitySource),
          Type.STRING.valueOf(GROUP_VALUE),
          Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE));
      return new ImmutableDictionary(ROLEMAP_KEYS, values);
    } catch (InvalidGroupException | PrivilegeException e) {
      LOG.warn(String.format("Could not get group information for group with id %s .",
          groupRef.getId() + e.getMessage()), e);
      // The fallback keeps only the reference's own data: it has no uuid or name, and the id is
      // written with the integer type. Consumers must therefore allow for group entries that lack
      // those keys.
      List<String> newKeys = Arrays.asList(ID_KEY, SECURITY_SOURCE_KEY, TYPE_KEY, PERSISTED_KEY);
      List<Value> values = Arrays.asList(
          Type.INTEGER.valueOf(groupRef.getId().intValue()),
          Type.STRING.valueOf(securitySource),
          Type.STRING.valueOf(GROUP_VALUE),
          Type.BOOLEAN.valueOf(Constants.BOOLEAN_TRUE));
      return new ImmutableDictionary(newKeys, values);
    }
  }

  /**
   * Builds the dictionary using User and Group data from designerDataStewards and prodDataStewards through for users and groups
   * Uses security source as the key for the rolemap object
   * @param designerDataStewards rolemap data for users or groups who are designer data stewards
   * @param prodDataStewards rolemap data for users or groups who are prod data stewards
   * @return Map {"dataSteward":  listOfSecurityMaps,
   *              "prodDataSteward": listOfSecurityMaps }
   */
  private Value getUserOrGroupDictionary(List<ImmutableDictionary> designerDataStewards, List<ImmutableDictionary> prodDataStewards) {
    // The keys pair with the values below by position, designer list first and production list
    // second.
    String[] keys = new String[] {"dataSteward", "prodDataSteward"};
    // An empty input list becomes an empty list value, so both keys are present even when no one
    // holds a role.
    Value[] values = new Value[] {Type.LIST_OF_MAP.valueOf(designerDataStewards.toArray(new ImmutableDictionary[0])), Type.LIST_OF_MAP.valueOf(prodDataStewards.toArray(new ImmutableDictionary[0]))};

    return Type.MAP.valueOf(new ImmutableDictionary(keys, values));
  }

  /**
   * A blank first name, meaning null, empty or whitespace only, returns the last name alone. For
   * example, ("  ", "B") gives "B", while ("A", "B") gives "A B".
   */
  private String buildUserDisplayName(String firstName, String lastName) {
    if (StringUtils.isBlank(firstName)) {
      return lastName;
    }
    return firstName + " " + lastName;
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Marked as database-bound because each call reads the role map and looks up users and groups.
    return ResourceBoundCategory.RDBMS;
  }
}
