/*
 * Marks a method as needing viewer privileges for a process, naming the checker to use; the
 * default role is the viewer role.
 */
package com.torneno.processHq.security;

import com.torneno.security.securityCheckEnforcer.SecurityChecker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RequiresViewerPrivilegesForProcess {
  Class<? extends SecurityChecker> securityChecker();

  int parameterIndex() default 0;

  // Unlike the analyst annotation, enforcement before method execution is off by default.
  boolean enforceBeforeMethodExecution() default false;

  boolean allowDataStewards() default false;

  String roleName() default "mining_process_viewer";
}
