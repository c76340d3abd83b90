/*
 * Expression function that turns parallel lists of activity names, counts and optional durations
 * into one map per activity, optionally adding automation percentages. eval first builds a mutable
 * map per activity, keyed by name and holding volume and duration. Only when all three automation
 * lists are supplied does addAutomationValuesToActivityMaps write per-type percentages and a
 * running automationRate into those same maps. Finally each name, in input order, becomes an
 * immutable dictionary of its doubles plus an activity string, returned as a list of maps.
 */
package com.torneno.processHq.function.exec;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.recordevents.utils.AutomationIdentifierType;

import java.io.Serial;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Builds a list of maps holding the volume, duration and automation percentages of each activity.
 */
public class BuildAutomationAndVolumeMapFunction extends Function {

  @Serial
  private static final long serialVersionUID = 1L;

  /**
   * ProcessHqExecFunctionSpringConfig registers the function under this name in the system domain,
   * using FN_ID as the supplier key.
   */
  static final String FN_NAME = "phq_buildExecDataMap";

  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  /**
   * Names and counts must be present and non-null, while the other four parameters may be omitted.
   * The string constants declared below are compile-time constants, so they can be used here
   * before their declaration. Being transient, this field is excluded from serialization.
   */
  private final transient KeywordedFunctionHelper keywordHelper =
      KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_ACTIVITY_NAMES)
        .requiredNotNull(PARAM_ACTIVITY_COUNTS)
        .optional(PARAM_ACTIVITY_DURATIONS)
        .optional(PARAM_AUTOMATION_ATTRIBUTE_GROUPING)
        .optional(PARAM_AUTOMATION_ACTIVITY_GROUPING)
        .optional(PARAM_AUTOMATION_ACTIVITY_COUNTS)
      .build(this);

  private static final String PARAM_ACTIVITY_NAMES = "activityNames";
  private static final String PARAM_ACTIVITY_COUNTS = "activityCounts";
  private static final String PARAM_ACTIVITY_DURATIONS = "activityDurations";
  private static final String PARAM_AUTOMATION_ATTRIBUTE_GROUPING = "automationAttributeGrouping";
  private static final String PARAM_AUTOMATION_ACTIVITY_GROUPING = "activityAutomationGrouping";
  private static final String PARAM_AUTOMATION_ACTIVITY_COUNTS = "automationActivityCounts";

  @Override
  public Value eval(final EvalPath evalPath, final Value[] value, final AppianScriptContext context) throws ScriptException {

    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

    Value activityNames = params.getValue(PARAM_ACTIVITY_NAMES);
    Value activityCounts = params.getValue(PARAM_ACTIVITY_COUNTS);
    Value activityDurations = params.getValue(PARAM_ACTIVITY_DURATIONS);

    // Names, counts and durations are treated as parallel arrays: index i of counts and durations
    // belongs to name i.
    String[] activityNamesStr = Type.LIST_OF_STRING.castStorage(activityNames, context.getSession());
    Double[] activityDurationsDouble = Type.LIST_OF_DOUBLE.castStorage(activityDurations, context.getSession());
    Double[] activityCountsDouble = Type.LIST_OF_DOUBLE.castStorage(activityCounts, context.getSession());

    // 1. associates the activity names with the volume and duration of each activity
    Map<String,Map<String, Double>> mapOfActivities = new HashMap<>(activityNamesStr.length);
    // A repeated name replaces the earlier entry, so the later index's volume and duration win.
    // Both output dictionaries for that name then show the same values.
    for(int i = 0; i < activityNamesStr.length; i++){
      Map<String, Double> activityAttributes = new HashMap<>();
      activityAttributes.put("volume", activityCountsDouble[i]);
      // Duration is recorded only when a non-empty duration list was given. Otherwise the output
      // dictionaries have no duration key at all.
      if(activityDurationsDouble != null && activityDurationsDouble.length != 0){
        activityAttributes.put("duration", activityDurationsDouble[i]);
      }

      mapOfActivities.put(activityNamesStr[i], activityAttributes);
    }

    Value automationAttributeGrouping = params.getValue(PARAM_AUTOMATION_ATTRIBUTE_GROUPING);
    Value automationActivityGrouping = params.getValue(PARAM_AUTOMATION_ACTIVITY_GROUPING);
    Value automationActivityCounts = params.getValue(PARAM_AUTOMATION_ACTIVITY_COUNTS);

    // Automation data is applied only when all three automation lists are non-null. Supplying just
    // one or two of them is silently ignored.
    if(!automationAttributeGrouping.isNull() && !automationActivityGrouping.isNull() && !automationActivityCounts.isNull()) {
      addAutomationValuesToActivityMaps(context, automationAttributeGrouping, automationActivityGrouping, automationActivityCounts,
          mapOfActivities);
    }


    // Each activity map's keys and values are read in two separate streams. For an unmodified
    // HashMap, keySet and values iterate in the same order, so key k lines up with value k. The
    // activity pair is appended last in both streams, and output order follows activityNamesStr
    // rather than the map.
    ImmutableDictionary[] immutableDictionaries =
        Stream.of(activityNamesStr)
            .map(
                activity ->
                    new ImmutableDictionary(
                        Stream.concat(
                                mapOfActivities.get(activity).keySet().stream(),
                                Stream.of("activity"))
                            .toArray(String[]::new),
                        Stream.concat(
                                mapOfActivities.get(activity).values().stream()
                                    .map(Type.DOUBLE::valueOf),
                                Stream.of(Type.STRING.valueOf(activity)))
                            .toArray(Value[]::new)))
            .toArray(ImmutableDictionary[]::new);

    return Type.LIST_OF_MAP.valueOf(immutableDictionaries);
  }

  private static void addAutomationValuesToActivityMaps(
      AppianScriptContext context, Value automationAttributeGrouping,
      Value automationActivityGrouping, Value automationActivityCounts,
      Map<String, Map<String, Double>> mapOfActivities) {
    // Grouping of automation attribute type ids
    Integer[] attributeGroupingInt = Type.LIST_OF_INTEGER.castStorage(automationAttributeGrouping, context.getSession());
    // Grouping of activity name per automation attribute whose index is equal to the attributeGroupingInt
    String[] activityGroupingStr = Type.LIST_OF_STRING.castStorage(automationActivityGrouping, context.getSession());
    // Each activity's count of occurrence per automation attribute per index is equal the attributeGroupingInt
    Double[] activityCountsDouble = Type.LIST_OF_DOUBLE.castStorage(automationActivityCounts, context.getSession());

    // The loop runs over the activity grouping list and skips any index that has no matching
    // attribute id. The count at index i is paired with the activity and attribute id at that same
    // index.
    for(int i = 0; i < activityGroupingStr.length; i++) {
      Map<String, Double> toUpdate = mapOfActivities.get(activityGroupingStr[i]);
      if(attributeGroupingInt.length > i) {
        Double totalCases = toUpdate.get("volume");
        Double curActivityAttributeCount = activityCountsDouble[i];
        // When the lookup returns null, the entry is skipped entirely. It then contributes neither
        // a type key nor anything to automationRate.
        AutomationIdentifierType automationType = AutomationIdentifierType.getAutomationIdentifierTypeById(attributeGroupingInt[i]);
        // Example: a volume of 10.0 and an automation count of 5.0 give 5.0 / 10.0 * 100 = 50.0.
        Double curActivityPercentage = (curActivityAttributeCount / totalCases) * 100;

        if(automationType != null){
          // Each handled type writes its own lowercase key. A second entry for the same activity
          // and type overwrites the first percentage rather than adding to it.
          switch (automationType) {
            case AI -> {
              toUpdate.put("ai", curActivityPercentage);
            }
            case RPA -> {
              toUpdate.put("rpa", curActivityPercentage);
            }
            case NONE -> {
              toUpdate.put("none", curActivityPercentage);
            }
            case OTHER -> {
              toUpdate.put("other", curActivityPercentage);
            }
            case INTEGRATION -> {
              toUpdate.put("integration", curActivityPercentage);
            }
          }

          // automationRate accumulates across entries: merge starts it at the first value and sums
          // later ones. An activity with 50.0 from one automated type and 20.0 from another ends
          // at 70.0. A non-automated type adds 0, which still creates the key at 0.0 if it was
          // absent.
          Double addedAutomationPercentage = automationType.isAutomated() ? curActivityPercentage : 0;
          toUpdate.merge("automationRate", addedAutomationPercentage, Double::sum);
        }

      }

    }
  }

}
