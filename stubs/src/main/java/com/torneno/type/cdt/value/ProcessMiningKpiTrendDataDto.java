// Stand-in for the platform's generated bean of the ProcessMiningKpiTrendDataDto data type.
package com.torneno.type.cdt.value;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningKpiTrendDataDto extends GeneratedCdt {
  private List<String> seriesLabels;
  private List<String> values;

  public ProcessMiningKpiTrendDataDto() {
  }
}
