// Stand-in for the platform's ad hoc event (a rare activity) found in a mining process's event log.
package com.torneno.miningdatasync.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MiningProcessAdHocEvent {
  private Long id;
  private String eventName;
  private Boolean isDismissed = false;
}
