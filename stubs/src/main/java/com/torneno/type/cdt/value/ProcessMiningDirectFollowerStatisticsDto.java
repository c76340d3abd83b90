// Stand-in for the platform's generated bean of the ProcessMiningDirectFollowerStatisticsDto data type.
package com.torneno.type.cdt.value;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningDirectFollowerStatisticsDto extends GeneratedCdt {
  private List<ProcessMiningDirectFollowerDto> directFollowers;

  public ProcessMiningDirectFollowerStatisticsDto() {
  }
}
