// Stand-in for the platform's conformance function: how many cases of a log follow its most frequent variant.
package com.torneno.processmining.functions.v3;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.processmining.dtoconverters.v2.filters.FilterSetDtoConverter;
import com.torneno.processmining.serviceHandler.MiningRequestServiceHandler;
import com.torneno.processmining.utils.ProcessMiningClientResult;

/** pm_getConformance(logId, filters?): a map with totalCases, conformingCases, conformanceRate and referenceVariant. */
public class GetConformanceFunction extends Function {
  public static final Id FN_ID = new Id(Domain.SYS, "pm_getConformance");

  private final transient MiningRequestServiceHandler handler;
  private final transient FilterSetDtoConverter filterSetDtoConverter;

  public GetConformanceFunction(MiningRequestServiceHandler handler, FilterSetDtoConverter filterSetDtoConverter) {
    this.handler = handler;
    this.filterSetDtoConverter = filterSetDtoConverter;
    setKeywords("logId", "filters");
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
    if (args.length < 1 || args.length > 2) {
      throw new ScriptException("pm_getConformance takes a log id and optional filters");
    }
    ProcessMiningClientResult result = handler.getConformance(
        filterSetDtoConverter.fromValue(args.length > 1 ? args[1] : null), Type.STRING.castStorage(args[0], context));
    if (!result.isSuccess()) {
      throw new ScriptException("Failed to get conformance: " + result.getError());
    }
    return result.getResult();
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.IO;
  }
}
