// Stand-in for the platform's generated bean of the ProcessMiningGridItemDto data type.
package com.torneno.type.cdt.value;

import java.sql.Timestamp;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningGridItemDto extends GeneratedCdt {
  private List<MiningProcessAdHocEventDto> adHocEvents;
  private Long averageTraceDuration;
  private String description;
  private String externalLogId;
  private String failedUpdateByUserDisplayName;
  private Timestamp failedUpdateTs;
  private List<MiningProcessFieldAlertDto> fieldAlerts;
  private Integer id;
  private Boolean isUserAnalyst;
  private Boolean isUserDataStewardOfCaseRecord;
  private Boolean isUserViewer;
  private String lastSuccessfulUpdateByUserDisplayName;
  private String lastSuccessfulUpdateByUserName;
  private Timestamp lastSuccessfulUpdateTs;
  private Long medianTraceDuration;
  private ProcessMiningSyncErrorDto mostRecentSyncError;
  private String name;
  private Long numTraces;
  private String syncStatus;
  private String uuid;

  public ProcessMiningGridItemDto() {
  }
}
