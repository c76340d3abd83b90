// Stand-in for the platform's generated bean of the ProcessMiningThresholdDto data type.
package com.torneno.type.cdt.value;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningThresholdDto extends GeneratedCdt {
  private List<ProcessMiningAlertDto> alerts;
  private Boolean displayOnGraph;
  private Long id;
  private String name;
  private Double value;

  public ProcessMiningThresholdDto() {
  }

  public Boolean isDisplayOnGraph() {
    return displayOnGraph;
  }
}
