// Stand-in for the platform's marker of a service method, or a whole service class, that the security check aspect lets through unchecked.
package com.torneno.security.securityCheckEnforcer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface SkipAnnotationBasedSecurityCheck {
}
