/*
 * Reads a mining process provider's stored filter configuration JSON and rewrites each data filter
 * so that its serialized field query info becomes a record field reference value, flagging any
 * filter whose field fails validation. getFilters checks a feature toggle and whether a filters
 * config exists, parses the JSON into a map, builds analyst custom field DTOs from the provider's
 * fields and dataset, and passes all of this to convertDictionaryToHaveRecordFieldRefs. The result
 * keeps the stored filter mode unchanged and holds a rebuilt list of data filters. An empty
 * dictionary is returned when the toggle is off, no config exists, or the JSON fails to parse.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.RecordField;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.PortableLiteralStorageTypeFactory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.reference.PortableRecordFieldDataSupplier;
import com.torneno.features.FeatureToggleClient;
import com.torneno.fromjson.json.FromJson19r3Function;
import com.torneno.miningdatasync.data.MiningDataUtils;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessProviderFiltersCfg;
import com.torneno.miningdatasync.function.ValidateAnalystCustomFields;
import com.torneno.miningdatasync.service.ValidateMiningProcessFilters;
import com.torneno.rdbms.ImmutableDictionaryBuilder;
import com.torneno.record.domain.RecordPropertyQueryInfo;
import com.torneno.streamingjson.JsonParseException;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;

import java.util.List;
import java.util.Set;

public class GetFiltersForMiningProcessProvider {
  public static final String FILTER_MODE_KEY = "filterMode";
  public static final String DATA_FILTERS_KEY = "dataFilters";
  /**
   * The order matters because the result dictionary pairs index 0 with the filter mode and index 1
   * with the rebuilt data filters.
   */
  static final String[] FILTERS_MAP_KEYS = {FILTER_MODE_KEY, DATA_FILTERS_KEY};
  public static final String FIELD_QUERY_INFO_KEY = "fieldQueryInfo";
  public static final String RECORD_FIELD_REF_KEY = "recordFieldReference";
  public static final String IS_INVALID_KEY = "isInvalid";
  private final FeatureToggleClient featureToggleClient;
  private final FromJson19r3Function fromJsonFunction;
  private final ValidateMiningProcessFilters validateMiningProcessFilters;
  private final PortableLiteralStorageTypeFactory literalStorageTypeFactory;
  private final PortableRecordFieldDataSupplier recordFieldDataSupplier;

  public GetFiltersForMiningProcessProvider(
      FeatureToggleClient featureToggleClient,
      FromJson19r3Function fromJsonFunction,
      ValidateMiningProcessFilters validateMiningProcessFilters,
      PortableLiteralStorageTypeFactory literalStorageTypeFactory,
      PortableRecordFieldDataSupplier recordFieldDataSupplier) {
    this.featureToggleClient = featureToggleClient;
    this.fromJsonFunction = fromJsonFunction;
    this.validateMiningProcessFilters = validateMiningProcessFilters;
    this.literalStorageTypeFactory = literalStorageTypeFactory;
    this.recordFieldDataSupplier = recordFieldDataSupplier;
  }

  /**
   * Grabs the filters for the case or event and
   * replaces the fieldQueryInfo key with a record field reference
   */
  public ImmutableDictionary getFilters(MiningProcessProvider miningProcessProvider, AppianScriptContext context) {
    if (!featureToggleClient.isFeatureEnabled("ae.process-setup.process-filters")) {
      return ImmutableDictionary.empty();
    }
    MiningProcessProviderFiltersCfg providerFiltersCfg = miningProcessProvider.getMiningProcessProviderFiltersCfg();
    if (providerFiltersCfg == null) {
      return ImmutableDictionary.empty();
    }
    String filtersConfigJson = providerFiltersCfg.getFiltersConfigJson();
    try {
      // The parsed value is cast to a map. Only JsonParseException is caught below, so any other
      // failure from parsing or casting propagates to the caller.
      ImmutableDictionary oldConfigDict = Type.MAP.castStorage(
          fromJsonFunction.convertFromJsonToValue(filtersConfigJson, context),
          context
      );
      // The custom field DTOs are built from the provider's mining process fields and its dataset
      // uuid. The same list feeds both the expression-environment validation and the invalid-field
      // lookup.
      List<AnalystCustomFieldDto> analystCustomFields = MiningDataUtils.convertMiningProcessFieldToDto(miningProcessProvider.getMiningProcessFields(),
              miningProcessProvider.getDataset().getUuid());
      return convertDictionaryToHaveRecordFieldRefs(oldConfigDict, miningProcessProvider.getDataset().getRootRecordTypeUuid(), analystCustomFields, context);
    } catch (JsonParseException e) {
      return ImmutableDictionary.empty();
    }
  }

  private ImmutableDictionary convertDictionaryToHaveRecordFieldRefs(
          ImmutableDictionary oldDictionary, String recordTypeUuid,
          List<AnalystCustomFieldDto> analystCustomFields, AppianScriptContext context) {
    ImmutableDictionary[] dataFilters = Type.LIST_OF_MAP.castStorage(
        oldDictionary.getValue(DATA_FILTERS_KEY), context
    );
    // There is one output slot per input filter, so filter order is preserved. An empty
    // dataFilters list produces an empty list in the result.
    ImmutableDictionary[] newDataFilters = new ImmutableDictionary[dataFilters.length];
    ValidateAnalystCustomFields.validateAnalystFields(literalStorageTypeFactory, analystCustomFields, context.getExpressionEnvironment());
    // The returned set is later compared with the raw fieldQueryInfo strings, so a filter is
    // flagged only on an exact match of its serialized query info.
    Set<String> invalidFilterFields = validateMiningProcessFilters.getInvalidFilterFields(dataFilters, recordTypeUuid, analystCustomFields);

    for (int i = 0; i < dataFilters.length; i++) {
      ImmutableDictionary filter = dataFilters[i];
      ImmutableDictionaryBuilder dictionaryBuilder = ImmutableDictionaryBuilder.builder();
      // Every key is copied except two. fieldQueryInfo is replaced by a record field reference,
      // and any existing isInvalid is dropped so that the flag reflects only the validation just
      // run.
      for (String key: filter.getKeys()) {
        if (FIELD_QUERY_INFO_KEY.equals(key)) {
          String queryInfo = Type.STRING.castStorage(
              filter.get(key)
              , context
          );
          // The query info string is parsed into the target property uuid and the relationship
          // path to it. A field on a related record keeps its path, while a field on the root
          // record type has an empty path, which is passed to RecordField as null.
          RecordPropertyQueryInfo queryInfoObject = new RecordPropertyQueryInfo(queryInfo);
          String fieldUuid = queryInfoObject.getRecordPropertyUuid();
          List<String> relationshipPath = queryInfoObject.getRelationshipPathToProperty();
          RecordField recordField = new RecordField(
              fieldUuid,
              recordTypeUuid,
              recordFieldDataSupplier,
              relationshipPath.isEmpty() ? null : relationshipPath
          );
          // The rebuilt filter no longer holds fieldQueryInfo; the reference is stored under
          // recordFieldReference instead.
          Value recordFieldValue = Type.RECORD_FIELD.valueOf(recordField);
          dictionaryBuilder.put(RECORD_FIELD_REF_KEY, recordFieldValue);

          // isInvalid is added only for fields found in the invalid set, so valid filters carry no
          // isInvalid key at all.
          if (invalidFilterFields.contains(queryInfo)) {
            dictionaryBuilder.put(IS_INVALID_KEY, Value.TRUE);
          }
        } else if (!key.equals(IS_INVALID_KEY)) {
          dictionaryBuilder.put(key, filter.get(key));
        }
      }
      newDataFilters[i] = dictionaryBuilder.build();
    }

    // Only the two keys filterMode and dataFilters go into the result. The filter mode is copied
    // as stored, and any other top-level keys of the stored config are not carried over.
    return new ImmutableDictionary(
        FILTERS_MAP_KEYS,
        new Value[]{
            oldDictionary.getValue(FILTERS_MAP_KEYS[0]),
            Type.LIST_OF_MAP.valueOf(newDataFilters)
        }
    );
  }
}
