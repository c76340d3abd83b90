// Stand-in for the platform's security check annotation data: which checker runs, on which argument, before or after the method.
package com.torneno.security.securityCheckEnforcer;

public interface SecurityCheckAnnotationMetadata {
  Class<? extends SecurityChecker> securityChecker();

  int parameterIndex();

  boolean enforceBeforeMethodExecution();
}
