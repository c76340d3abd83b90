// Stand-in for the platform's security context: who the current user is and which groups they belong to.
package com.torneno.security.auth;

import com.torneno.security.user.StandInDirectory;
import com.torneno.security.user.User;
import com.torneno.type.refs.GroupRef;
import com.torneno.type.refs.UserRef;

import java.util.Set;
import java.util.stream.Collectors;

public class SecurityContext {
  private final User user;

  public SecurityContext(User user) {
    this.user = user;
  }

  public User getUser() {
    return user;
  }

  public String getName() {
    return user.getUsername();
  }

  public String getUserUuid() {
    return user.getUuid();
  }

  public boolean isSysAdmin() {
    return user.isSysAdmin();
  }

  public UserRef getUserRef() {
    return StandInDirectory.userRef(user);
  }

  public Set<Long> getMemberGroupIds() {
    return StandInDirectory.groupIdsOf(user.getUsername());
  }

  public Set<GroupRef> getMemberGroupRefs() {
    return getMemberGroupIds().stream().map(StandInDirectory::groupRef).collect(Collectors.toSet());
  }
}
