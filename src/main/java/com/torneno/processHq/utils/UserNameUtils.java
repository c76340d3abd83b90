/*
 * Resolves a user identifier into a username and a display name for presentation. A null or
 * unresolvable identifier, or one reserved system identifier, yields an empty username with a
 * localized display text from the resource string accessor. Other users are looked up through the
 * user service.
 */
package com.torneno.processHq.utils;

import com.torneno.ag.ExtendedUserService;
import com.torneno.processHq.utils.text.MiningProcessUsernameResourceStringAccessor;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class UserNameUtils {

  public record UsernameAndUserDisplayName(String userName, String displayName) {
  }

  private final ExtendedUserService extendedUserService;
  private final MiningProcessUsernameResourceStringAccessor miningProcessUsernameResourceStringAccessor;

  public UserNameUtils(
      ExtendedUserService extendedUserService,
      MiningProcessUsernameResourceStringAccessor miningProcessUsernameResourceStringAccessor
  ) {
    this.extendedUserService = extendedUserService;
    this.miningProcessUsernameResourceStringAccessor = miningProcessUsernameResourceStringAccessor;
  }

  public UsernameAndUserDisplayName getUsernameAndDisplayNameFromUuid(String userUuid) {
    if (userUuid == null) {
      return getUnknownUsernameAndDisplayName();
    }
    // Checked after the null test, which keeps the equals call from throwing; the reserved
    // identifier skips the user service entirely.
    if (userUuid.equals("SYSTEM_ADMINISTRATOR_USER0")) {
      String displayName = miningProcessUsernameResourceStringAccessor.getSystemUser();
      return new UsernameAndUserDisplayName("", displayName);
    }
    final String username = extendedUserService.getUsernameByUuid(userUuid);
    if (username == null) {
      return getUnknownUsernameAndDisplayName();
    }
    // Asks for a one-element array and takes its first entry; a missing display name falls back to
    // the username.
    final String displayName = extendedUserService.getUserDisplayNamesByUuids(new String[]{userUuid})[0];
    return new UsernameAndUserDisplayName(username, Objects.requireNonNullElse(displayName, username));
  }

  @NotNull
  private UsernameAndUserDisplayName getUnknownUsernameAndDisplayName() {
    return new UsernameAndUserDisplayName("", miningProcessUsernameResourceStringAccessor.getUnknownUser());
  }
}
