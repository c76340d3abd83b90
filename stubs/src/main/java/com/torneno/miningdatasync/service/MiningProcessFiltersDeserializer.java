// Stand-in for the platform's reader of a mining process provider's filter JSON.
package com.torneno.miningdatasync.service;

import com.google.gson.Gson;
import com.torneno.miningdatasync.data.MiningProcessProviderFilters;

public class MiningProcessFiltersDeserializer {
  private static final Gson GSON = new Gson();

  /** Null or blank JSON gives no filters. */
  public MiningProcessProviderFilters getFiltersFromJson(String json) {
    if (json == null || json.isBlank()) {
      return new MiningProcessProviderFilters();
    }
    return GSON.fromJson(json, MiningProcessProviderFilters.class);
  }
}
