// Stand-in for the platform's parsed row filters of a mining process provider.
package com.torneno.miningdatasync.data;

import java.util.ArrayList;
import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class MiningProcessProviderFilters {
  /** "AND" (every filter must hold) or "OR" (one is enough). */
  private String filterMode = "AND";
  private List<DataFilter> dataFilters = new ArrayList<>();

  @Getter
  @Setter
  public static class DataFilter {
    /** The record field, as a record property query info string. */
    private String fieldQueryInfo;
    private String operator;
    private Object value;
  }
}
