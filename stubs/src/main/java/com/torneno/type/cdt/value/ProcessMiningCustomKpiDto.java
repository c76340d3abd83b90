// Stand-in for the platform's generated bean of the ProcessMiningCustomKpiDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiDisplayType;
import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiVisualizationStyle;
import java.sql.Timestamp;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningCustomKpiDto extends GeneratedCdt {
  private String createdBy;
  private Timestamp createdTs;
  private String defaultAggregation;
  private Boolean defaultKpi;
  private String description;
  private List<ProcessMiningCustomKpiDisplayType> displayType;
  private ProcessMiningFilterGroup filterGroup;
  private Long id;
  private Boolean isPinned;
  private Object kpiType;
  private String logId;
  private Long miningProcessId;
  private String miningProcessUuid;
  private String name;
  private ProcessMiningScopeDto scope;
  private List<String> subscribers;
  private List<ProcessMiningThresholdDto> thresholds;
  private String updatedBy;
  private Timestamp updatedTs;
  private ProcessMiningCustomKpiVisualizationStyle visualizationStyle;

  public ProcessMiningCustomKpiDto() {
  }

  public ProcessMiningCustomKpiDto(Value<?> value) {
    super(value);
  }

  public Boolean isDefaultKpi() {
    return defaultKpi;
  }

  public Boolean isIsPinned() {
    return isPinned;
  }
}
