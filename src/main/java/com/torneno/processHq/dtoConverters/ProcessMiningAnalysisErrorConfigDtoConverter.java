/*
 * Converts error configurations between the entity and the DTO and hands each successor to the
 * successor converter. Inbound, the owning analysis config is fetched through
 * MiningProcessAnalysisConfigService by id; outbound, only its id is copied. The config type maps
 * through MiningAnalysisErrorConfigType, and NOT_SET stands for an absent type.
 */
package com.torneno.processHq.dtoConverters;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.persistence.entities.MiningAnalysisErrorConfig;
import com.torneno.processHq.persistence.entities.MiningAnalysisErrorConfigSuccessor;
import com.torneno.processHq.persistence.entities.MiningAnalysisErrorConfigType;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;
import com.torneno.type.cdt.value.ProcessMiningAnalysisErrorConfigDto;
import com.torneno.type.cdt.value.ProcessMiningAnalysisErrorConfigSuccessorDto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessMiningAnalysisErrorConfigDtoConverter {

  private final ProcessMiningAnalysisErrorConfigSuccessorDtoConverter successorDtoConverter;

  private final MiningProcessAnalysisConfigService miningProcessAnalysisConfigService;

  public ProcessMiningAnalysisErrorConfigDtoConverter(
      ProcessMiningAnalysisErrorConfigSuccessorDtoConverter successorDtoConverter,
      MiningProcessAnalysisConfigService miningProcessAnalysisConfigService) {
    this.successorDtoConverter = successorDtoConverter;
    this.miningProcessAnalysisConfigService = miningProcessAnalysisConfigService;
  }

  public MiningAnalysisErrorConfig convertToConfigFromDto(
      ProcessMiningAnalysisErrorConfigDto processMiningAnalysisErrorConfigDto)
      throws InsufficientPrivilegesException {
    // A new entity is always built, and every field, including the id, comes from the DTO.
    MiningAnalysisErrorConfig miningProcessAnalysisErrorConfig = new MiningAnalysisErrorConfig();
    miningProcessAnalysisErrorConfig.setId(processMiningAnalysisErrorConfigDto.getId());
    miningProcessAnalysisErrorConfig.setPredecessor(processMiningAnalysisErrorConfigDto.getPredecessor());
    // The DTO's type string becomes the enum here; getConfigTypeForValue does the reverse and
    // returns null for NOT_SET.
    miningProcessAnalysisErrorConfig.setConfigType(
        MiningAnalysisErrorConfigType.valueOfOrNotSet(processMiningAnalysisErrorConfigDto.getConfigType()));
    Long analysisConfigId = processMiningAnalysisErrorConfigDto.getAnalysisConfigId();
    // The analysis config is fetched from the service by the DTO's id rather than built from DTO
    // fields.
    miningProcessAnalysisErrorConfig.setMiningProcessAnalysisConfig(miningProcessAnalysisConfigService.getConfig(analysisConfigId));
    // Successors are collected in a HashSet, so entries that are equal under the entity's equals
    // collapse into one, and the DTO's list order is not kept. An empty list gives an empty set.
    Set<MiningAnalysisErrorConfigSuccessor> successors = new HashSet<>();
    processMiningAnalysisErrorConfigDto.getSuccessors()
        .forEach(successorDto -> {
          MiningAnalysisErrorConfigSuccessor successor = successorDtoConverter.convertToConfigFromDto(successorDto);
          successors.add(successor);
        });
    miningProcessAnalysisErrorConfig.setSuccessors(successors);

    return miningProcessAnalysisErrorConfig;
  }

  public ProcessMiningAnalysisErrorConfigDto convertToDtoFromConfig(
      MiningAnalysisErrorConfig miningProcessAnalysisErrorConfig) {
    ProcessMiningAnalysisErrorConfigDto processMiningAnalysisErrorConfigDto =
        new ProcessMiningAnalysisErrorConfigDto();
    processMiningAnalysisErrorConfigDto.setId(miningProcessAnalysisErrorConfig.getId());
    processMiningAnalysisErrorConfigDto.setPredecessor(miningProcessAnalysisErrorConfig.getPredecessor());
    processMiningAnalysisErrorConfigDto.setConfigType(getConfigTypeForValue(miningProcessAnalysisErrorConfig));
    // The DTO list follows the iteration order of the entity's successor collection.
    List<ProcessMiningAnalysisErrorConfigSuccessorDto> successors = new ArrayList<>();
    miningProcessAnalysisErrorConfig.getSuccessors()
        .forEach(successor -> {
          ProcessMiningAnalysisErrorConfigSuccessorDto successorDto =
              successorDtoConverter.convertToDtoFromConfig(successor);
          successors.add(successorDto);
        });
    processMiningAnalysisErrorConfigDto.setSuccessors(successors);
    // Requires the entity to have an analysis config, otherwise this throws NullPointerException.
    processMiningAnalysisErrorConfigDto.setAnalysisConfigId(
        miningProcessAnalysisErrorConfig.getMiningProcessAnalysisConfig().getId());
    return processMiningAnalysisErrorConfigDto;
  }

  private String getConfigTypeForValue(MiningAnalysisErrorConfig configEntity) {
    MiningAnalysisErrorConfigType configType = configEntity.getConfigType();
    // NOT_SET becomes null, so DTO consumers see no type. Other constants use toString(). A null
    // config type fails the comparison and then throws NullPointerException on toString().
    return configType == MiningAnalysisErrorConfigType.NOT_SET ? null : configType.toString();
  }
}
