/*
 * Contract for the steps run when a mining process is updated. Each step receives the process id,
 * a log id, the current activities and attributes, and a map from each attribute to its current
 * values, and may update stored state; it can fail with privilege, client or not-found exceptions.
 */
package com.torneno.processHq.messaging.process;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.processminingclient.error.ProcessMiningClientException;

import java.util.Map;
import java.util.Set;

public interface MiningProcessUpdatedValidator {

    void validateAndUpdate(Long miningProcessId, String logId,
            MiningProcessAttributeAndActivitiesGetter.ActivitiesAndAttributes activitiesAndAttributes,
            Map<String, Set<String>> currentAttributeToValues)
            throws InsufficientPrivilegesException, ProcessMiningClientException, ObjectNotFoundException;
}
