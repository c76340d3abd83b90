/*
 * Expression function that returns a mining process's sync schedule as a typed
 * ProcessMiningSyncScheduleDto value. It returns that type's null value when the process has no
 * schedule. eval reads the required miningProcessId keyword and loads the MiningSyncSchedule from
 * MiningProcessService. getProcessMiningSyncScheduleDto then copies the schedule's fields into the
 * DTO, storing enums as their constant names. Any failure in the lookup or the conversion is
 * rethrown as IllegalStateException naming the process id.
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
import com.torneno.core.expr.portable.cdt.ProcessMiningSyncScheduleDtoConstants;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.schedule.MiningScheduleWeekDay;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.type.cdt.value.ProcessMiningSyncScheduleDto;

import org.jetbrains.annotations.NotNull;

public class GetSyncScheduleForMiningProcessFunction extends Function {
  public static final Id FN_ID = new Id(Domain.SYS, "phq_businessProcess_getSyncScheduleForMiningProcess");
  static final String PARAM_MINING_PROCESS_ID = "miningProcessId";
  private static final long serialVersionUID = 1L;
  private final transient KeywordedFunctionHelper keywordHelper;
  private final transient MiningProcessService miningProcessService;

  public GetSyncScheduleForMiningProcessFunction(MiningProcessService miningProcessService) {
    this.miningProcessService = miningProcessService;
    // The helper is built in the constructor and requires miningProcessId to be present and
    // non-null.
    this.keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNotNull(PARAM_MINING_PROCESS_ID)
        .build(this);
  }


  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
    KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
    Long miningProcessId = params.getLong(PARAM_MINING_PROCESS_ID);
    try {
      MiningSyncSchedule syncScheduleCfg = miningProcessService.getProcessSyncSchedule(miningProcessId);
      // A process without a schedule yields a typed null rather than an error, so callers can test
      // for absence.
      if (syncScheduleCfg == null) {
        return Type.getType(
                ProcessMiningSyncScheduleDtoConstants.QNAME)
            .nullValue();
      }
      ProcessMiningSyncScheduleDto processMiningSyncScheduleDto = getProcessMiningSyncScheduleDto(syncScheduleCfg);
      return Type.getType(
          ProcessMiningSyncScheduleDtoConstants.QNAME).valueOf(processMiningSyncScheduleDto.toValue().getValue());
    } catch (Exception e) {
      throw new IllegalStateException("Unable to get the mining process's sync schedule for process "
          + miningProcessId, e);
    }
  }

  @NotNull
  private static ProcessMiningSyncScheduleDto getProcessMiningSyncScheduleDto(MiningSyncSchedule syncScheduleCfg) {
    ProcessMiningSyncScheduleDto processMiningSyncScheduleDto = new ProcessMiningSyncScheduleDto();
    processMiningSyncScheduleDto.setId(syncScheduleCfg.getId());
    processMiningSyncScheduleDto.setActivated(syncScheduleCfg.getActivated());
    MiningScheduleWeekDay dayOfWeek = syncScheduleCfg.getDayOfWeek();
    // Day of week is optional: a null day stays null in the DTO, otherwise the enum constant's
    // name is stored.
    processMiningSyncScheduleDto.setDayOfWeek(dayOfWeek == null ? null : dayOfWeek.name());
    // Frequency is dereferenced without a null check, so the schedule must carry one.
    processMiningSyncScheduleDto.setFrequency(syncScheduleCfg.getFrequency().name());
    processMiningSyncScheduleDto.setScheduleTimeValue(syncScheduleCfg.getScheduleTimeValue());
    return processMiningSyncScheduleDto;
  }

  @Override
  public ResourceBoundCategory getResourceBoundCategory() {
    return ResourceBoundCategory.RDBMS;
  }
}
