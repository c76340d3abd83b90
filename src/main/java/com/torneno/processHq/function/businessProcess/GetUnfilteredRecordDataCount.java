/*
 * Expression function that returns the total row count of a record type, optionally checked
 * against a mining process. eval takes a record type UUID and a mining process UUID by position.
 * If a process UUID is given, it checks that the caller holds analyst-level access to the process
 * and that the record type is the root of one of its datasets. It then runs the count query as
 * admin, with record security bypassed. Without a process UUID, the query runs as the current
 * user. The query requests one row and also asks for the total count, which getTotalCount reads
 * back.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.common.query.RecordQuerySource;
import com.torneno.core.data.FieldAddressable;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.record.fn.NoopRecordTypeVersionValidator;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.record.fn.QueryRecordTypeParameters;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.type.cdt.value.PagingInfo;
import com.torneno.type.cdt.value.RecordQuery;

import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetUnfilteredRecordDataCount extends Function {

  private static final Logger LOG = LoggerFactory.getLogger(GetUnfilteredRecordDataCount.class);

  public static final Id FN_ID = new Id(Domain.SYS, "phq_businessProcess_getUnfilteredRecordDataCount");

  /**
   * Order is significant: index 0 is the record type UUID and index 1 the mining process UUID. The
   * array's length also sets the required argument count.
   */
  private static final String[] KEYWORDS = new String[] {"recordTypeUuid", "miningProcessUuid"};
  private static final long serialVersionUID = 1L;
  /**
   * A single shared validator that skips record type version checks for every query.
   */
  private static final NoopRecordTypeVersionValidator NOOP_RECORD_TYPE_VALIDATOR = new NoopRecordTypeVersionValidator();

  private final transient QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor;
  private final transient MiningProcessService miningProcessService;
  private transient final SecurityEscalator securityEscalator;
  private transient final DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator;

  public GetUnfilteredRecordDataCount(QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor, MiningProcessService miningProcessService, SecurityEscalator securityEscalator, DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator) {
    setKeywords(KEYWORDS);
    this.queryRecordTypeFunctionExecutor = queryRecordTypeFunctionExecutor;
    this.miningProcessService = miningProcessService;
    this.securityEscalator = securityEscalator;
    this.dataStewardPrivilegeEscalator = dataStewardPrivilegeEscalator;
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    // Requires exactly two arguments.
    ParameterCountException.check(value, KEYWORDS.length, KEYWORDS.length);
    String recordTypeUuid = value[0].toString();
    String miningProcessUuid = value[1].toString();
    Value queryResults;
    // The "Started" log is always written, but the "Finished" log only on the successful path.
    logInvocation(recordTypeUuid, false);
    try {
      // An empty process UUID selects the unescalated query, which runs under the current user's
      // own record security.
      if (!StringUtils.isEmpty(miningProcessUuid)) {
        try {
          // Any permission failure, including the IllegalAccessException for a record type outside
          // the process, is wrapped in a plain RuntimeException. That wrapper is not caught by the
          // AppianRuntimeException handler below, so it propagates.
          validateProcessPermission(miningProcessUuid, recordTypeUuid);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        // Admin escalation happens only after validation has passed; true requests the record
        // security bypass as well.
        queryResults = securityEscalator.runAsAdmin(() -> queryForRecordData(recordTypeUuid, context, true));
      } else {
        queryResults = queryForRecordData(recordTypeUuid, context, false);
      }

    } catch (AppianRuntimeException e) {
      LOG.error("An error occurred when checking for whether record type has data for record type uuid: " + recordTypeUuid, e);
      return Value.FALSE;
    }
    Integer dataTotalCount = getTotalCount(queryResults);
    logInvocation(recordTypeUuid, true);

    return Type.INTEGER.valueOf(dataTotalCount);
  }

  private void validateProcessPermission(String miningProcessUuid, String recordTypeUuid) throws Exception {
    Set<MiningProcessProvider> providers =  miningProcessService.getProcessProvidersByUuid(miningProcessUuid);
    // The privilege check uses the mining process of the first provider returned. With no
    // providers the check is skipped, and the membership test below then throws, because anyMatch
    // on an empty set is false.
    if (!providers.isEmpty()) {
      miningProcessService.checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(providers.iterator().next().getMiningProcess(), Roles.MINING_PROCESS_ANALYST);
    }
    if (!providers.stream().anyMatch(provider ->  recordTypeUuid.equals(provider.getDataset().getRootRecordTypeUuid()))){
      throw new IllegalAccessException("The record type is not part of the mining process");
    }
  }

  private Value queryForRecordData(String recordTypeUuid, AppianScriptContext context, boolean shouldBypassRecordSecurity) {
    // Data steward privileges are applied only when a bypass is requested and the call is not
    // already in a data steward viewing context. The supplied checker grants access to every
    // record type UUID. In all other cases the query runs as is.
    if (!dataStewardPrivilegeEscalator.isInContextWhereDataStewardCanViewRecordTypes() && shouldBypassRecordSecurity) {
      DataStewardPrivilegeEscalator.CurrentUserRecordAccessChecker currentUserRecordAccessChecker = rtUuid -> true;
      return dataStewardPrivilegeEscalator.runWithPrivileges(currentUserRecordAccessChecker, null, () -> {
        return queryRecordTypeFunctionExecutor.evaluateQueryRecordTypeFunction(getQueryParameters(recordTypeUuid), context, NOOP_RECORD_TYPE_VALIDATOR);
      });
    } else {
      return queryRecordTypeFunctionExecutor.evaluateQueryRecordTypeFunction(getQueryParameters(recordTypeUuid), context, NOOP_RECORD_TYPE_VALIDATOR);
    }
  }

  private QueryRecordTypeParameters getQueryParameters(String recordTypeUuid) {
    RecordQuery recordQuery = new RecordQuery();
    PagingInfo pagingInfo = new PagingInfo();
    // A batch size of 1 starting at index 1 keeps the fetched rows to one, while
    // setFetchTotalCount(true) makes the result carry the full count.
    pagingInfo.setBatchSize(1);
    pagingInfo.setStartIndex(1);
    recordQuery.setPagingInfo(pagingInfo);

    return QueryRecordTypeParameters.builder()
        .setRecordTypeUuid(recordTypeUuid)
        .setSelection(new String[]{})
        .setQuery(recordQuery.toValue())
        .setRelatedRecordData(Value.getNull())
        .setAppliedUserFiltersValue(Value.getNull())
        .setContinuousDateAxisInfo(Value.getNull())
        .setSource(RecordQuerySource.QUERY_RECORD_TYPE_V2)
        .setSearchTerm("")
        // records v2 related parameters
        .setAllowTransformationRecordType(true)
        .setFetchTotalCount(true)
        .build();
  }

  /**
   * A null result counts as 0. Otherwise the result is read as a FieldAddressable, and its
   * totalCount field is returned.
   */
  private Integer getTotalCount(Value queryResult) {
    Object queryResultsValue = queryResult.getValue();
    if (queryResultsValue == null) {
      return 0;
    } else {
      FieldAddressable fieldAddressableData = (FieldAddressable) queryResultsValue;
      return (Integer) fieldAddressableData.get("totalCount");
    }
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }

  private void logInvocation(String recordTypeUuid, boolean hasQueryFinished) {
    String startOrFinish = hasQueryFinished ? "Finished" : "Started";
    // The level guard skips building the debug message when debug logging is off.
    if (LOG.isDebugEnabled()) {
      LOG.debug("{} for RTD \"{}\"", startOrFinish, recordTypeUuid);
    }
  }

}
