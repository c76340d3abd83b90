/*
 * Converts process analysis configurations between the persisted entity and the DTO, resolving the
 * mining process by UUID and delegating the default scope to the scope converter in both
 * directions. In both directions, a null or empty currency becomes USD.
 */
package com.torneno.processHq.dtoConverters;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;
import com.torneno.type.cdt.value.ProcessMiningAnalysisConfigDto;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;

import java.util.Optional;

public class ProcessMiningAnalysisConfigDtoConverter {

  private final MiningProcessService miningProcessService;

  private final ProcessMiningScopeDtoConverter processMiningScopeDtoConverter;

  public ProcessMiningAnalysisConfigDtoConverter(
      MiningProcessService miningProcessService, ProcessMiningScopeDtoConverter processMiningScopeDtoConverter) {
    this.miningProcessService = miningProcessService;
    this.processMiningScopeDtoConverter = processMiningScopeDtoConverter;
  }

  public MiningProcessAnalysisConfig convertToConfigFromDto(
      ProcessMiningAnalysisConfigDto processMiningAnalysisConfigDto,
      Optional<MiningProcessAnalysisConfig> existingConfig) {
    // The existing entity is updated in place if one is given, otherwise a new one is filled. In
    // either case every mapped field, including the id, is overwritten from the DTO.
    MiningProcessAnalysisConfig miningProcessAnalysisConfig = existingConfig.orElse(new MiningProcessAnalysisConfig());
    miningProcessAnalysisConfig.setId(processMiningAnalysisConfigDto.getId());
    miningProcessAnalysisConfig.setCurrency(defaultCurrencyIfNull(processMiningAnalysisConfigDto.getCurrency()));
    String processUuid = processMiningAnalysisConfigDto.getProcessUuid();
    try {
      // A privilege failure is rethrown as an unchecked RuntimeException that keeps the original
      // as its cause, so this method declares no checked exceptions.
      miningProcessAnalysisConfig.setMiningProcess(miningProcessService.getByUuid(processUuid));
    } catch (InsufficientPrivilegesException e) {
      throw new RuntimeException("Failed to get mining process with uuid: " + processUuid, e);
    }
    miningProcessAnalysisConfig.setCostCustomFieldUuid(processMiningAnalysisConfigDto.getCostCustomFieldUuid());
    ProcessMiningScopeDto scopeDto = processMiningAnalysisConfigDto.getDefaultScope();
    // The DTO's default scope must not be null, since getCreatedBy is called on it; its createdBy
    // is passed along to the scope converter.
    miningProcessAnalysisConfig.setDefaultScope(processMiningScopeDtoConverter.convertToScopeFromDto(
        scopeDto, scopeDto.getCreatedBy()));
    return miningProcessAnalysisConfig;
  }

  public ProcessMiningAnalysisConfigDto convertToDtoFromConfig(
      MiningProcessAnalysisConfig miningProcessAnalysisConfig)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    ProcessMiningAnalysisConfigDto processMiningAnalysisConfigDto = new ProcessMiningAnalysisConfigDto();
    processMiningAnalysisConfigDto.setId(miningProcessAnalysisConfig.getId());
    // Requires the entity to have a mining process, otherwise this throws NullPointerException.
    processMiningAnalysisConfigDto.setProcessUuid(miningProcessAnalysisConfig.getMiningProcess().getUuid());
    processMiningAnalysisConfigDto.setCurrency(defaultCurrencyIfNull(miningProcessAnalysisConfig.getCurrency()));
    processMiningAnalysisConfigDto.setCostCustomFieldUuid(miningProcessAnalysisConfig.getCostCustomFieldUuid());
    processMiningAnalysisConfigDto.setDefaultScope(processMiningScopeDtoConverter.convertToDtoFromScope(miningProcessAnalysisConfig.getDefaultScope()));
    return processMiningAnalysisConfigDto;
  }

  private String defaultCurrencyIfNull(String currency) {
    // For example, null or "" becomes "USD" and "EUR" stays "EUR". A blank string such as " " is
    // kept, because only isEmpty is checked.
    return (currency != null && !currency.isEmpty()) ? currency : "USD";
  }
}
