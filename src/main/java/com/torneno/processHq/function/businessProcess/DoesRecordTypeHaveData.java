/*
 * Expression function that tells whether a record type returns at least one row. It takes a record
 * type UUID and an optional mining process UUID. When a process UUID is given, it first checks
 * that the caller has analyst privileges on that process. It also checks that the record type is
 * the root record type of one of the process's datasets, and then runs the query as admin. Without
 * a process UUID, the query runs as the current user. The result is true only when the single-row
 * query's data field holds at least one row.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.Constants;
import com.torneno.common.query.RecordQuerySource;
import com.torneno.core.data.FieldAddressable;
import com.torneno.core.data.Variant;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.record.fn.NoopRecordTypeVersionValidator;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.record.fn.QueryRecordTypeParameters;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.type.cdt.value.PagingInfo;
import com.torneno.type.cdt.value.RecordQuery;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class DoesRecordTypeHaveData extends Function {
  public static final Id FN_ID = new Id(Domain.SYS, "phq_businessProcess_doesRecordTypeHaveData");
  /**
   * Positional keywords: the record type UUID comes first and the mining process UUID second,
   * matching the indices read in eval.
   */
  private static final String[] KEYWORDS =
      new String[] {"recordTypeUuid", "miningProcessUuid"};
  private static final long serialVersionUID = 1L;
  private static final NoopRecordTypeVersionValidator NOOP_RECORD_TYPE_VALIDATOR =
      new NoopRecordTypeVersionValidator();

  private final transient QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor;
  private final transient MiningProcessService miningProcessService;
  private final transient SecurityEscalator securityEscalator;

  public DoesRecordTypeHaveData(
      QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor,
      MiningProcessService miningProcessService,
      SecurityEscalator securityEscalator) {
    setKeywords(KEYWORDS);
    this.queryRecordTypeFunctionExecutor = queryRecordTypeFunctionExecutor;
    this.miningProcessService = miningProcessService;
    this.securityEscalator = securityEscalator;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
      throws ScriptException {

    // Exactly two arguments are required, though the second may be empty.
    ParameterCountException.check(value, 2, 2);

    String recordTypeUuid = value[0].toString();
    String miningProcessUuid = value[1].toString();

    Value queryResults;
    // An empty mining process UUID selects the unescalated path, so the query runs with the
    // caller's own permissions.
    if (!StringUtils.isEmpty(miningProcessUuid)) {
      try {
        validateProcessPermission(miningProcessUuid, recordTypeUuid);
      } catch (Exception e) {
        // A failed privilege check and a record type outside the process are both rethrown
        // unchecked, so eval ends without querying.
        throw new RuntimeException(e);
      }

      // The process permission check passed, so the query runs as admin.
      queryResults =
          securityEscalator.runAsAdmin(() -> queryForRecordData(recordTypeUuid, context));
    } else {
      queryResults = queryForRecordData(recordTypeUuid, context);
    }

    Variant[] dataRows = getDataRows(queryResults);

    return Type.BOOLEAN.valueOf(dataRows.length == 0 ? Constants.BOOLEAN_FALSE : Constants.BOOLEAN_TRUE);
  }

  private void validateProcessPermission(String miningProcessUuid, String recordTypeUuid)
      throws Exception {
    MiningProcess miningProcess = miningProcessService.getByUuid(miningProcessUuid);

    miningProcessService.checkSufficientPrivilegesForItem(
        miningProcess, Roles.MINING_PROCESS_ANALYST);

    // Get all providers for the process and check if the record type is part of the process.
    Set<MiningProcessProvider> providers =
        miningProcessService.getProcessProviders(miningProcess.getId());

    // The check passes only if the record type equals the root record type UUID of some provider's
    // dataset; an empty provider set always fails.
    if (providers.stream()
        .anyMatch(provider -> recordTypeUuid.equals(provider.getDataset().getRootRecordTypeUuid()))) {
      return;
    }
    throw new IllegalAccessException("The record type is not part of the mining process");
  }

  private Value queryForRecordData(String recordTypeUuid, AppianScriptContext context) {
    return queryRecordTypeFunctionExecutor.evaluateQueryRecordTypeFunction(
        getQueryParameters(recordTypeUuid), context, NOOP_RECORD_TYPE_VALIDATOR);
  }

  private QueryRecordTypeParameters getQueryParameters(String recordTypeUuid) {
    RecordQuery recordQuery = new RecordQuery();
    PagingInfo pagingInfo = new PagingInfo();
    // A batch size of 1 starting at index 1 fetches at most one row, which is enough to decide
    // whether any data exists.
    pagingInfo.setBatchSize(1);
    pagingInfo.setStartIndex(1);
    recordQuery.setPagingInfo(pagingInfo);

    // No fields are selected and the search term, user filters and related record data are left
    // empty, so only the presence of rows is tested.
    return QueryRecordTypeParameters.builder()
        .setRecordTypeUuid(recordTypeUuid)
        .setSelection(new String[] {})
        .setQuery(recordQuery.toValue())
        .setRelatedRecordData(Value.getNull())
        .setAppliedUserFiltersValue(Value.getNull())
        .setContinuousDateAxisInfo(Value.getNull())
        .setSource(RecordQuerySource.QUERY_RECORD_TYPE_V1)
        .setSearchTerm("")
        .build();
  }

  private Variant[] getDataRows(Value queryResult) {
    Object queryResultsValue = queryResult.getValue();
    // A null query value counts as no data, so eval returns false.
    if (queryResultsValue == null) {
      return new Variant[0]; // Return empty array if no results
    }

    // Otherwise the value is cast to a field-addressable result whose data field holds the rows;
    // if that field is absent the result is also false.
    FieldAddressable fieldAddressableData = (FieldAddressable) queryResultsValue;
    Object dataAsVariants = fieldAddressableData.get("data");
    if (dataAsVariants != null) {
      return (Variant[]) dataAsVariants;
    } else {
      return new Variant[0]; // Return empty array if no data field
    }
  }
}
