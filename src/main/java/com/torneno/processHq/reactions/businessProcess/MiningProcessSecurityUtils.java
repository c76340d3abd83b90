package com.torneno.processHq.reactions.businessProcess;

import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;

public final class MiningProcessSecurityUtils {

  static final String ROLE_NAME_PARAM = "roleName";
  static final String USER_OR_GROUP_PARAM = "userOrGroup";

  private MiningProcessSecurityUtils() {}


  /**
   *
   * Takes an array of security records and builds it into a RoleMap
   *
   * @param roleMapEntries An array with the following schema:
   *   [
   *     {
   *       roleName: 'roleNameUri',
   *       userOrGroup: 'two'
   *     },
   *     {
   *       roleName: 'roleNameUri',
   *       userOrGroup: 'three'
   *     },
   *     {
   *       roleName: 'roleNameUri',
   *       userOrGroup: GroupType['threeGroup']
   *     }
   *   ]
   * @return A built RoleMap corresponding to the passed-in entries.
   *
   * @throws Exception if there's an error loading a role from its roleName
   */
  public static RoleMap buildRoleMap(Record[] roleMapEntries) throws Exception {
    RoleMap.Builder roleMapBuilder = RoleMap.builder();
    for (Record roleMapEntry : roleMapEntries) {
      final String roleName = roleMapEntry.getValue(ROLE_NAME_PARAM).toString();

      Role role;
      try {
        role = Role.getRoleByName(roleName);
      } catch (Exception e) {
        throw new Exception("Exception fetching role with rolename of: " + roleName);
      }

      Value userOrGroupValue = roleMapEntry.getValue(USER_OR_GROUP_PARAM).getRuntimeValue();
      Type userOrGroupValueType = userOrGroupValue.getType();

      if (Type.USERNAME.equals(userOrGroupValueType)) {
        final String username = userOrGroupValue.toString();
        roleMapBuilder = roleMapBuilder.users(role, username);
      } else if (Type.GROUP.equals(userOrGroupValueType)) {
        final Long groupId = userOrGroupValue.longValue();
        roleMapBuilder = roleMapBuilder.groups(role, groupId);
      }
    }
    return roleMapBuilder.build();
  }
}
