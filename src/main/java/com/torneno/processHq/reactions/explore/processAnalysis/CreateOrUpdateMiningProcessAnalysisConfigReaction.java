/*
 * Saves a process analysis configuration from a single reaction argument, either creating it or
 * updating the stored one. The incoming value is wrapped as a DTO and the config with the same id
 * is looked up. The converter receives the DTO together with that optional existing config and
 * builds the entity, which the service then persists. Every outcome is returned as a success or
 * error result value, and nothing is thrown to the caller.
 */
package com.torneno.processHq.reactions.explore.processAnalysis;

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
    private static final Logger logger = LoggerFactory.getLogger(CreateOrUpdateMiningProcessAnalysisConfigReaction.class);
    private final MiningProcessAnalysisConfigService miningProcessAnalysisConfigService;
    private final ProcessMiningAnalysisConfigDtoConverter processMiningAnalysisConfigDtoConverter;

    public CreateOrUpdateMiningProcessAnalysisConfigReaction(
            MiningProcessAnalysisConfigService miningProcessAnalysisConfigService,
            ProcessMiningAnalysisConfigDtoConverter processMiningAnalysisConfigDtoConverter
    ) {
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
            // The argument count check sits inside the try, so a wrong count also comes back as an
            // error result carrying the exception's message.
            ParameterCountException.check(args, 1, 1);
            // A null config short-circuits with an error result before any lookup or write takes
            // place.
            if (args[0].isNull()) {
                return ProcessMiningLogDetailsUtils.getErrorResult("Null processAnalysisConfig provided");
            }

             ProcessMiningAnalysisConfigDto processMiningAnalysisConfigDto = new ProcessMiningAnalysisConfigDto((args[0]));
             // The lookup is wrapped with ofNullable, so the converter gets an empty Optional when
             // no stored config has that id and a filled one when an update target exists.
             Optional<MiningProcessAnalysisConfig> existingConfigOptional = Optional.ofNullable(miningProcessAnalysisConfigService.getConfig(processMiningAnalysisConfigDto.getId()));
             MiningProcessAnalysisConfig miningProcessAnalysisConfig = processMiningAnalysisConfigDtoConverter.convertToConfigFromDto(
                     processMiningAnalysisConfigDto,
                     existingConfigOptional
             );

             miningProcessAnalysisConfigService.createOrUpdateConfig(miningProcessAnalysisConfig);
             return ProcessMiningLogDetailsUtils.getSuccessResults();
        } catch (Exception e) {
            logger.error("Failed to persist mining process analysis config", e);
            // The error result carries the raw exception message, which is what the caller sees on
            // failure.
            return ProcessMiningLogDetailsUtils.getErrorResult(e.getMessage());
        }
    }
}
