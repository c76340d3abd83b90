// Stand-in for the platform's summary of the current user's roles on a mining process.
package com.torneno.miningdatasync.data;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MiningProcessAccessHolder {
  private final boolean userAnalyst;
  private final boolean userViewer;
}
