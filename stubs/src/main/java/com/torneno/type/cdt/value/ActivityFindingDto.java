// Stand-in for the platform's generated bean of the ActivityFindingDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ActivityFindingDto extends GeneratedCdt {
  private String activityName;
  private Long numOccurrences;

  public ActivityFindingDto() {
  }
}
