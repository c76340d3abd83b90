/*
 * Gives expressions the set of record type UUIDs tied to a mining process, identified by its UUID.
 * A keyword helper maps the single argument to the miningProcessUuid parameter. The lookup itself
 * is delegated to GetRecordTypeUuidsUtil together with the data fabric dependency service.
 */
package com.torneno.processHq.function.businessProcess;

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
import com.torneno.datafabricdependency.service.DataFabricDependencyService;
import com.torneno.processHq.function.utils.GetRecordTypeUuidsUtil;

import java.util.Set;

public class GetAllRecordTypeUuidsForProcess extends Function {

  private static final long serialVersionUID = 1L;
  static final String FN_NAME = "phq_getAllRecordTypeUuidsForProcess";
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
  static final String PARAM_MINING_PROCESS_UUID = "miningProcessUuid";

  private final transient DataFabricDependencyService dataFabricDependencyService;
  private final transient KeywordedFunctionHelper keywordHelper;

  public GetAllRecordTypeUuidsForProcess(DataFabricDependencyService dataFabricDependencyService) {
    this.dataFabricDependencyService = dataFabricDependencyService;
    // The parameter is declared required and not null, and eval reads it from the helper's map by
    // that same name.
    keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_MINING_PROCESS_UUID)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
    check(args, 1, 1);
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);
    String miningProcessUuid = (String) params.get(PARAM_MINING_PROCESS_UUID);

    Set<String> allRecordTypeUuidsForProcess = GetRecordTypeUuidsUtil.getAllRecordTypeUuidsForProcess(dataFabricDependencyService, miningProcessUuid);

    // The set becomes a string list in the set's own iteration order, so no particular ordering
    // should be assumed. An empty set gives an empty list.
    return Type.LIST_OF_STRING.valueOf(allRecordTypeUuidsForProcess.toArray(new String[0]));
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }
}
