// Stand-in for the platform's role map entry: the users and groups that hold one role.
package com.torneno.security.acl;

import com.torneno.security.user.StandInDirectory;
import com.torneno.type.refs.GroupRef;
import com.torneno.type.refs.UserRef;

import lombok.Getter;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class RoleMapEntry {
  @Getter
  private final Role role;
  @Getter
  private final Set<String> usernames = new LinkedHashSet<>();
  @Getter
  private final Set<Long> groupIds = new LinkedHashSet<>();

  public RoleMapEntry(Role role) {
    this.role = role;
  }

  public Set<UserRef> getUsers() {
    return usernames.stream().map(StandInDirectory::userRef).collect(Collectors.toCollection(LinkedHashSet::new));
  }

  public Set<GroupRef> getGroups() {
    return groupIds.stream().map(StandInDirectory::groupRef).collect(Collectors.toCollection(LinkedHashSet::new));
  }

  /** True when the user is named in this entry or belongs to one of its groups. */
  public boolean hasPermissionInRole(String username, Collection<Long> memberGroupIds) {
    return usernames.contains(username) || memberGroupIds.stream().anyMatch(groupIds::contains);
  }
}
