// Stand-in for the platform's user profile service over the data set's users.
package com.torneno.suiteapi.personalization;

import com.torneno.security.user.StandInDirectory;

public class UserService {
  /** The profile of this user; IllegalArgumentException for an unknown username. */
  public User getUser(String username) {
    return StandInDirectory.profile(StandInDirectory.user(username));
  }
}
