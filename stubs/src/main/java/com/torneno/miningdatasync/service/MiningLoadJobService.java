// Stand-in for the platform's mining load jobs: create or change a process and load its records
// into the process-mining server.
package com.torneno.miningdatasync.service;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningUserSelectedField;
import com.torneno.miningdatasync.error.MiningDataProviderException;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import java.util.List;
import java.util.Map;

public interface MiningLoadJobService {
  /** Stores a new process (no load yet) and returns its id. */
  Long createMiningProcess(String name, String description, String eventDataProviderFactoryUuid, String eventRecordTypeUuid,
      String caseDataProviderFactoryUuid, String caseRecordTypeUuid,
      Map<String, List<MiningUserSelectedField>> recordTypeUuidToSelectedFields, String caseFilters, String eventFilters,
      List<AnalystCustomFieldDto> analystCustomFields, ImmutableDictionary fieldPathToNameOverride,
      MiningSyncSchedule syncSchedule, ImmutableDictionary fieldPathToDescriptionOverride)
      throws MiningDataProviderException;

  /** Sets the schedule and runs the first load; a failed load is recorded on the process and thrown. */
  void startInitialMiningLoadJob(Long miningProcessId, MiningSyncSchedule syncSchedule, String customFieldRequestSerialized)
      throws InsufficientPrivilegesException;

  /** Re-syncs the process; a failed load is recorded on the process. */
  void startMiningLoadJob(long miningProcessId) throws InsufficientPrivilegesException;

  void updateMiningProcessAndStartMiningLoadJob(Long miningProcessId, String name, String eventDataProviderFactoryUuid,
      String eventRecordTypeUuid, String caseDataProviderFactoryUuid, String caseRecordTypeUuid,
      Map<String, List<MiningUserSelectedField>> recordTypeUuidToSelectedFields, String caseFilters, String eventFilters,
      List<AnalystCustomFieldDto> analystCustomFields, ImmutableDictionary fieldPathToNameOverride,
      boolean isForAnalystEnhanceMode, ImmutableDictionary fieldPathToDescriptionOverride)
      throws MiningDataProviderException, InsufficientPrivilegesException;

  void setStatusToFailedIfNotNull(MiningProcess miningProcess);

  void updateRecurringUploadSchedule(Long miningProcessId, MiningSyncSchedule syncSchedule);
}
