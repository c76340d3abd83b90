// Stand-in for the platform's security checker: checks the current user's access to an object.
package com.torneno.security.securityCheckEnforcer;

public interface SecurityChecker {
  void check(Object contextObject, SecurityCheckAnnotationMetadata metadata) throws Exception;
}
