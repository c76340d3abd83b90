// Stand-in for the platform's user reference service: refs and user entities by username.
package com.torneno.security.user.service;

import com.torneno.security.user.StandInDirectory;
import com.torneno.security.user.User;
import com.torneno.type.refs.UserRef;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class UserService {
  public UserRef getUserRef(String username) {
    return StandInDirectory.userRef(StandInDirectory.user(username));
  }

  public Set<UserRef> getUserRefs(Set<String> usernames) {
    return usernames.stream().map(this::getUserRef).collect(Collectors.toSet());
  }

  public Map<UserRef, User> getUsers(Set<UserRef> refs) {
    Map<UserRef, User> out = new LinkedHashMap<>();
    refs.forEach(r -> out.put(r, StandInDirectory.user(r.getUsername())));
    return out;
  }
}
