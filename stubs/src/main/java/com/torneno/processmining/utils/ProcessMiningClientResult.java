// Stand-in for the platform's result of a process-mining request: success flag, result value or error.
package com.torneno.processmining.utils;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import lombok.Getter;

@Getter
public final class ProcessMiningClientResult {
  private final boolean success;
  private final Value result;
  private final String error;

  private ProcessMiningClientResult(boolean success, Value result, String error) {
    this.success = success;
    this.result = result;
    this.error = error;
  }

  public static ProcessMiningClientResult successResult(Value result) {
    return new ProcessMiningClientResult(true, result, null);
  }

  public static ProcessMiningClientResult errorResult(String error) {
    return new ProcessMiningClientResult(false, Value.getNull(), error);
  }

  /** A map with success, result and error. */
  public Value toValue() {
    return Type.MAP.valueOf(ImmutableDictionary.of("success", success, "result", result, "error", error));
  }
}
