// Stand-in for the platform's group: id, uuid, name and the usernames of its members.
package com.torneno.suiteapi.personalization;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Set;

@Getter
@AllArgsConstructor
public class Group {
  private final Long id;
  private final String uuid;
  private final String groupName;
  private final Set<String> memberUsernames;
}
