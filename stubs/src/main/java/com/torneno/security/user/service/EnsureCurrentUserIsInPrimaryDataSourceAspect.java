// Stand-in for the platform's marker of methods that need the current user in the primary database; there is one database here.
package com.torneno.security.user.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class EnsureCurrentUserIsInPrimaryDataSourceAspect {
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.METHOD)
  public @interface RequiresCurrentUserInPrimaryDataSource {
  }
}
