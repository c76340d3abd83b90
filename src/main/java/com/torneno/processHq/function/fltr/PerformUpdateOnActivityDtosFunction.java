package com.torneno.processHq.function.fltr;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningActivityFilterDtoConstants;
import com.torneno.core.type.Cast;
import com.torneno.type.cdt.value.AbstractCdt;
import com.torneno.type.cdt.value.ProcessMiningActivityFilterDto;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Generates an updated list of ProcessMiningActivityFilterDtos with associated booleans and timestamp
 * using the provided activity filter list, operator selection, boolean mapping and timestamp update.
 * <p/>
 * Takes an array of existing activity filters and the activities filter selected within the generated UI
 * to generate a resulting list filters that should be displayed within the FE page object.
 * The timestamp and operator selection are associated with the selected activities filter as a mass
 * change as per user's selection on activity filters card.
 */
public class PerformUpdateOnActivityDtosFunction extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "phq_fltr_performUpdateOnActivityDtos");

  public static final String INVERTED = "inverted";
  public static final String IS_START = "isStart";
  public static final String IS_ENDPOINT = "isEndpoint";

  public static final String ACTIVITY_FILTER_TYPE_NAME = "activityFilter";

  private static final long serialVersionUID = 1L;

  private static final String PARAM_ACTIVITIES_LIST = "activities";
  private static final String PARAM_BOOLEAN_MAP = "mapOfBooleanForUpdate";
  private static final String PARAM_SELECTED_ACTIVITIES = "selectedActivitiesForUpdate";
  private static final String PARAM_TIMESTAMP_FOR_UPDATE = "tsForUpdate";

  private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper
      .builder()
      .requiredNotNull(PARAM_ACTIVITIES_LIST)
      .requiredNotNull(PARAM_TIMESTAMP_FOR_UPDATE)
      .requiredNotNull(PARAM_BOOLEAN_MAP)
      .requiredNotNull(PARAM_SELECTED_ACTIVITIES)
      .build(this);

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
      throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    Type activityType = Type.getType(ProcessMiningActivityFilterDtoConstants.QNAME);

    // Unlike the grouping function, the parameter is not cast here, so it must already hold
    // records of the activity filter type.
    Record[] activityRecords = (Record[]) params.getValue(PARAM_ACTIVITIES_LIST).getValue();
    // The list is copied into an ArrayList because removeIf and add below need a mutable list;
    // stream toList is unmodifiable.
    List<ProcessMiningActivityFilterDto> activityFilterDtos =
        new ArrayList<>(Arrays.stream(activityRecords)
            .map(activityRecord ->
                new ProcessMiningActivityFilterDto(activityType.valueOf(activityRecord)))
            .toList());
    String[] selectedActivities = (String[]) params.getValue(
        PARAM_SELECTED_ACTIVITIES).getValue();
    List<String> selectedActivitiesList = Arrays.asList(selectedActivities);

    // The timestamp parameter must hold a Double; any other value type fails the cast.
    Timestamp timestampForUpdate = Cast.toJavaTimestamp(
        (Double) params.getValue(PARAM_TIMESTAMP_FOR_UPDATE).getValue());

    ImmutableDictionary booleanMapForUpdate = (ImmutableDictionary) params.getValue(
        PARAM_BOOLEAN_MAP).getValue();

    // Validation must run before the removal, because the timestamp check relies on the filters
    // that are about to be replaced.
    checkForIllegalArguments(activityFilterDtos, selectedActivitiesList, timestampForUpdate,
        booleanMapForUpdate);

    // Activity filters the filter card no longer represents
    activityFilterDtos.removeIf(
        existingFilter -> existingFilter.getCreatedTs().equals(timestampForUpdate));

    // Generate the updated activity filters based on the filter card chip updates
    for (String selectedActivity : selectedActivitiesList) {
      // Each new filter reuses timestampForUpdate so that it regroups into the same card. The
      // replaced card moves to the end: filters A@T1, B@T2, C@T1 with selection [D] become B@T2,
      // D@T1.
      ProcessMiningActivityFilterDto newFilter = new ProcessMiningActivityFilterDto();
      newFilter.setType(ACTIVITY_FILTER_TYPE_NAME);
      newFilter.setActivity(selectedActivity);
      newFilter.setCreatedTs(timestampForUpdate);
      // Update boolean values with the operator selection
      updateBooleanValuesForFilter(newFilter, booleanMapForUpdate);
      // Duplicate selections are not collapsed, so each one yields its own filter.
      activityFilterDtos.add(newFilter);
    }
    return activityType.listOf().valueOf(
        activityFilterDtos.stream()
            .map(AbstractCdt::toValue_Value)
            .toArray());
  }

  /**
   * Sets the inverted, start and endpoint flags of the activity filter.
   */
  private void updateBooleanValuesForFilter(ProcessMiningActivityFilterDto filterToUpdate,
                                            ImmutableDictionary mapForUpdate) {
    // booleanValue is safe to call because the structure check guarantees all three keys are
    // present and non-null.
    filterToUpdate.setIsStart(mapForUpdate.getValue(IS_START).booleanValue());
    filterToUpdate.setIsEndpoint(mapForUpdate.getValue(IS_ENDPOINT).booleanValue());
    filterToUpdate.setInverted(mapForUpdate.getValue(INVERTED).booleanValue());
  }

  /**
   * Error checking for the function parameters
   */
  private static void checkForIllegalArguments(List<ProcessMiningActivityFilterDto> activityFilterDtos,
                                               List<String> selectedActivities,
                                               Timestamp timestampForUpdate,
                                               ImmutableDictionary mapForUpdate) {
    // At least one existing filter and at least one selection are required; an empty selection
    // cannot be used to clear a card.
    if (activityFilterDtos.isEmpty()) {
      throw new IllegalArgumentException(
          "Cannot perform update on activities with no existing activity filters");
    }

    if (selectedActivities.isEmpty()) {
      throw new IllegalArgumentException(
          "Cannot perform update with no selections");
    }

    // The timestamp must match an existing card, so this function only replaces cards and never
    // creates a new one.
    boolean doesTimestampExistForExistingFilters = activityFilterDtos.stream()
        .map(ProcessMiningActivityFilterDto::getCreatedTs)
        .anyMatch(timestampForUpdate::equals);

    if (!doesTimestampExistForExistingFilters) {
      throw new IllegalArgumentException(
          "Cannot perform update as the timestamp does not match existing activity filters");
    }

    if (immutableDictionaryIsIllegalStructure(mapForUpdate)) {
      throw new IllegalArgumentException(
          "Cannot perform update as the operator is unknown");
    }
  }

  private static boolean immutableDictionaryIsIllegalStructure(ImmutableDictionary mapForUpdate) {
    List<String> fieldKeys = mapForUpdate.getFieldKeys();
    // All three flags must be present and non-null; extra keys are allowed and ignored.
    return !(fieldKeys.contains(IS_START) && !mapForUpdate.getValue(IS_START).isNull() &&
        fieldKeys.contains(IS_ENDPOINT) && !mapForUpdate.getValue(IS_ENDPOINT).isNull() &&
        fieldKeys.contains(INVERTED) && !mapForUpdate.getValue(INVERTED).isNull());
  }
}
