// Stand-in for the platform's security role: an id and a name, looked up by name.
package com.torneno.security.acl;

import lombok.EqualsAndHashCode;
import lombok.Getter;

import java.util.LinkedHashMap;
import java.util.Map;

@Getter
@EqualsAndHashCode(of = "id")
public class Role {
  static final Map<String, Role> BY_NAME = new LinkedHashMap<>();

  private final long id;
  private final String name;

  Role(long id, String name) {
    this.id = id;
    this.name = name;
    BY_NAME.put(name, this);
  }

  public static Role getRoleByName(String name) {
    Roles.ALL.size();
    Role role = BY_NAME.get(name);
    if (role == null) {
      throw new IllegalArgumentException("No role named " + name);
    }
    return role;
  }

  public static Role getRoleById(long id) {
    Roles.ALL.size();
    return BY_NAME.values().stream().filter(r -> r.id == id).findFirst()
        .orElseThrow(() -> new IllegalArgumentException("No role with id " + id));
  }

  @Override
  public String toString() {
    return name;
  }
}
