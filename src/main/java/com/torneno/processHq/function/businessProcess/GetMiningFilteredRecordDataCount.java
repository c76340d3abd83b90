/*
 * An expression function that counts the data rows a case or event mining data provider reports
 * after filters are applied. eval reads the keyworded arguments and keeps only the analyst custom
 * fields marked valid. It then groups the selected field references by record type uuid and
 * deserializes both filter JSON strings. Finally it calls getDataCount with the arguments ordered
 * so that the counted record type comes first and the other type is its companion. If the provider
 * throws a MiningDataProviderException, the error is logged and the count is 0. Debug lines mark
 * the start and finish of each call.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordField;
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
import com.torneno.miningdatasync.data.MiningDataProviderRegistry;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.miningdatasync.service.MiningProcessFiltersDeserializer;
import com.torneno.processHq.utils.FormatSelectedMiningFieldsUtil;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetMiningFilteredRecordDataCount extends Function {
  private static final long serialVersionUID = 1L;
  private static final Logger LOG = LoggerFactory.getLogger(GetMiningFilteredRecordDataCount.class);

  /**
   * This is the identifier under which the function is known in the system domain.
   */
  public static final Id FN_ID = new Id(Domain.SYS, "phq_businessProcess_getMiningFilteredRecordDataCount");

  /**
   * This instance logger is used only for provider failures in getDataCount, while the static LOG
   * serves the debug invocation lines. It is transient, like the other collaborators, so it is not
   * part of the serialized function.
   */
  private final transient Logger logger = LoggerFactory.getLogger(GetMiningFilteredRecordDataCount.class);

  private static final String PARAM_CASE_RECORD_TYPE_UUID = "caseRecordTypeUuid";
  private static final String PARAM_EVENT_RECORD_TYPE_UUID = "eventRecordTypeUuid";
  private static final String PARAM_FIELD_REFERENCES = "fieldReferences";
  private static final String PARAM_IS_FOR_EVENT = "isForEvent";
  private static final String PARAM_FIELD_PATH_TO_SEMANTIC_OVERRIDE = "fieldPathToSemanticOverrideMap";
  private static final String PARAM_CASE_FILTERS = "caseFilters";
  private static final String PARAM_EVENT_FILTERS = "eventFilters";
  private static final String PARAM_CASE_ANALYST_CUSTOM_FIELDS = "caseAnalystCustomFields";
  private static final String PARAM_EVENT_ANALYST_CUSTOM_FIELDS = "eventAnalystCustomFields";
  private final transient MiningDataProviderRegistry miningDataProviderRegistry;
  private final transient MiningProcessFiltersDeserializer miningProcessFiltersDeserializer;
  private final transient KeywordedFunctionHelper keywordHelper;

  public GetMiningFilteredRecordDataCount(
      MiningDataProviderRegistry miningDataProviderRegistry,
      MiningProcessFiltersDeserializer miningProcessFiltersDeserializer) {
    this.miningDataProviderRegistry = miningDataProviderRegistry;
    this.miningProcessFiltersDeserializer = miningProcessFiltersDeserializer;
    // Four parameters must be present and non-null. The two filter strings and the two custom
    // field lists must be passed but may be null, and the semantic override map may be omitted.
    keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_CASE_RECORD_TYPE_UUID)
        .requiredNotNull(PARAM_EVENT_RECORD_TYPE_UUID)
        .requiredNotNull(PARAM_FIELD_REFERENCES)
        .requiredNotNull(PARAM_IS_FOR_EVENT)
        .requiredNullable(PARAM_CASE_FILTERS)
        .requiredNullable(PARAM_EVENT_FILTERS)
        .requiredNullable(PARAM_CASE_ANALYST_CUSTOM_FIELDS)
        .requiredNullable(PARAM_EVENT_ANALYST_CUSTOM_FIELDS)
        .optional(PARAM_FIELD_PATH_TO_SEMANTIC_OVERRIDE)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    String caseRecordTypeUuid = params.getString(PARAM_CASE_RECORD_TYPE_UUID);
    String eventRecordTypeUuid = params.getString(PARAM_EVENT_RECORD_TYPE_UUID);
    boolean isForEvent = params.getBoolean(PARAM_IS_FOR_EVENT);
    // The fieldReferences argument is expected to carry an array of record fields; any other type
    // fails this cast with a ClassCastException.
    RecordField[] fieldReferences = (RecordField[]) params.get(PARAM_FIELD_REFERENCES);
    String caseFiltersConfigJson = params.getString(PARAM_CASE_FILTERS);
    String eventFiltersConfigJson = params.getString(PARAM_EVENT_FILTERS);
    // An omitted override map becomes an empty dictionary, so the grouping call below always
    // receives a map.
    ImmutableDictionary fieldPathToSemanticOverrideMap
        = Objects.requireNonNullElse(params.get(PARAM_FIELD_PATH_TO_SEMANTIC_OVERRIDE), ImmutableDictionary.empty());
    Value caseAnalystCustomFieldValues = params.getValue(PARAM_CASE_ANALYST_CUSTOM_FIELDS);
    Value eventAnalystCustomFieldValues = params.getValue(PARAM_EVENT_ANALYST_CUSTOM_FIELDS);
    // Custom fields whose isValid flag is false are dropped for both case and event before
    // anything reaches the provider.
    List<AnalystCustomFieldDto> caseAnalystCustomFields = MiningDataUtils.getAnalystCustomFieldsFromValue(caseAnalystCustomFieldValues)
        .stream().filter(AnalystCustomFieldDto::isIsValid).toList();
    List<AnalystCustomFieldDto> eventAnalystCustomFields = MiningDataUtils.getAnalystCustomFieldsFromValue(eventAnalystCustomFieldValues)
        .stream().filter(AnalystCustomFieldDto::isIsValid).toList();

    // This logs at debug level only; the flag false selects the "Started" wording.
    logInvocation(caseRecordTypeUuid, eventRecordTypeUuid, isForEvent, false);

    // The field references are grouped into lists keyed by record type uuid. The two empty
    // dictionaries fill arguments this function does not supply.
    Map<String, List<MiningUserSelectedField>> recordUuidsToMiningUserSelectedFields
        = FormatSelectedMiningFieldsUtil.getMapOfRecordTypeUuidToSelectedFields(
            fieldReferences, ImmutableDictionary.empty(), fieldPathToSemanticOverrideMap, ImmutableDictionary.empty());

    // Both filter sets are deserialized whatever the value of isForEvent, because the counted
    // type's filters and its companion's filters are both passed to the provider.
    MiningProcessProviderFilters caseFilters
        = miningProcessFiltersDeserializer.getFiltersFromJson(caseFiltersConfigJson);
    MiningProcessProviderFilters eventFilters
        = miningProcessFiltersDeserializer.getFiltersFromJson(eventFiltersConfigJson);

    logInvocation(caseRecordTypeUuid, eventRecordTypeUuid, isForEvent, true);
    // For events, the event uuid, filters and custom fields are primary and the case values act as
    // companion. For example, with case "C", event "E" and isForEvent=true, rows of E are counted
    // with C as the companion.
    if (isForEvent) {
      return Type.INTEGER.valueOf(
          getDataCount(
              recordUuidsToMiningUserSelectedFields,
              MiningProcessProvider.MiningProcessProviderType.EVENT.getDataProviderFactoryUuid(),
              eventRecordTypeUuid,
              caseRecordTypeUuid,
              eventFilters,
              caseFilters,
              eventAnalystCustomFields,
              caseAnalystCustomFields));
    }

    // The case path mirrors the event call, with the case values primary and the event values as
    // companion.
    return Type.INTEGER.valueOf(
        getDataCount(
        recordUuidsToMiningUserSelectedFields,
        MiningProcessProvider.MiningProcessProviderType.CASE.getDataProviderFactoryUuid(),
        caseRecordTypeUuid,
        eventRecordTypeUuid,
        caseFilters,
        eventFilters,
        caseAnalystCustomFields,
        eventAnalystCustomFields));
  }

  /**
   * Looks up the selected fields for the primary and companion record types and asks the registry
   * to count rows through the given data provider factory. Any MiningDataProviderException is
   * absorbed and the initial 0 is returned.
   */
  private int getDataCount(
      Map<String, List<MiningUserSelectedField>> recordUuidsToMiningUserSelectedFields,
      String dataProviderFactoryUuid,
      final String recordTypeUuid,
      final String companionRecordTypeUuid,
      MiningProcessProviderFilters miningProcessProviderFilters,
      MiningProcessProviderFilters companionRecordProviderFilters,
      List<AnalystCustomFieldDto> analystCustomFields,
      List<AnalystCustomFieldDto> companionAnalystCustomFields) {
    int dataCount = 0;
    try {
      // computeIfAbsent always gives a non-null list for the primary type and stores an empty list
      // in the map when no references target it. The companion lookup uses get, so it yields null
      // when no references target the companion type.
      List<MiningUserSelectedField> selectedFields = recordUuidsToMiningUserSelectedFields.computeIfAbsent(
          recordTypeUuid, k -> new ArrayList<>()
      );
      List<MiningUserSelectedField> selectedCompanionFields = recordUuidsToMiningUserSelectedFields.get(companionRecordTypeUuid);

      dataCount = miningDataProviderRegistry.countDataRowsForMiningDataProvider(
          dataProviderFactoryUuid,
          recordTypeUuid,
          companionRecordTypeUuid,
          selectedFields,
          selectedCompanionFields,
          miningProcessProviderFilters,
          companionRecordProviderFilters,
          analystCustomFields,
          companionAnalystCustomFields
      );
    } catch (MiningDataProviderException mdpe) {
      // The factory uuid only selects the wording of the error message. In both branches the
      // method falls through and returns the count still at 0.
      if (Objects.equals(dataProviderFactoryUuid,
          MiningProcessProvider.MiningProcessProviderType.CASE.getDataProviderFactoryUuid())) {
        logger.error("Exception while trying to retrieve filtered data count for case record type with uuid "
                + recordTypeUuid, mdpe);
      } else {
        logger.error("Exception while trying to retrieve filtered data count for event record type with uuid "
                + recordTypeUuid, mdpe);
      }
    }

    return dataCount;
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Classifies the function under the RDBMS resource category.
    return ResourceBoundCategory.RDBMS;
  }

  /**
   * hasQueryFinished selects the "Finished" or "Started" wording, and the message is formatted
   * only when debug logging is enabled.
   */
  private void logInvocation(String caseRecordTypeUuid, String eventRecordTypeUuid, boolean isForEvent, boolean hasQueryFinished) {
    String startOrFinish = hasQueryFinished ? "Finished" : "Started";
    if (LOG.isDebugEnabled()) {
      LOG.debug("{} for case RTD \"{}\", event RTD \"{}\", isForEvent={}",
          startOrFinish,caseRecordTypeUuid, eventRecordTypeUuid, isForEvent);
    }
  }
}
