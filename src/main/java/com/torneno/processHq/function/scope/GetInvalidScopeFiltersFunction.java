/*
 * Exposes an expression function that reports which filters of a stored scope no longer match the
 * current data of a log. It takes a required scopeId and logId. It fetches the log's activities
 * and attributes in one call, reshapes the attributes into a map from name to value set, and loads
 * the scope. All of these, with the feature toggle client, go to the invalidity calculator. The
 * result is a dictionary with a sorted list of invalid activities, a sorted list of invalid
 * attributes, and a map from each attribute name to its sorted invalid values. Any failure is
 * logged and rethrown as a ScriptException naming the scope id.
 */
package com.torneno.processHq.function.scope;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.messaging.process.InvalidScopeCalculator;
import com.torneno.processHq.messaging.process.MiningProcessAttributeAndActivitiesGetter;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.service.MiningScopeService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInvalidScopeFiltersFunction extends Function {

  private static final long serialVersionUID = 1L;

  public static final Id FN_ID = new Id(Domain.SYS, "phq_viewPage_getInvalidScopeFilters");

  private static final String PARAM_SCOPE_ID = "scopeId";

  /**
   * The log id is read as a string, while the scope id is read as a long.
   */
  private static final String PARAM_LOG_ID = "logId";

  private final transient KeywordedFunctionHelper keywordHelper;

  /**
   * All the collaborators are transient, so Java serialization of the function object skips them;
   * only the constructor sets them.
   */
  private final transient InvalidScopeCalculator invalidScopeCalculator;

  private final transient MiningScopeService miningScopeService;

  private final transient MiningProcessAttributeAndActivitiesGetter attributeAndActivitiesGetter;

  /**
   * Held only to pass into the calculator; this class makes no toggle checks of its own.
   */
  private final transient FeatureToggleClient featureToggleClient;

  private static final Logger LOG = LoggerFactory.getLogger(GetInvalidScopeFiltersFunction.class);

  public GetInvalidScopeFiltersFunction(
      InvalidScopeCalculator invalidScopeCalculator,
      MiningScopeService miningScopeService,
      MiningProcessAttributeAndActivitiesGetter attributeAndActivitiesGetter,
      FeatureToggleClient featureToggleClient) {
    this.invalidScopeCalculator = invalidScopeCalculator;
    this.miningScopeService = miningScopeService;
    this.attributeAndActivitiesGetter = attributeAndActivitiesGetter;
    this.featureToggleClient = featureToggleClient;
    // Both parameters are declared required and non-null.
    this.keywordHelper =
        KeywordedFunctionHelper.builder()
            .requiredNotNull(PARAM_SCOPE_ID)
            .requiredNotNull(PARAM_LOG_ID)
            .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
      throws ScriptException {
    final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

    try {
      // Fetched first, because both the activity list and the attribute map below come from this
      // single result.
      MiningProcessAttributeAndActivitiesGetter.ActivitiesAndAttributes activitiesAndAttributes =
          attributeAndActivitiesGetter.getActivitiesAndAttributes(params.getString(PARAM_LOG_ID));

      // Gives the calculator each attribute name with the set of values currently present in the
      // log.
      Map<String, Set<String>> currentAttributeToValues = attributeAndActivitiesGetter.getAttributesAsMap(activitiesAndAttributes);

      MiningScope scope = miningScopeService.get(params.getLong(PARAM_SCOPE_ID));

      // Compares the scope's filters with the log's current activities and attribute values, and
      // passes the toggle client along.
      InvalidScopeCalculator.InvalidScopeData invalidScopeData = invalidScopeCalculator.calculateValidity(
          scope,
          activitiesAndAttributes.activities(),
          currentAttributeToValues,
          featureToggleClient);

      // A HashMap keeps no key order; only the value lists inside it are sorted.
      Map<String, Value> attributeValuesMap = new HashMap<>();
      Map<String, Set<String>> invalidAttributeValues = invalidScopeData.invalidAttributeValues();
      // For example {"region" → {"west","east"}} becomes {"region" → ["east","west"]}.
      for (Map.Entry<String, Set<String>> entry : invalidAttributeValues.entrySet()) {
        attributeValuesMap.put(entry.getKey(), getAsSortedListOfString(entry.getValue()));
      }

      return FluentImmutableDictionary.create()
          .put("invalidActivities", getAsSortedListOfString(invalidScopeData.invalidActivities()))
          .put("invalidAttributes", getAsSortedListOfString(invalidScopeData.invalidAttributes()))
          .put("invalidAttributeValues", Type.MAP.valueOf(ImmutableDictionary.of(attributeValuesMap)))
          .toValue();
    } catch (Exception e) {
      // The message names the scope id, which is read again from the parsed map.
      String error = "Failed to retrieve invalid filter data for view with id " + params.getLong(PARAM_SCOPE_ID);
      LOG.error(error, e);
      throw new ScriptException(error, e);
    }
  }

  /**
   * Sorts by String natural order, which is case-sensitive, so "Zeta" comes before "alpha". An
   * empty set gives an empty list value, and the result is copied into a new String array.
   */
  private static Value<String[]> getAsSortedListOfString(Set<String> stringSet) {
    return Type.LIST_OF_STRING.valueOf(stringSet.stream().sorted().toList().toArray(new String[0]));
  }

  public ResourceBoundCategory getResourceBoundCategory() {
    // Reports IO as the resource category, not RDBMS.
    return ResourceBoundCategory.IO;
  }
}
