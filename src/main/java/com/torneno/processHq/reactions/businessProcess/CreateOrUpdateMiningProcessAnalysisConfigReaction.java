/*
 * Exposes a reaction keyed phq_businessProcess_createOrUpdateAnalysisConfig that takes one value,
 * wraps it as an analysis config DTO, converts that to a config entity and passes it to the config
 * service to create or update. Every failure, including a null argument, comes back as an error
 * result rather than as a thrown exception.
 */
package com.torneno.processHq.reactions.businessProcess;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.miningdatasync.utils.ProcessMiningLogDetailsUtils;
import com.torneno.processHq.dtoConverters.ProcessMiningAnalysisConfigDtoConverter;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;
import com.torneno.type.cdt.value.ProcessMiningAnalysisConfigDto;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateOrUpdateMiningProcessAnalysisConfigReaction implements ReactionFunction {

  private static final Logger logger = LoggerFactory.getLogger(
      CreateOrUpdateMiningProcessAnalysisConfigReaction.class);

  private final MiningProcessAnalysisConfigService miningProcessAnalysisConfigService;
  private final ProcessMiningAnalysisConfigDtoConverter processMiningAnalysisConfigDtoConverter;

  public CreateOrUpdateMiningProcessAnalysisConfigReaction(MiningProcessAnalysisConfigService miningProcessAnalysisConfigService,
      ProcessMiningAnalysisConfigDtoConverter processMiningAnalysisConfigDtoConverter) {
    this.miningProcessAnalysisConfigService = miningProcessAnalysisConfigService;
    this.processMiningAnalysisConfigDtoConverter = processMiningAnalysisConfigDtoConverter;
  }

  @Override
  public String getKey() {
    return "phq_businessProcess_createOrUpdateAnalysisConfig";
  }

  @Override
  public Value activate(Value[] args) {
    try {
      // Exactly one argument is required; because this check sits inside the try, a wrong count is
      // caught below and reported as an error result, not thrown.
      ParameterCountException.check(args, 1, 1);

      // A null config is rejected here with its own message, before any conversion or persistence
      // is attempted.
      if (args[0].isNull()) {
        return ProcessMiningLogDetailsUtils.getErrorResult("Null processAnalysisConfig provided");
      }

      ProcessMiningAnalysisConfigDto processMiningAnalysisConfigDto = new ProcessMiningAnalysisConfigDto(args[0]);
      MiningProcessAnalysisConfig miningProcessAnalysisConfig = processMiningAnalysisConfigDtoConverter.convertToConfigFromDto(
          processMiningAnalysisConfigDto, Optional.empty());

      // The config returned by the service is ignored; the caller only learns whether the call
      // succeeded.
      miningProcessAnalysisConfigService.createOrUpdateConfig(miningProcessAnalysisConfig);
      return ProcessMiningLogDetailsUtils.getSuccessResults();
    } catch (Exception e) {
      // Any exception from parsing, conversion or persistence is logged with its stack trace, and
      // only its message is handed back in the error result.
      logger.error("Failed to persist mining process analysis config", e);
      return ProcessMiningLogDetailsUtils.getErrorResult(e.getMessage());
    }

  }
}
