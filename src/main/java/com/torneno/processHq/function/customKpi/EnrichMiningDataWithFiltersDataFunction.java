/*
 * Expression function that merges attribute names and values reported by process mining with the
 * attribute filters saved in filter data, flagging filter entries that mining no longer reports.
 * Mining data and filter data are each turned into a name-to-values map. When filter data yields
 * any entries, the union of both is emitted with invalid names and values marked; otherwise the
 * mining data is emitted alone with nothing marked. Output is a list of maps with name,
 * attributeValues, isNameInvalid and invalidValues, sorted by attribute name.
 */
package com.torneno.processHq.function.customKpi;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class EnrichMiningDataWithFiltersDataFunction extends Function {

  public static final Id FN_ID = new Id(Domain.SYS, "phq_fltr_enrichMiningDataWithFiltersData");
  private static final long serialVersionUID = 1L;

  /**
   * Keys of each output map; name and attributeValues are also the keys read from each mining-data
   * entry.
   */
  private static final String ATTRIBUTE_NAME_KEY = "name";
  private static final String INVALID_NAME_KEY = "isNameInvalid";
  private static final String ATTRIBUTE_VALUES_KEY = "attributeValues";
  private static final String INVALID_VALUES_KEY = "invalidValues";
  private static final String ATTRIBUTE_DATA_FROM_MINING_PARAM = "attributeDataFromMining";
  private static final String FILTERS_DATA_PARAM = "filtersData";
  /**
   * Keys read from each filter-data entry.
   */
  private static final String ATTRIBUTE_NAME_FILTER_MAP_KEY = "attributeName";
  private static final String ATTRIBUTE_VALUE_FILTER_MAP_KEY = "values";

  public EnrichMiningDataWithFiltersDataFunction(){
    setKeywords(new String[]{ATTRIBUTE_DATA_FROM_MINING_PARAM, FILTERS_DATA_PARAM});
  }

  @Override
  public String[] getKeywords() {
    return new String[]{ATTRIBUTE_DATA_FROM_MINING_PARAM, FILTERS_DATA_PARAM};
  }

  @Override
  public Value eval(final EvalPath evalPath, final Value[] args, final AppianScriptContext context)
      throws ScriptException {
    // args[0] holds the mining data and args[1] the filter data, matching the keyword order.
    ImmutableDictionary[] attributeDataFromMining =  Type.LIST_OF_MAP.castStorage(args[0], context);

    // With no mining data the result is empty, even if filter data exists.
    if(attributeDataFromMining == null || attributeDataFromMining.length == 0) {
      return Type.LIST_OF_MAP.valueOf(new ImmutableDictionary[0]);
    }

    ImmutableDictionary[] filtersData = Type.LIST_OF_MAP.castStorage(args[1], context);
    Map<String, String[]> nameToValueFilterMap = getNameToValueMapFromFiltersData(filtersData);

    Map<String, String[]> nameToAttributeValuesFromMining = new HashMap<>();
    // A repeated attribute name keeps the values of its last entry.
    for(ImmutableDictionary attributeData : attributeDataFromMining){
      nameToAttributeValuesFromMining.put((String) attributeData.get(ATTRIBUTE_NAME_KEY).getValue(), (String[]) attributeData.get(ATTRIBUTE_VALUES_KEY).getValue());
    }

    // Filter data that is absent or has no usable entries falls through to the unmarked mining
    // data.
    if(filtersData != null && !nameToValueFilterMap.isEmpty()){
      return Type.LIST_OF_MAP.valueOf(combineFiltersDataWithMining(nameToAttributeValuesFromMining, nameToValueFilterMap));
    }
    return Type.LIST_OF_MAP.valueOf(getFormattedMiningData(nameToAttributeValuesFromMining));
  }

  /**
   * Example: mining {Region: [East, West]} and filters {Region: [North, East], Owner: [A]} give
   * Owner with values [A], isNameInvalid true and invalid [A], then Region with values [East,
   * North, West], isNameInvalid false and invalid [North].
   */
  private ImmutableDictionary[] combineFiltersDataWithMining(Map<String, String[]> nameToAttributeValuesFromMining, Map<String, String[]> nameToValueFilterMap){
    Set<String> allAttributeNames = Stream.concat(nameToValueFilterMap.keySet().stream(), nameToAttributeValuesFromMining.keySet().stream())
        .collect(Collectors.toSet());

    List<String> sortedAttributeNames = allAttributeNames.stream().sorted().toList();

    List<ImmutableDictionary> enrichedData = new ArrayList<>();
    for(String attributeName : sortedAttributeNames){
      Set<String> allValues = new HashSet<>();
      Set<String> invalidValues = new HashSet<>();

      String[] valuesInFilter = nameToValueFilterMap.get(attributeName);
      if(valuesInFilter != null){
        allValues.addAll(List.of(valuesInFilter));
        // Every filter value starts as invalid and is cleared below when mining reports it.
        invalidValues.addAll(List.of(valuesInFilter));
      }

      String[] valuesInMining = nameToAttributeValuesFromMining.get(attributeName);
      if(valuesInMining != null){
        allValues.addAll(List.of(valuesInMining));
        List.of(valuesInMining).forEach(invalidValues::remove);
      }

      // The combined values are sorted alphabetically, while the invalid values are written in
      // HashSet iteration order.
      String[] valueArray = allValues.toArray(new String[0]);
      Arrays.sort(valueArray);

      ImmutableDictionary immutableDictionary = new ImmutableDictionary(new String[]{ATTRIBUTE_NAME_KEY, ATTRIBUTE_VALUES_KEY, INVALID_NAME_KEY, INVALID_VALUES_KEY},
          new Value[]{Type.STRING.valueOf(attributeName),
              Type.LIST_OF_STRING.valueOf(valueArray),
              Type.BOOLEAN.valueOf(!nameToAttributeValuesFromMining.containsKey(attributeName) ?
                  Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE),
              Type.LIST_OF_STRING.valueOf(invalidValues.toArray(new String[0]))});
      enrichedData.add(immutableDictionary);
    }

    return enrichedData.toArray(ImmutableDictionary[]::new);
  }

  /**
   * Used when there are no filters. Values are passed through unsorted and unchanged, and both
   * invalid markers are false or empty.
   */
  private ImmutableDictionary[] getFormattedMiningData(Map<String, String[]> nameToAttributeValuesFromMining){
    List<ImmutableDictionary> combinedData = new ArrayList<>();
    nameToAttributeValuesFromMining.entrySet().stream()
        .sorted(Map.Entry.comparingByKey())
        .forEach(entry -> {
          ImmutableDictionary immutableDictionary = new ImmutableDictionary(new String[]{ATTRIBUTE_NAME_KEY, ATTRIBUTE_VALUES_KEY, INVALID_NAME_KEY, INVALID_VALUES_KEY},
              new Value[]{Type.STRING.valueOf(entry.getKey()),
                  Type.LIST_OF_STRING.valueOf(entry.getValue()),
                  Type.BOOLEAN.valueOf(Constants.BOOLEAN_FALSE),
                  Type.LIST_OF_STRING.valueOf(new String[0])});
          combinedData.add(immutableDictionary);
        });

    return combinedData.toArray(ImmutableDictionary[]::new);
  }

  private static Map<String, String[]> getNameToValueMapFromFiltersData(ImmutableDictionary[] filtersData) {
    Map<String, String[]> nameToValueFilterMap = new HashMap<>();
    if (filtersData != null) {
      for (ImmutableDictionary filterData : filtersData) {
        String attributeName = (String) filterData.get(ATTRIBUTE_NAME_FILTER_MAP_KEY).getValue();
        String[] attributeValues = (String[]) filterData.get(ATTRIBUTE_VALUE_FILTER_MAP_KEY).getValue();

        // Entries with a null name or null values are skipped, and a repeated name keeps its last
        // values.
        if (attributeName != null && attributeValues != null) {
          nameToValueFilterMap.put(attributeName, attributeValues);
        }
      }
    }
    return nameToValueFilterMap;
  }
}
