// Stand-in for the platform's role map: for each role, the users and groups that hold it.
package com.torneno.security.acl;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RoleMap {
  private final Map<Role, RoleMapEntry> entries;

  private RoleMap(Map<Role, RoleMapEntry> entries) {
    this.entries = entries;
  }

  public static Builder builder() {
    return new Builder();
  }

  public Set<RoleMapEntry> getEntries() {
    return new LinkedHashSet<>(entries.values());
  }

  public Map<Role, RoleMapEntry> getEntriesByRole() {
    return new LinkedHashMap<>(entries);
  }

  /** True when the user, or one of the groups, holds the role. */
  public boolean hasRole(Role role, String username, Collection<Long> groupIds) {
    RoleMapEntry entry = entries.get(role);
    return entry != null && entry.hasPermissionInRole(username, groupIds);
  }

  public static class Builder {
    private final Map<Role, RoleMapEntry> entries = new LinkedHashMap<>();

    private RoleMapEntry entry(Role role) {
      return entries.computeIfAbsent(role, RoleMapEntry::new);
    }

    public Builder users(Role role, String username) {
      entry(role).getUsernames().add(username);
      return this;
    }

    public Builder users(Role role, Set<String> usernames) {
      entry(role).getUsernames().addAll(usernames);
      return this;
    }

    public Builder groups(Role role, Long groupId) {
      entry(role).getGroupIds().add(groupId);
      return this;
    }

    public Builder groups(Role role, Set<Long> groupIds) {
      entry(role).getGroupIds().addAll(groupIds);
      return this;
    }

    public RoleMap build() {
      return new RoleMap(new LinkedHashMap<>(entries));
    }
  }
}
