/*
 * Recomputes whether each stored scope of a mining process is still valid against the process's
 * current activities and attribute values, and persists only the scopes whose invalid flag
 * changed. validateAndUpdate loads the scopes from MiningScopeService and asks
 * InvalidScopeCalculator to judge each one. It collects the removed activities, attributes and
 * attribute values from all invalid scopes, then writes the changed scopes in a single
 * updateScopes call. Product metrics are recorded only when at least one scope became newly
 * invalid, and the counts are logged at the end.
 */
package com.torneno.processHq.messaging.process;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.service.MiningScopeService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class MiningProcessUpdatedScopeValidator implements MiningProcessUpdatedValidator {

    private static final Logger LOG = Logger.getLogger(MiningProcessUpdatedScopeValidator.class);

    private final MiningScopeService miningScopeService;
    private final InvalidScopeCalculator invalidScopeCalculator;
    /**
     * Not read directly here; it is handed to the calculator for every scope.
     */
    private final FeatureToggleClient featureToggleClient;

    public MiningProcessUpdatedScopeValidator(MiningScopeService miningScopeService, InvalidScopeCalculator invalidScopeCalculator,
            FeatureToggleClient featureToggleClient) {
        this.miningScopeService = miningScopeService;
        this.invalidScopeCalculator = invalidScopeCalculator;
        this.featureToggleClient = featureToggleClient;
    }

    @Override
    public void validateAndUpdate(Long miningProcessId, String logId,
            MiningProcessAttributeAndActivitiesGetter.ActivitiesAndAttributes activitiesAndAttributes,
            Map<String, Set<String>> currentAttributeToValues) throws InsufficientPrivilegesException {

        LOG.debug(String.format("Beginning to check for invalid scopes for mining process with id [%d]", miningProcessId));

        List<MiningScope> scopes = miningScopeService.getScopesAndFiltersForProcess(miningProcessId);
        // Initialize values for logging
        int invalidScopesCount = 0;
        // The "newly" counters only count scopes whose computed flag differs from the stored one.
        int newlyInvalidScopesCount = 0;
        int newlyValidScopesCount = 0;

        List<MiningScope> scopesToUpdate = new ArrayList<>();
        // These are sets, so names are deduplicated across scopes. If two invalid scopes both lose
        // activity "A", the activity metric grows by one, not two.
        Set<String> invalidActivities = new HashSet<>();
        Set<String> invalidAttributes = new HashSet<>();
        Set<String> invalidAttributeValues = new HashSet<>();
        for (MiningScope scope : scopes) {
            var invalidScopeData = invalidScopeCalculator.calculateValidity(scope, activitiesAndAttributes.activities(),
                    currentAttributeToValues, featureToggleClient);
            // A scope is invalid exactly when the calculator reports removed filters.
            boolean isInvalid = invalidScopeData.containsRemovedFilters();
            if (isInvalid) {
                ++invalidScopesCount;
                invalidActivities.addAll(invalidScopeData.invalidActivities());
                invalidAttributes.addAll(invalidScopeData.invalidAttributes());
                // Values are flattened across attributes, so the same value string under two
                // attributes counts only once.
                invalidScopeData.invalidAttributeValues().forEach((key, value) -> invalidAttributeValues.addAll(value));
            }
            // Only flips are written. A scope that was already invalid and stays invalid adds to
            // invalidScopesCount, but it is neither updated nor counted as newly invalid.
            if (isInvalid != scope.isInvalid()) {
                // Filter validity changed, so we should update
                scope.setInvalid(isInvalid);
                scopesToUpdate.add(scope);
                if (isInvalid) {
                    ++newlyInvalidScopesCount;
                } else {
                    ++newlyValidScopesCount;
                }
            }
        }

        // All changes go out in one batch after the loop; this call is made even when the list is
        // empty.
        miningScopeService.updateScopes(scopesToUpdate);

        // The metrics report every invalid scope, not just the new ones. They are emitted only
        // when some scope became invalid in this run, so an update that leaves the invalid set
        // unchanged records nothing.
        if (newlyInvalidScopesCount > 0) {
            logProductMetrics(invalidScopesCount, invalidActivities, invalidAttributes, invalidAttributeValues);
        }

        LOG.info(String.format("Detected [%d] invalid scopes ([%d] newly invalid) for mining process with id [%d]", invalidScopesCount,
                newlyInvalidScopesCount, miningProcessId));
        if (newlyValidScopesCount != 0) {
            LOG.info(String.format("Detected [%d] newly valid scopes for mining process with id [%d]", newlyValidScopesCount, miningProcessId));
        }
    }

    /**
     * Records four aggregated numbers under fixed metric keys: the total count of invalid scopes
     * and the distinct counts of removed activities, attributes and attribute values.
     */
    private void logProductMetrics(int numInvalidScopes, Set<String> invalidActivities, Set<String> invalidAttributes,
            Set<String> invalidAttributeValues) {
        ProductMetricsAggregatedDataCollector.recordData("processhq.processInsights.view.invalidView.numInvalidViews", numInvalidScopes);
        ProductMetricsAggregatedDataCollector.recordData("processhq.processInsights.view.invalidView.numInvalidActivities", invalidActivities.size());
        ProductMetricsAggregatedDataCollector.recordData("processhq.processInsights.view.invalidView.numInvalidAttributes", invalidAttributes.size());
        ProductMetricsAggregatedDataCollector.recordData("processhq.processInsights.view.invalidView.numInvalidAttributeValues", invalidAttributeValues.size());
    }

}
