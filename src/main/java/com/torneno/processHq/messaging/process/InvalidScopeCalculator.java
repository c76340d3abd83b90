/*
 * Works out which parts of a scope's filter group point at activities, attributes or attribute
 * values that the mining process no longer contains. It compares the group's activity filters and
 * categorical attribute filters against the current activity set and attribute-to-values map, and
 * returns the three differences as one record. A feature toggle can leave the activity and value
 * checks empty, but removed attribute names are still always reported.
 */
package com.torneno.processHq.messaging.process;

import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.persistence.entities.MiningActivityFilter;
import com.torneno.processHq.persistence.entities.MiningCategoricalAttributeFilter;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Some piece of information has come that informs you what the current attributes and activities for a mining
 * process are.  This class encapsulates the process of using that information to calculate which parts of the scope
 * are valid.
 */
public class InvalidScopeCalculator {

  /**
   * The toggle client is read on every call, so a change to the toggle takes effect on the next
   * calculation.
   */
  public InvalidScopeData calculateValidity(
          MiningScope scope,
          Set<String> currentActivities,
          Map<String, Set<String>> currentAttributeToValues,
          FeatureToggleClient featureToggleClient
  ) {

    MiningFilterGroup filterGroup = scope.getMiningFilterGroup();

    boolean allowInvalidKpisAndViews = featureToggleClient.isFeatureEnabled("ae.mining-acceleration.allow-invalid-views-and-kpis");

    Set<String> invalidActivities = allowInvalidKpisAndViews ? Collections.emptySet() : calculateInvalidActivities(
            currentActivities, filterGroup);
    // Calculated before the value check because values are compared only for attributes that still
    // exist.
    Set<String> invalidAttributes = calculateInvalidAttributes(currentAttributeToValues, filterGroup);
    // With the toggle on, this map is empty, so only a removed attribute name can make the record
    // report removed filters.
    Map<String, Set<String>> invalidAttributeValues = allowInvalidKpisAndViews ? Collections.emptyMap() : calculateInvalidAttributeValues(
            currentAttributeToValues, filterGroup, invalidAttributes);

    return new InvalidScopeData(invalidActivities, invalidAttributes, invalidAttributeValues);
  }

  @NotNull
  private static Set<String> calculateInvalidAttributes(Map<String, Set<String>> currentAttributeToValues,
      MiningFilterGroup filterGroup) {
    // Duplicate filter names collapse into one entry because the results are collected into a set.
    return filterGroup.getCategoricalAttributeFilters().stream()
        .map(MiningCategoricalAttributeFilter::getAttributeName)
        .filter(attributeName -> !currentAttributeToValues.containsKey(attributeName))
        .collect(Collectors.toSet());
  }

  @NotNull
  private static Set<String> calculateInvalidActivities(Set<String> currentActivities,
      MiningFilterGroup filterGroup) {
    List<MiningActivityFilter> activityFilters = filterGroup.getActivityFilters();
    return activityFilters.stream()
        .map(MiningActivityFilter::getActivityName)
        .filter(activityFilterName -> !currentActivities.contains(activityFilterName))
        .collect(Collectors.toSet());
  }

  @NotNull
  private static Map<String, Set<String>> calculateInvalidAttributeValues(
      Map<String, Set<String>> currentAttributeToValues, MiningFilterGroup filterGroup,
      Set<String> invalidAttributes) {
    // Only attributes with at least one missing value get an entry, so the map is never given an
    // empty set.
    Map<String, Set<String>> invalidAttributeToValuesMap = new HashMap<>();
    for (MiningCategoricalAttributeFilter filter : filterGroup.getCategoricalAttributeFilters()) {
      String attributeName = filter.getAttributeName();
      // Removed attributes are already reported as a whole; skipping them here also means the
      // values lookup below finds a key for each remaining filter.
      if (invalidAttributes.contains(attributeName)) {
        continue;
      }
      Set<String> filterValues = new HashSet<>(MiningCategoricalAttributeFilter.decodeFilterValuesFromBytes(filter.getValues()));
      Set<String> currentValuesForAttribute = currentAttributeToValues.get(attributeName);
      // Guava returns a view backed by both sets and does not copy them. For example, filter
      // values {A, B} and current values {B, C} give {A}.
      Set<String> invalidAttributeValues = Sets.difference(filterValues, currentValuesForAttribute);
      if (!invalidAttributeValues.isEmpty()) {
        invalidAttributeToValuesMap.put(attributeName, invalidAttributeValues);
      }
    }
    return invalidAttributeToValuesMap;
  }

  /**
   * Contains which parts of a process have been invalidated.
   */
  public record InvalidScopeData(
      Set<String> invalidActivities,
      Set<String> invalidAttributes,
      Map<String, Set<String>> invalidAttributeValues
  ) {

    /**
     * True when any of the three collections is non-empty, meaning the scope filters on something
     * that was removed.
     */
    public boolean containsRemovedFilters() {
      return !invalidActivities.isEmpty()
          || !invalidAttributes.isEmpty()
          || !invalidAttributeValues.isEmpty();
    }

  }

}
