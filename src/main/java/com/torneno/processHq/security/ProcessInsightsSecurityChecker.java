/*
 * Base class for checkers that enforce per-process role privileges. The check method acts only on
 * ProcessInsightsSecurityAnnotationMetadata and passes it to the subclass's enforceSecurity. A
 * protected helper turns the context object into a list and maps each item to its MiningProcess
 * through getMiningProcess. It then asks MiningProcessSecurityService to verify the annotation's
 * role for that process. getAnnotationData builds the metadata from whichever of the two
 * process-privilege annotations is on a method.
 */
package com.torneno.processHq.security;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessSecurityService;
import com.torneno.security.acl.Role;
import com.torneno.security.securityCheckEnforcer.SecurityCheckAnnotationMetadata;
import com.torneno.security.securityCheckEnforcer.SecurityCheckEnforcerAspect;
import com.torneno.security.securityCheckEnforcer.SecurityChecker;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** All {@link SecurityChecker}s for process insights should extend this base class */
public abstract class ProcessInsightsSecurityChecker<T> implements SecurityChecker {

  /**
   * Set once by the constructor and used for the check on every item.
   */
  MiningProcessSecurityService miningProcessSecurityService;

  public ProcessInsightsSecurityChecker(MiningProcessSecurityService miningProcessSecurityService) {
    this.miningProcessSecurityService = miningProcessSecurityService;
  }

  @Override
  public void check(Object contextObject, SecurityCheckAnnotationMetadata baseSecurityCheckAnnotationMetadata)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    // Metadata of any other type is ignored, so no check runs and no exception is thrown.
    if (baseSecurityCheckAnnotationMetadata instanceof ProcessInsightsSecurityAnnotationMetadata annotationData) {
      enforceSecurity(contextObject, annotationData);
    }
    // silently proceed if not an instance of ProcessInsightsSecurityAnnotationMetadata
  }

  // Enforce security based on the contextObject and annotation data
  public abstract void enforceSecurity(
      Object contextObject,
      ProcessInsightsSecurityAnnotationMetadata baseSecurityCheckAnnotationMetadata)
      throws InsufficientPrivilegesException, ObjectNotFoundException;

  // Get the associated process based on the contextObject
  public abstract MiningProcess getMiningProcess(T miningObject) throws InsufficientPrivilegesException;

  // Check whether the user has the correct privileges for the process based on roleName, dataSteward setting passed in through the annotation
  protected void checkUserHasRolePrivilegesForProcess(
      Object contextObject, Class<?> contextObjectClazz, ProcessInsightsSecurityAnnotationMetadata annotationMetadata)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    // A null context object passes without any privilege check.
    if (contextObject == null) {
      // Object Not Found
      return;
    }

    // A List is used as is, a Set is copied into a list, and any other object becomes a
    // one-element list; a Set of two processes therefore gives two checks.
    List<?> contextObjects;
    if (contextObject instanceof List) {
      contextObjects = (List<?>) contextObject;
    } else if (contextObject instanceof Set) {
      contextObjects = new ArrayList<>((Set<?>) contextObject);
    } else {
      contextObjects = List.of(contextObject);
    }

    // An empty collection passes with no checks.
    if (contextObjects.isEmpty()) {
      // nothing to check
      return;
    }

    for (Object item : contextObjects) {
      // Null entries are skipped while the remaining items are still checked.
      if (item == null) {
        // Condition where object is null, like when a variable has been just initialized, we shouldn't
        // throw an exception
        continue;
      }
      // A wrong item type throws before that item is checked, but items earlier in the list have
      // already been checked; with MiningProcess as the expected class, a String item throws here.
      if (!contextObjectClazz.isAssignableFrom(item.getClass())) {
        throw new UnsupportedOperationException("Invalid Security Checker for object type: " + item.getClass().getName());
      }
      // The cast is unchecked and relies on the type test above; the first item that fails its
      // check ends the loop with that exception.
      checkUserHasRolePrivilegesForProcessInternal(getMiningProcess((T) item), annotationMetadata);
    }
  }

  // This calls the relevant method from the MiningProcessSecurityService to enforce the actual checks
  private void checkUserHasRolePrivilegesForProcessInternal(
      MiningProcess miningProcess, ProcessInsightsSecurityAnnotationMetadata annotationMetadata)
      throws InsufficientPrivilegesException {
    // The role comes from the annotation's roleName, by default the viewer or analyst role name.
    Role role = Role.getRoleByName(annotationMetadata.roleName());

    // With allowDataStewards set, the service check that also accepts a data steward is used;
    // otherwise only the role check applies.
    if (annotationMetadata.allowDataStewards()) {
      miningProcessSecurityService.checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(
          miningProcess, role);
    } else {
      miningProcessSecurityService.checkUserHasRolePrivilegesForProcess(miningProcess, role);
    }
  }

  public static ProcessInsightsSecurityAnnotationMetadata getAnnotationData(Method method) {
    // The viewer annotation is tested first, so a method carrying both annotations gets the viewer
    // settings, each copied field for field into the record.
    if (method.isAnnotationPresent(RequiresViewerPrivilegesForProcess.class)) {
      RequiresViewerPrivilegesForProcess viewerAnnotation =
          method.getAnnotation(RequiresViewerPrivilegesForProcess.class);
      return new ProcessInsightsSecurityAnnotationMetadata(
          viewerAnnotation.securityChecker(),
          viewerAnnotation.parameterIndex(),
          viewerAnnotation.enforceBeforeMethodExecution(),
          viewerAnnotation.allowDataStewards(),
          viewerAnnotation.roleName());
    } else if (method.isAnnotationPresent(RequiresAnalystPrivilegesForProcess.class)) {
      RequiresAnalystPrivilegesForProcess analystAnnotation =
          method.getAnnotation(RequiresAnalystPrivilegesForProcess.class);
      return new ProcessInsightsSecurityAnnotationMetadata(
          analystAnnotation.securityChecker(),
          analystAnnotation.parameterIndex(),
          analystAnnotation.enforceBeforeMethodExecution(),
          analystAnnotation.allowDataStewards(),
          analystAnnotation.roleName());
    }

    // A method with neither annotation ends with the exception built by the enforcer aspect.
    throw SecurityCheckEnforcerAspect.noSecurityCheckException(method);
  }
}
