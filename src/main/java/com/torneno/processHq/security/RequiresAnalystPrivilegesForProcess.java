package com.torneno.processHq.security;

import com.torneno.security.securityCheckEnforcer.SecurityChecker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Requires the user to have analyst privileges for the process, checked by the given {@link SecurityChecker}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RequiresAnalystPrivilegesForProcess {
  Class<? extends SecurityChecker> securityChecker();

  int parameterIndex() default 0;
  /**
   * By default security checker will invoke before method is executed.
   */
  boolean enforceBeforeMethodExecution() default true;

  // When true, data stewards also pass the check, alongside holders of the role.
  boolean allowDataStewards() default false;

  // Passed to Role.getRoleByName each time the check runs.
  String roleName() default "mining_process_analyst";
}
