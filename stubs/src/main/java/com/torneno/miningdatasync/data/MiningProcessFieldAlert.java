// Stand-in for the platform's alert on a selected field of a mining process that the last sync
// could not read.
package com.torneno.miningdatasync.data;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MiningProcessFieldAlert {
  public enum AlertType { FIELD_NOT_FOUND }

  private Long id;
  private MiningProcessField miningProcessField;
  private AlertType alertType;
  private boolean eventAlert;
}
