// Stand-in for the platform's security check aspect.
package com.torneno.security.securityCheckEnforcer;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.aop.support.AopUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Around each method matched by the subclass's packagePointCut(), runs the checker named by the method's annotation on
 * the chosen argument (before) or on the returned value (after). A refusal reaches the caller as an
 * AppianRuntimeException with MINING_PROCESS_NOT_FOUND_INSUFFICIENT_PRIVILEGES.
 */
@Aspect
public abstract class SecurityCheckEnforcerAspect<T extends SecurityChecker> {

  public abstract List<T> getSecurityCheckers();

  public abstract SecurityCheckAnnotationMetadata getAnnotationData(Method method);

  public static IllegalStateException noSecurityCheckException(Method method) {
    return new IllegalStateException("No security check annotation on " + method.getDeclaringClass().getName()
        + "." + method.getName() + "; add one or @SkipAnnotationBasedSecurityCheck");
  }

  @Around("packagePointCut()")
  public Object enforce(ProceedingJoinPoint pjp) throws Throwable {
    Method method = ((MethodSignature) pjp.getSignature()).getMethod();
    if (pjp.getTarget() != null) {
      method = AopUtils.getMostSpecificMethod(method, pjp.getTarget().getClass());
    }
    if (method.isAnnotationPresent(SkipAnnotationBasedSecurityCheck.class)
        || method.getDeclaringClass().isAnnotationPresent(SkipAnnotationBasedSecurityCheck.class)) {
      return pjp.proceed();
    }
    SecurityCheckAnnotationMetadata data = getAnnotationData(method);
    T checker = getSecurityCheckers().stream().filter(c -> data.securityChecker().isInstance(c)).findFirst()
        .orElseThrow(() -> new IllegalStateException("No checker bean of " + data.securityChecker().getName()));
    if (data.enforceBeforeMethodExecution()) {
      check(checker, pjp.getArgs()[data.parameterIndex()], data);
      return pjp.proceed();
    }
    Object result = pjp.proceed();
    check(checker, result, data);
    return result;
  }

  private void check(T checker, Object contextObject, SecurityCheckAnnotationMetadata data) throws Exception {
    try {
      checker.check(contextObject, data);
    } catch (InsufficientPrivilegesException | ObjectNotFoundException e) {
      throw new AppianRuntimeException(ErrorCode.MINING_PROCESS_NOT_FOUND_INSUFFICIENT_PRIVILEGES);
    }
  }
}
