// Stand-in for the platform's generated bean of the DirectSequenceFindingDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DirectSequenceFindingDto extends GeneratedCdt {
  private String fromActivityName;
  private Long numOccurrences;
  private String toActivityName;

  public DirectSequenceFindingDto() {
  }
}
