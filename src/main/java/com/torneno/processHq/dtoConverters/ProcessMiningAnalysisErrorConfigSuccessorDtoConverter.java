/*
 * Copies a successor entry's id and successor value between the entity and the DTO field for
 * field, with no lookups or defaults. The error config converter calls it for each successor in
 * both directions.
 */
package com.torneno.processHq.dtoConverters;

import com.torneno.processHq.persistence.entities.MiningAnalysisErrorConfigSuccessor;
import com.torneno.type.cdt.value.ProcessMiningAnalysisErrorConfigSuccessorDto;

public class ProcessMiningAnalysisErrorConfigSuccessorDtoConverter {

  public MiningAnalysisErrorConfigSuccessor convertToConfigFromDto(
      ProcessMiningAnalysisErrorConfigSuccessorDto processMiningAnalysisErrorConfigSuccessorDto) {
    // Returns a new entity with only the id and successor set; null values are copied as given.
    MiningAnalysisErrorConfigSuccessor miningAnalysisErrorConfigSuccessor =
        new MiningAnalysisErrorConfigSuccessor();
    miningAnalysisErrorConfigSuccessor.setId(processMiningAnalysisErrorConfigSuccessorDto.getId());
    miningAnalysisErrorConfigSuccessor.setSuccessor(processMiningAnalysisErrorConfigSuccessorDto.getSuccessor());
    return miningAnalysisErrorConfigSuccessor;
  }

  public ProcessMiningAnalysisErrorConfigSuccessorDto convertToDtoFromConfig(
      MiningAnalysisErrorConfigSuccessor miningAnalysisErrorConfigSuccessor) {
    // Copies the same two fields as convertToConfigFromDto, in the opposite direction.
    ProcessMiningAnalysisErrorConfigSuccessorDto processMiningAnalysisErrorConfigSuccessorDto =
        new ProcessMiningAnalysisErrorConfigSuccessorDto();
    processMiningAnalysisErrorConfigSuccessorDto.setId(miningAnalysisErrorConfigSuccessor.getId());
    processMiningAnalysisErrorConfigSuccessorDto.setSuccessor(miningAnalysisErrorConfigSuccessor.getSuccessor());
    return processMiningAnalysisErrorConfigSuccessorDto;
  }
}
