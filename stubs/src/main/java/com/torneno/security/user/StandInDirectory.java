// Stand-in for the platform's user and group directory: users and groups read from standin-data.json at start, kept in memory.
package com.torneno.security.user;

import com.torneno.record.StandInRecordData;
import com.torneno.suiteapi.personalization.Group;
import com.torneno.type.refs.GroupRef;
import com.torneno.type.refs.GroupRefImpl;
import com.torneno.type.refs.UserRef;
import com.torneno.type.refs.UserRefImpl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class StandInDirectory {
  private static final Map<String, User> USERS = new LinkedHashMap<>();
  private static final Map<Long, Group> GROUPS = new LinkedHashMap<>();

  static {
    for (JsonElement e : StandInRecordData.dataSet().getAsJsonArray("users")) {
      JsonObject o = e.getAsJsonObject();
      USERS.put(o.get("username").getAsString(), new User(o.get("id").getAsLong(), o.get("uuid").getAsString(),
          o.get("username").getAsString(), o.get("firstName").getAsString(), o.get("lastName").getAsString(),
          o.get("email").getAsString(), o.has("sysAdmin") && o.get("sysAdmin").getAsBoolean()));
    }
    for (JsonElement e : StandInRecordData.dataSet().getAsJsonArray("groups")) {
      JsonObject o = e.getAsJsonObject();
      Set<String> members = new LinkedHashSet<>();
      o.getAsJsonArray("members").forEach(m -> members.add(m.getAsString()));
      GROUPS.put(o.get("id").getAsLong(), new Group(o.get("id").getAsLong(), o.get("uuid").getAsString(),
          o.get("name").getAsString(), members));
    }
  }

  private StandInDirectory() {}

  public static List<User> users() {
    return List.copyOf(USERS.values());
  }

  /** The user with this username; throws IllegalArgumentException for an unknown one. */
  public static User user(String username) {
    User user = USERS.get(username);
    if (user == null) {
      throw new IllegalArgumentException("No user named " + username);
    }
    return user;
  }

  public static User userByUuid(String uuid) {
    return USERS.values().stream().filter(u -> u.getUuid().equals(uuid)).findFirst().orElse(null);
  }

  public static User administrator() {
    return USERS.values().stream().filter(User::isSysAdmin).findFirst().orElseThrow();
  }

  public static Group group(Long id) {
    return GROUPS.get(id);
  }

  public static Group groupByUuid(String uuid) {
    return GROUPS.values().stream().filter(g -> g.getUuid().equals(uuid)).findFirst().orElse(null);
  }

  public static Set<Long> groupIdsOf(String username) {
    return GROUPS.values().stream().filter(g -> g.getMemberUsernames().contains(username))
        .map(Group::getId).collect(Collectors.toCollection(LinkedHashSet::new));
  }

  public static com.torneno.suiteapi.personalization.User profile(User u) {
    return new com.torneno.suiteapi.personalization.User(u.getRdbmsId(), u.getUuid(), u.getUsername(),
        u.getFirstName(), u.getLastName(), u.getEmail());
  }

  public static UserRef userRef(User u) {
    return new UserRefImpl(u.getUsername(), u.getUuid());
  }

  public static UserRef userRef(String username) {
    return userRef(user(username));
  }

  public static GroupRef groupRef(Long id) {
    return new GroupRefImpl(id);
  }
}
