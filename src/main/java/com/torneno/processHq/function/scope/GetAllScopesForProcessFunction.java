/*
 * Exposes an expression function that takes a required non-null process id, loads that process's
 * scope list projections through the scope service and returns them as a list of maps. A null or
 * empty result becomes an empty list, and the default scope name is not read in that case.
 * Otherwise the projection helper converts the whole list and also receives the default scope
 * name. Any failure during lookup or conversion is logged and rethrown as a ScriptException that
 * names the process id.
 */
package com.torneno.processHq.function.scope;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.function.utils.MiningScopeProjectionHelper;
import com.torneno.processHq.persistence.entities.MiningScopeListProjection;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.utils.text.ScopeResourceStringAccessor;
import com.torneno.processmining.BetaSupportedFunction;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetAllScopesForProcessFunction extends BetaSupportedFunction {

  private static final long serialVersionUID = 1L;

  /**
   * Name under which expressions call this function in the SYS domain.
   */
  public static final Id FN_ID = new Id(Domain.SYS, "phq_scopeOverview_getAllScopesForProcess");

  private static final String PARAM_PROCESS_ID = "processId";

  /**
   * The collaborators are transient, so Java serialization of the function object skips them; only
   * the constructor sets them.
   */
  private final transient MiningScopeService miningScopeService;
  private final transient ScopeResourceStringAccessor scopeResourceStringAccessor;
  private final transient KeywordedFunctionHelper keywordHelper;
  private static final Logger LOG = LoggerFactory.getLogger(GetAllScopesForProcessFunction.class);

  public GetAllScopesForProcessFunction(
      MiningScopeService miningScopeService,
      ScopeResourceStringAccessor scopeResourceStringAccessor,
      FeatureToggleClient featureToggleClient) {
    // The feature toggle client is handed only to the superclass, and this class keeps no
    // reference to it.
    super(featureToggleClient);
    this.miningScopeService = miningScopeService;
    this.scopeResourceStringAccessor = scopeResourceStringAccessor;
    // Built once per instance; it declares processId as required and non-null for every call.
    this.keywordHelper =
        KeywordedFunctionHelper.builder()
            .requiredNotNull(PARAM_PROCESS_ID)
            .build(this);
  }

  @Override
  public Value eval(final EvalPath evalPath, Value[] value, AppianScriptContext context)
      throws ScriptException {
    // Parameters are parsed before the try, so errors raised while reading them are not wrapped by
    // the catch below.
    final KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    Long processId = params.getLong(PARAM_PROCESS_ID);

    try {
      List<MiningScopeListProjection> miningScopes = miningScopeService.getAllScopesForProcess(processId);
      if (miningScopes == null || miningScopes.isEmpty()) {
        return Type.LIST_OF_MAP.valueOf(new ImmutableDictionary[] {});
      } else {
        // Looked up only when at least one scope exists, so the empty case needs no resource
        // string.
        String defaultScopeName = scopeResourceStringAccessor.getDefaultScopeName();
        return Type.LIST_OF_MAP.valueOf(MiningScopeProjectionHelper.getMiningScopeListProjectDictionaryList(miningScopes, defaultScopeName));
      }
    } catch (Exception e) {
      // The id is read again from the already parsed map to build the message.
      String error = "Failed to retrieve scopes for process with id " + params.getLong(PARAM_PROCESS_ID);
      LOG.error(error, e);
      throw new ScriptException(error, e);
    }
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Reports the function as bound to the relational database.
    return ResourceBoundCategory.RDBMS;
  }
}
