/*
 * Converts an insight argument from an expression into the persisted MiningInsight entity. Both
 * insight functions share it through the same injected bean.
 */
package com.torneno.processHq.insightclient.functions;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Value;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.dtoConverters.ProcessMiningInsightDtoConverter;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.type.cdt.value.ProcessMiningInsightDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessHqInsightClientFunctionHelper {
  private final transient Logger LOG = LoggerFactory.getLogger(ProcessHqInsightClientFunctionHelper.class);
  private final transient ProcessMiningInsightDtoConverter miningInsightDtoConverter;

  public ProcessHqInsightClientFunctionHelper(ProcessMiningInsightDtoConverter miningInsightDtoConverter) {
    this.miningInsightDtoConverter = miningInsightDtoConverter;
  }

  /**
   * Wraps the raw value in the insight DTO type and hands it to the converter. An
   * InsufficientPrivilegesException from the conversion is logged and rethrown as ScriptException,
   * so the calling function's evaluation fails with a script error.
   */
  public MiningInsight getInsight(Value value) throws ScriptException {
    ProcessMiningInsightDto processMiningInsightDto = new ProcessMiningInsightDto(value);
    try {
      return miningInsightDtoConverter.convertFromDto(processMiningInsightDto);
    } catch (InsufficientPrivilegesException e) {
      LOG.error("Error in converting InsightsDto to MiningInsight", e);
      throw new ScriptException(e);
    }
  }
}
