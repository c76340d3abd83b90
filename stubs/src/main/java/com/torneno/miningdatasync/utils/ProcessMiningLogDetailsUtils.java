// Stand-in for the platform's result dictionaries of the mining process reactions.
package com.torneno.miningdatasync.utils;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;

public final class ProcessMiningLogDetailsUtils {
  private ProcessMiningLogDetailsUtils() {}

  public static Value<ImmutableDictionary> getSuccessResults() {
    return FluentImmutableDictionary.create().put("success", Type.getBooleanValue(true)).toValue();
  }

  public static Value<ImmutableDictionary> getSuccessResultsForCreate(Long miningProcessId) {
    return FluentImmutableDictionary.create()
        .put("success", Type.getBooleanValue(true))
        .put("miningProcessId", Type.INTEGER.valueOf(miningProcessId.intValue()))
        .toValue();
  }

  public static Value<ImmutableDictionary> getErrorResult(String errorMessage) {
    return FluentImmutableDictionary.create()
        .put("success", Type.getBooleanValue(false))
        .put("error", Type.STRING.valueOf(errorMessage))
        .toValue();
  }
}
