// Stand-in for the platform's group service over the data set's groups.
package com.torneno.suiteapi.personalization;

import com.torneno.security.user.StandInDirectory;
import com.torneno.suiteapi.common.exceptions.InvalidGroupException;
import com.torneno.suiteapi.common.exceptions.PrivilegeException;

public class GroupService {
  /**
   * No rights are checked here, so PrivilegeException is never thrown, unlike the platform's
   * service for a group the caller may not see.
   */
  public Group getGroup(Long id) throws InvalidGroupException, PrivilegeException {
    Group group = StandInDirectory.group(id);
    if (group == null) {
      throw new InvalidGroupException("No group with id " + id);
    }
    return group;
  }

  public int getMemberUserCount(Long id) throws InvalidGroupException, PrivilegeException {
    return getGroup(id).getMemberUsernames().size();
  }

  public boolean isUserMember(String username, String groupUuid) throws InvalidGroupException, PrivilegeException {
    Group group = StandInDirectory.groupByUuid(groupUuid);
    if (group == null) {
      throw new InvalidGroupException("No group with uuid " + groupUuid);
    }
    return group.getMemberUsernames().contains(username);
  }
}
