/*
 * Exposes an expression function that takes a process id keyword, loads the mining scopes and
 * their filters for that process from the mining scope service, and returns them as a list value
 * of the process mining scope DTO type. Each scope entity passes through the DTO converter and is
 * unwrapped to its record before the records are packed into one typed list. A null or empty
 * result from the service becomes an empty list of the same type. Any exception raised while
 * loading or converting is logged and rethrown as a ScriptException naming the process id.
 */
package com.torneno.processHq.function.view;

import com.torneno.core.data.Record;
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
import com.torneno.core.expr.portable.cdt.ProcessMiningScopeDtoConstants;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.service.MiningScopeService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetAllViewsWithFiltersForProcessFunction extends Function {

  private static final long serialVersionUID = 1L;

  /**
   * Key under which ProcessHqViewFunctionSpringConfig registers this function in its
   * FunctionSupplier.
   */
  public static final Id FN_ID = new Id(Domain.SYS, "phq_viewWizard_getAllViewsWithFiltersForProcess");

  private static final String PARAM_PROCESS_ID = "processId";

  /**
   * Marked transient, so these collaborators are left out when this serializable function is
   * serialized; they come only from the constructor.
   */
  private final transient MiningScopeService miningScopeService;
  private final transient ProcessMiningScopeDtoConverter processMiningScopeDtoConverter;
  private final transient KeywordedFunctionHelper keywordHelper;

  private static final Logger LOG = LoggerFactory.getLogger(GetAllViewsWithFiltersForProcessFunction.class);

  public GetAllViewsWithFiltersForProcessFunction(MiningScopeService miningScopeService,
                                                  ProcessMiningScopeDtoConverter processMiningScopeDtoConverter) {
    this.miningScopeService = miningScopeService;
    this.processMiningScopeDtoConverter = processMiningScopeDtoConverter;
    // Built once per instance and declares processId as the single keyword, marked as required and
    // not null, so eval can read it by name.
    this.keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_PROCESS_ID)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    Long processId = params.getLong(PARAM_PROCESS_ID);
    try {
      List<MiningScope> miningScopes = miningScopeService.getScopesAndFiltersForProcess(processId);
      // An empty typed list keeps the return type the same as in the non-empty case instead of
      // returning null.
      if(miningScopes == null || miningScopes.isEmpty()) {
        return Type.getType(ProcessMiningScopeDtoConstants.QNAME).listOf().valueOf(new Record[0]);
      }
      // Entity to DTO, then to Value, then to its underlying Record, so the array element type
      // matches what the list type's valueOf takes.
      Record[] scopes = miningScopes.stream()
        .map((scope) -> processMiningScopeDtoConverter.convertToDtoFromScope(scope).toValue().getValue())
        .toArray(Record[]::new);
      return Type.getType(ProcessMiningScopeDtoConstants.QNAME).listOf().valueOf(scopes);
    } catch (Exception e) {
      String error = "Failed to retrieve scopes for process with id " + (params.getLong(PARAM_PROCESS_ID));
      LOG.error(error, e);
      throw new ScriptException(error, e);
    }
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    // Reports the function as database-bound, matching the persistence service call in eval.
    return ResourceBoundCategory.RDBMS;
  }
}
