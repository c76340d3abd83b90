/*
 * Converts custom KPI data in both directions between the transfer object and the persisted
 * MiningKpi entity. Plain fields are copied across, and the two enums are mapped by matching
 * constant names. Audit data is rebuilt from user references going in and flattened to usernames
 * coming out. The owning mining process is resolved from its log id. The KPI type part goes to the
 * first injected type converter that accepts the value; if none accepts it, the type stays unset.
 */
package com.torneno.processHq.dtoConverters.customKpi;

import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiDisplayType;
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiVisualizationStyle;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.persistence.entities.customKpi.KpiDisplayType;
import com.torneno.processHq.persistence.entities.customKpi.KpiVisualizationStyle;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.user.service.UserService;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.refs.UserRef;

import java.util.List;

public class CustomKpiDtoConverter {
  private final MiningProcessService miningProcessService;
  /**
   * Converters are tried in list order, and only the first one whose can-convert check passes
   * handles the KPI type, so order matters when more than one could match.
   */
  private final List<CustomKpiTypeDtoConverter> kpiTypeConverters;
  private final UserService userService;

  public CustomKpiDtoConverter(
      MiningProcessService miningProcessService,
      List<CustomKpiTypeDtoConverter> kpiTypeConverters,
      UserService userService) {
    this.miningProcessService = miningProcessService;
    this.kpiTypeConverters = kpiTypeConverters;
    this.userService = userService;
  }

  public MiningKpi convertFromDto(ProcessMiningCustomKpiDto kpiDto) {
    MiningKpi kpiEntity = new MiningKpi();

    Long kpiId = kpiDto.getId();
    // Only a positive id is copied; a DTO with id 0, a negative id or null yields an entity with
    // no id set.
    if (kpiId != null && kpiId > 0) {
      kpiEntity.setId(kpiId);
    }

    kpiEntity.setName(kpiDto.getName());
    kpiEntity.setDescription(kpiDto.getDescription());
    // The enums map by constant name, so valueOf throws IllegalArgumentException if the two enums
    // stop matching, and a null display type fails with NullPointerException on name().
    kpiEntity.setDisplayType(KpiDisplayType.valueOf(kpiDto.getDisplayType().name()));
    kpiEntity.setVisualizationStyleType(
        KpiVisualizationStyle.valueOf(kpiDto.getVisualizationStyle().name()));

    AuditInfo auditInfo = new AuditInfo();
    auditInfo.setCreatedTs(kpiDto.getCreatedTs());
    // Creator and updater names from the DTO are resolved to user references through the user
    // service before being stored in the audit info.
    UserRef createdByUser = userService.getUserRef(kpiDto.getCreatedBy());
    auditInfo.setCreatedBy(createdByUser);
    auditInfo.setUpdatedTs(kpiDto.getUpdatedTs());
    UserRef modifiedByUser = userService.getUserRef(kpiDto.getUpdatedBy());
    auditInfo.setUpdatedBy(modifiedByUser);
    kpiEntity.setAuditInfo(auditInfo);

    String logId = kpiDto.getLogId();
    try {
      kpiEntity.setMiningProcess(miningProcessService.getByLogId(logId));
    } catch (InsufficientPrivilegesException e) {
      // The checked privilege exception is wrapped unchecked, so a caller without access to the
      // process gets a RuntimeException naming the log id.
      throw new RuntimeException("Failed to get mining process with logId: " + logId, e);
    }

    kpiTypeConverters.stream()
        .filter(converter -> converter.canConvertFromDto(kpiDto))
        .findFirst()
        .ifPresent(
            converter -> {
              // The partly built entity is passed along with the DTO, so its name, audit data and
              // mining process are already set when the type converter runs.
              kpiEntity.setKpiType(converter.convertFromDto(kpiDto, kpiEntity));
            });

    return kpiEntity;
  }

  public ProcessMiningCustomKpiDto convertFromEntity(MiningKpi kpiEntity) {
    ProcessMiningCustomKpiDto kpiDto = new ProcessMiningCustomKpiDto();

    kpiDto.setId(kpiEntity.getId());
    kpiDto.setName(kpiEntity.getName());
    kpiDto.setDescription(kpiEntity.getDescription());
    kpiDto.setDisplayType(ProcessMiningCustomKpiDisplayType.valueOf(kpiEntity.getDisplayType().name()));
    kpiDto.setVisualizationStyle(
        ProcessMiningCustomKpiVisualizationStyle.valueOf(
            kpiEntity.getVisualizationStyle().name()));

    AuditInfo auditInfo = kpiEntity.getAuditInfo();
    // Audit users go out as usernames, the reverse of the user-reference lookup done in
    // convertFromDto.
    kpiDto.setCreatedBy(auditInfo.getCreatedByUsername());
    kpiDto.setCreatedTs(auditInfo.getCreatedTs());
    kpiDto.setUpdatedBy(auditInfo.getUpdatedByUsername());
    kpiDto.setUpdatedTs(auditInfo.getUpdatedTs());

    kpiTypeConverters.stream()
        .filter(converter -> converter.canConvertFromEntity(kpiEntity.getKpiType()))
        .findFirst()
        .ifPresent(
            converter -> {
              kpiDto.setKpiType(converter.convertFromEntity(kpiEntity.getKpiType()));
            });

    // The entity must have a mining process; the DTO carries only that process's log id.
    kpiDto.setLogId(kpiEntity.getMiningProcess().getLogId());

    return kpiDto;
  }
}
