// Stand-in for the platform's data governor check that a caller can hand to runWithPrivileges.
package com.torneno.record.service;

public interface CurrentUserDataGovernorChecker {
  boolean isCurrentUserDataGovernor();
}
