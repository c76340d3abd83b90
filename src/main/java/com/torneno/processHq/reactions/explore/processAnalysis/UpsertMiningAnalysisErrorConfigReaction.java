/*
 * Replaces the full set of error configurations attached to one process analysis config. The
 * config is loaded by id, and each incoming record is turned into a typed value, then a DTO, then
 * an entity. Each entity is linked back to that config, and each of its successors is linked back
 * to the entity. The new set overwrites the config's previous error configs before the config is
 * saved through the service. Any failure, including a wrong argument count, comes back as an error
 * result holding the exception message.
 */
package com.torneno.processHq.reactions.explore.processAnalysis;

import com.torneno.core.data.Record;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningAnalysisErrorConfigDtoConstants;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.utils.ProcessMiningLogDetailsUtils;
import com.torneno.processHq.dtoConverters.ProcessMiningAnalysisErrorConfigDtoConverter;
import com.torneno.processHq.persistence.entities.MiningAnalysisErrorConfig;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;
import com.torneno.type.cdt.value.ProcessMiningAnalysisErrorConfigDto;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpsertMiningAnalysisErrorConfigReaction implements ReactionFunction {
    private final static Logger logger = LoggerFactory.getLogger(UpsertMiningAnalysisErrorConfigReaction.class);
    private final MiningProcessAnalysisConfigService miningProcessAnalysisConfigService;
    private final ProcessMiningAnalysisErrorConfigDtoConverter errorConfigDtoConverter;

    public UpsertMiningAnalysisErrorConfigReaction(
            MiningProcessAnalysisConfigService miningProcessAnalysisConfigService,
            ProcessMiningAnalysisErrorConfigDtoConverter errorConfigDtoConverter
    ) {
        this.miningProcessAnalysisConfigService = miningProcessAnalysisConfigService;
        this.errorConfigDtoConverter = errorConfigDtoConverter;
    }

    @Override
    public String getKey() {
        return "phq_processAnalysis_upsertMiningAnalysisErrorConfig";
    }

    @Override
    public Value activate(Value[] args) {
        try {
            ParameterCountException.check(args, 2, 2);

            // The first argument is the id of the owning analysis config; the second is an array
            // of records, one per error config.
            Long analysisConfigId = args[0].longValue();
            MiningProcessAnalysisConfig analysisConfig = miningProcessAnalysisConfigService.getConfig(analysisConfigId);

            // A HashSet collapses entries that the entity's equals treats as equal; an empty
            // record array yields an empty set and leaves the config with no error configs.
            Set<MiningAnalysisErrorConfig> errorConfigs = new HashSet<>();
            for (Record record : (Record[])args[1].getValue()) {
                MiningAnalysisErrorConfig miningAnalysisErrorConfig = convertFromRecord(record, analysisConfig);
                errorConfigs.add(miningAnalysisErrorConfig);
            }

            // The set is replaced as a whole, so error configs absent from this call are dropped
            // rather than merged.
            analysisConfig.setMiningErrorConfigs(errorConfigs);
            miningProcessAnalysisConfigService.createOrUpdateConfig(analysisConfig);
            return ProcessMiningLogDetailsUtils.getSuccessResults();
        } catch (Exception e) {
            logger.error("Failed to persist error configs", e);
            return ProcessMiningLogDetailsUtils.getErrorResult(e.getMessage());
        }
    }

    private MiningAnalysisErrorConfig convertFromRecord(Record errorConfigRecord, MiningProcessAnalysisConfig analysisConfig) throws InsufficientPrivilegesException {
        // The raw record is first made into a value of the error config DTO type, identified by
        // its qualified name, because the DTO is built from a typed value.
        Value errorConfigValue = Type.getType(ProcessMiningAnalysisErrorConfigDtoConstants.QNAME)
                .valueOf(errorConfigRecord);

        ProcessMiningAnalysisErrorConfigDto errorConfigDto = new ProcessMiningAnalysisErrorConfigDto(errorConfigValue);
        MiningAnalysisErrorConfig errorConfigEntity = errorConfigDtoConverter.convertToConfigFromDto(errorConfigDto);

        // Both directions of each relation are set before saving: the error config points at its
        // parent config, and each successor points at this error config.
        errorConfigEntity.setMiningProcessAnalysisConfig(analysisConfig);
        errorConfigEntity.getSuccessors()
                .forEach(successor -> successor.setMiningAnalysisErrorConfig(errorConfigEntity));

        return errorConfigEntity;
    }
}
