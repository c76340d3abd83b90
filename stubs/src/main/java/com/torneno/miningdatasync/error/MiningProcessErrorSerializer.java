// Stand-in for the platform's JSON form of a mining process sync error.
package com.torneno.miningdatasync.error;

import com.google.gson.Gson;

public class MiningProcessErrorSerializer {
  private static final Gson GSON = new Gson();

  public String toJson(MiningProcessError error) {
    return GSON.toJson(error);
  }

  public MiningProcessError fromJson(String json) {
    return GSON.fromJson(json, MiningProcessError.class);
  }
}
