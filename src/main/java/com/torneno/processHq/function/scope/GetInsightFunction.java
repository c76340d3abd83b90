/*
 * Exposes an expression function that loads one insight by its required id, converts it to an
 * insight DTO and returns the DTO's value form. Lookup, conversion and reading the id all run
 * inside the try. A keyworded parameter error is logged and rethrown with a message that has no
 * id. Any other failure is logged and rethrown with a message that includes the id.
 */
package com.torneno.processHq.function.scope;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Value;
import com.torneno.processHq.dtoConverters.ProcessMiningInsightDtoConverter;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.type.cdt.value.ProcessMiningInsightDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetInsightFunction extends Function {

  private static final long serialVersionUID = 1;

  public static final Id FN_ID =
      new Id(Domain.SYS, "phq_investigations_getInsight");
  /**
   * The only keyword parameter; the helper built in the constructor requires it to be present and
   * non-null.
   */
  private static final String PARAM_INSIGHT_ID = "insightId";
  private final transient MiningInsightService miningInsightService;
  private final transient ProcessMiningInsightDtoConverter insightDtoConverter;
  private final transient KeywordedFunctionHelper keywordHelper;
  private static final Logger LOG = LoggerFactory.getLogger(GetInsightFunction.class);

  public GetInsightFunction(MiningInsightService miningInsightService, ProcessMiningInsightDtoConverter insightDtoConverter) {
    this.miningInsightService = miningInsightService;
    this.insightDtoConverter = insightDtoConverter;
    this.keywordHelper =
        KeywordedFunctionHelper.builder()
            .requiredNotNull(PARAM_INSIGHT_ID)
            .build(this);
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context)
      throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    try {
      // Because the id is read inside the try, a parameter error from getLong reaches the first
      // catch rather than the generic one.
      MiningInsight miningInsight = miningInsightService.get(params.getLong(PARAM_INSIGHT_ID));
      // The converter turns the entity into the DTO whose toValue gives the expression-level
      // result.
      ProcessMiningInsightDto insightDto = insightDtoConverter.convertFromInsight(miningInsight);
      return insightDto.toValue();
    } catch (KeywordedFunctionHelper.KeywordedParameterException e) {
      String error = "Failed to retrieve insight without an id";
      LOG.error(error, e);
      throw new ScriptException(error, e);
    } catch (Exception e) {
      // Reads the id again from the parsed map to put it in the message.
      String error = "Failed to retrieve insight with id " + params.getLong(PARAM_INSIGHT_ID);
      LOG.error(error, e);
      throw new ScriptException(error, e);
    }
  }

  /**
   * Reports the function as bound to the relational database.
   */
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }
}
