// Stand-in for the platform's stored filter configuration (JSON) of a mining process provider.
package com.torneno.miningdatasync.data;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class MiningProcessProviderFiltersCfg {
  private final String filtersConfigJson;
}
