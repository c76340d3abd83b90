// Stand-in for the platform's user lookups by uuid: usernames and display names ("First Last").
package com.torneno.ag;

import com.torneno.security.user.StandInDirectory;
import com.torneno.security.user.User;

import java.util.Arrays;

public class ExtendedUserService {
  public String getUsernameByUuid(String uuid) {
    User user = StandInDirectory.userByUuid(uuid);
    return user == null ? null : user.getUsername();
  }

  public String[] getUserDisplayNamesByUuids(String[] uuids) {
    return Arrays.stream(uuids).map(StandInDirectory::userByUuid)
        .map(u -> u == null ? null : u.getFirstName() + " " + u.getLastName()).toArray(String[]::new);
  }
}
