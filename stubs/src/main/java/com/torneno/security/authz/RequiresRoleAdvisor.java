// Stand-in for the platform's authorization check.
package com.torneno.security.authz;

import static org.apache.commons.lang3.ClassUtils.isAssignable;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;
import com.torneno.security.user.StandInDirectory;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.support.StaticMethodMatcherPointcutAdvisor;
import org.springframework.util.ClassUtils;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * A method of an interface marked @AuthzTargetInterface runs only when the current user is in the system group of a
 * role its @RequiresRole names (on the method, else on the interface), or is a system administrator where the
 * annotation allows them. A Spring advisor, applied by the auto-proxying.
 */
public class RequiresRoleAdvisor extends StaticMethodMatcherPointcutAdvisor implements MethodInterceptor {

  public RequiresRoleAdvisor() {
    setAdvice(this);
  }

  @Override
  public boolean matches(Method method, Class<?> targetClass) {
    return find(method, targetClass) != null;
  }

  @Override
  public Object invoke(MethodInvocation invocation) throws Throwable {
    RequiresRole required = find(invocation.getMethod(), invocation.getThis().getClass());
    SecurityContext user = SpringSecurityContext.current();
    if (!(required.allowForSysAdmins() && user.isSysAdmin()) && Arrays.stream(required.value())
        .noneMatch(r -> user.getMemberGroupIds().contains(StandInDirectory.groupByUuid(r.getGroupUuid()).getId()))) {
      throw new InsufficientPrivilegesException(user.getName() + " lacks the role " + Arrays.toString(required.value())
          + " for " + invocation.getMethod().getName());
    }
    return invocation.proceed();
  }

  private static RequiresRole find(Method method, Class<?> targetClass) {
    for (Class<?> type : ClassUtils.getAllInterfacesForClassAsSet(targetClass)) {
      if (type.isAnnotationPresent(AuthzTargetInterface.class)) {
        // by name and parameter types it accepts: a generic interface method is invoked as its bridged form
        for (Method declared : type.getMethods()) {
          if (declared.getName().equals(method.getName())
              && isAssignable(method.getParameterTypes(), declared.getParameterTypes())) {
            RequiresRole onMethod = declared.getAnnotation(RequiresRole.class);
            return onMethod != null ? onMethod : type.getAnnotation(RequiresRole.class);
          }
        }
      }
    }
    return null;
  }
}
