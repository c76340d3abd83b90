/*
 * Implements a script function that takes no arguments and returns the source-name filter choices
 * for the governance page. It fetches rows of record type uuid, source uuid and source type code,
 * then resolves each row to a display name through an icon provider and a name provider. Source
 * uuids are grouped under the name they resolve to, and each group becomes one map holding
 * sourceName and the list of sourceUuids. Names appear in the order they were first met in the
 * rows.
 */
package com.torneno.processHq.function.governance;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.processHq.governance.service.GovernanceRecordTypeLookup;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.record.sources.icons.RecordSourceIconProvider;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.RecordSourceNameProvider;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetSourceNameFiltersFunction extends Function {
  private static final String FN_NAME = "phq_gov_getSourceNameFilters";
  private static final long serialVersionUID=1L;
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  /**
   * These services are transient, so they are left out of the function's Java serialization.
   */
  private final transient GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup;
  private final transient RecordSourceIconProviderProvider recordSourceIconProviderProvider;
  private final transient RecordSourceNameProvider recordSourceNameProvider;

  public GetSourceNameFiltersFunction(GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup,
      RecordSourceIconProviderProvider recordSourceIconProviderProvider,
      RecordSourceNameProvider recordSourceNameProvider) {
    this.governanceRecordTypeLookup = governanceRecordTypeLookup;
    this.recordSourceIconProviderProvider = recordSourceIconProviderProvider;
    this.recordSourceNameProvider = recordSourceNameProvider;
  }

  /**
   * Key order must match the value order built in createResultDictionaries.
   */
  static final String[] MAP_KEYS = {"sourceName", "sourceUuids"};

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Each row is expected to hold the record type uuid and source uuid as Strings at indexes 0
    // and 1 and the type code as a Byte at index 2; another shape fails on the casts below.
    List<Object[]> sourceNameFiltersInfo = governanceRecordTypeLookup.getSourceNameFiltersForGovernancePage();
    Map<String, Set<String>> sourceNamesToUuidsMap = generateSourceNamesToUuidsMap(sourceNameFiltersInfo);
    List<ImmutableDictionary> resultsList = createResultDictionaries(sourceNamesToUuidsMap);
    return Type.LIST_OF_MAP.valueOf(resultsList.toArray(new ImmutableDictionary[0]));
  }

  private Map<String, Set<String>> generateSourceNamesToUuidsMap(List<Object[]> sourceNameFiltersInfo) {
    // A LinkedHashMap keeps names in first-seen order, so the output follows the row order.
    Map<String, Set<String>> sourceNamesToUuidsMap = new LinkedHashMap<>();
    for (Object[] sourceInfo: sourceNameFiltersInfo) {
      String recordTypeUuid = (String) sourceInfo[0];
      String sourceUuid = (String) sourceInfo[1];
      RecordSourceType sourceType = RecordSourceType.getByCode((Byte) sourceInfo[2]);
      // The icon provider is chosen per record type, source type and source, and the name provider
      // uses it to pick the displayed name.
      RecordSourceIconProvider recordSourceIconProvider = recordSourceIconProviderProvider.getRecordSourceIconProvider(recordTypeUuid, sourceType, sourceUuid);
      String sourceName = recordSourceNameProvider.getSourceNameForFilterChoice(sourceType, sourceUuid, recordSourceIconProvider);
      // Rows resolving to "Orders" with u1, "Orders" with u2 and "Users" with u3 give {"Orders":
      // {u1, u2}, "Users": {u3}}. A repeated uuid under the same name is stored once because the
      // values are sets.
      Set<String> existingSourceUuids = sourceNamesToUuidsMap.get(sourceName);
      if (existingSourceUuids == null) {
        // The hash set does not keep insertion order, so the uuids within one name come out in no
        // fixed order.
        sourceNamesToUuidsMap.put(sourceName, Sets.newHashSet(sourceUuid));
      } else {
        existingSourceUuids.add(sourceUuid);
        sourceNamesToUuidsMap.put(sourceName, existingSourceUuids);
      }
    }
    return sourceNamesToUuidsMap;
  }

  /**
   * Static because it uses only its argument and MAP_KEYS, with no instance services.
   */
  private static List<ImmutableDictionary> createResultDictionaries(Map<String, Set<String>> sourceNamesToUuidsMap) {
    List<ImmutableDictionary> resultsList = new ArrayList<>();
    for(Map.Entry<String, Set<String>> entry: sourceNamesToUuidsMap.entrySet()){
      // The name becomes a string, and its uuid set becomes a list of strings.
      ImmutableDictionary listEntry = new ImmutableDictionary(MAP_KEYS,
          new Value[]{Type.STRING.valueOf(entry.getKey()), Type.LIST_OF_STRING.valueOf(entry.getValue().toArray(new String[0]))});
      resultsList.add(listEntry);
    }
    return resultsList;
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Marked as database-bound because each call runs the governance lookup query.
    return ResourceBoundCategory.RDBMS;
  }
}
