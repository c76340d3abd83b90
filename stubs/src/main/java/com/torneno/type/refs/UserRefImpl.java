// Stand-in for the platform's user reference: a username with an optional uuid, equal by username.
package com.torneno.type.refs;

import com.torneno.security.user.StandInDirectory;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode(of = "username")
@ToString(of = "username")
public class UserRefImpl implements UserRef {
  private final String username;
  private final String uuid;

  public UserRefImpl(String username, String uuid) {
    this.username = username;
    this.uuid = uuid;
  }

  /** A reference from a user's numeric id and uuid; the username is looked up by the uuid. */
  public UserRefImpl(Long id, String uuid) {
    this(StandInDirectory.userByUuid(uuid).getUsername(), uuid);
  }

  @Override
  public String getId() {
    return username;
  }
}
