// Stand-in for the platform's system roles: each is held through membership in a system group of the data set.
package com.torneno.security.authz;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SystemRole {
  APP_USER("SYSTEM_GROUP_ALL_USERS"),
  BUSINESS_ANALYSTS("SYSTEM_GROUP_BUSINESS_ANALYSTS"),
  DATA_GOVERNORS("SYSTEM_GROUP_DATA_GOVERNORS"),
  DESIGNER("SYSTEM_GROUP_DESIGNERS");

  private final String groupUuid;
}
