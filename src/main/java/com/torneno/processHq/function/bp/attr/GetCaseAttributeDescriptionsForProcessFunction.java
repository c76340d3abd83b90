/*
 * Provides an expression function that takes a mining process id and returns a dictionary that
 * maps each field's name in mining to its description in mining. The call first parses keyword
 * arguments with the helper built in the constructor. It then uses getProviderForCase to find the
 * process's provider of type CASE, and turns that provider's fields into the result map. Fields
 * with no description are left out, and a failed lookup or the lack of a CASE provider ends in an
 * IllegalStateException that names the id.
 */
package com.torneno.processHq.function.bp.attr;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class GetCaseAttributeDescriptionsForProcessFunction extends Function {
  private static final long serialVersionUID = 1L;
  /**
   * Key that the attribute Spring configuration uses to map this function in its FunctionSupplier.
   */
  public static final Id FN_ID = new Id(Domain.SYS, "phq_bp_attr_getCaseAttributeDescriptionsForProcess");
  private static final String PARAM_MINING_PROCESS_ID = "miningProcessId";

  /**
   * These fields are transient while Function declares a serialVersionUID, so they are skipped by
   * Java serialization and a deserialized instance would hold null here.
   */
  private final transient MiningProcessService miningProcessService;
  private final transient KeywordedFunctionHelper keywordHelper;

  public GetCaseAttributeDescriptionsForProcessFunction(MiningProcessService miningProcessService) {
    this.miningProcessService = miningProcessService;
    // The helper is bound to this function and declares miningProcessId as required and not null,
    // and eval relies on that declaration when it builds the parameter map.
    this.keywordHelper = KeywordedFunctionHelper
        .builder()
        .requiredNotNull(PARAM_MINING_PROCESS_ID)
        .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    Long miningProcessId = params.getLong(PARAM_MINING_PROCESS_ID);
    MiningProcessProvider caseMiningProcessProvider = getProviderForCase(miningProcessId);
    // The null filter is needed because Collectors.toMap throws NullPointerException on a null
    // value, and two fields with the same mining name make it throw IllegalStateException. For
    // example, fields ("Region", "Sales region") and ("Id", null) yield {Region: "Sales region"}.
    Map<String, Value> nameToDescriptionMap =  caseMiningProcessProvider
        .getMiningProcessFields()
        .stream()
        .filter(field -> field.getDescriptionInMining() != null)
        .collect(Collectors.toMap(MiningProcessField::getNameInMining, field -> Type.STRING.valueOf(field.getDescriptionInMining())));
    // The result is wrapped as an immutable dictionary value, and it is empty when no field of the
    // CASE provider has a description.
    return Type.MAP.valueOf(ImmutableDictionary.of(nameToDescriptionMap));
  }

  private MiningProcessProvider getProviderForCase(Long miningProcessId) {
    Set<MiningProcessProvider> processProviders;
    // Any exception from the service is rethrown as IllegalStateException, and the id and the
    // original cause are kept for diagnosis.
    try {
      processProviders = miningProcessService.getProcessProviders(miningProcessId);
    } catch (Exception e) {
      throw new IllegalStateException("Failed to find the providers for the MiningProcess with id=" + miningProcessId, e);
    }
    // The providers come from a Set, so if more than one has type CASE, the one returned depends
    // on that set's iteration order.
    return processProviders
        .stream()
        .filter(provider -> provider.getProviderType() == MiningProcessProvider.MiningProcessProviderType.CASE).findFirst()
        .orElseThrow(() -> new IllegalStateException("Failed to find a CASE provider for the MiningProcess with id=" + miningProcessId));
  }
}
