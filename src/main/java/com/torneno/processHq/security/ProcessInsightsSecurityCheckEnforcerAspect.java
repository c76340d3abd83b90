/*
 * Aspect that intercepts persistence service methods and leaves the enforcement to the inherited
 * SecurityCheckEnforcerAspect logic. It supplies the injected checker list and reads each method's
 * security metadata through the static helper on ProcessInsightsSecurityChecker.
 */
package com.torneno.processHq.security;

import com.torneno.security.securityCheckEnforcer.SecurityCheckEnforcerAspect;

import java.lang.reflect.Method;
import java.util.List;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class ProcessInsightsSecurityCheckEnforcerAspect extends SecurityCheckEnforcerAspect<ProcessInsightsSecurityChecker<?>> {

  protected final List<ProcessInsightsSecurityChecker<?>> checkers;

  public ProcessInsightsSecurityCheckEnforcerAspect(List<ProcessInsightsSecurityChecker<?>> processInsightsSecurityCheckers) {
    this.checkers = processInsightsSecurityCheckers;
  }

  public List<ProcessInsightsSecurityChecker<?>> getSecurityCheckers() {
    return checkers;
  }

  /**
   * Matches the execution of any method, with any signature, on any type in
   * com.torneno.processHq.persistence.service or its subpackages.
   */
  @Pointcut("execution(* com.torneno.processHq.persistence.service..*.*(..))")
  public void packagePointCut() {
  }

  @Override
  public ProcessInsightsSecurityAnnotationMetadata getAnnotationData(Method method) {
    return ProcessInsightsSecurityChecker.getAnnotationData(method);
  }
}
