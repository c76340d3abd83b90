/*
 * Builds the dictionary values that report a mining process outcome. Every result carries a
 * boolean under the success key. A success also carries the wrapped value, and a failure may carry
 * an error string, so readers should check success before looking for the other keys.
 */
package com.torneno.processHq.utils;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;

public final class MiningProcessResultUtils {
  public static final String SUCCESS_KEY = "success";
  public static final String VALUE_KEY = "value";
  public static final String ERROR_KEY = "error";

  private MiningProcessResultUtils() {}

  public static Value<ImmutableDictionary> getSuccessResult(Value<?> result) {
    return FluentImmutableDictionary.create()
        .put(SUCCESS_KEY, Type.getBooleanValue(true))
        .put(VALUE_KEY, result)
        .toValue();
  }

  /**
   * Failure with no error key at all, unlike the overload below.
   */
  public static Value<ImmutableDictionary> getFailedResult() {
    return FluentImmutableDictionary.create()
        .put(SUCCESS_KEY, Type.getBooleanValue(false))
        .toValue();
  }

  public static Value<ImmutableDictionary> getFailedResult(String errorMessage) {
    return FluentImmutableDictionary.create()
        .put(SUCCESS_KEY, Type.getBooleanValue(false))
        .put(ERROR_KEY, Type.STRING.valueOf(errorMessage))
        .toValue();
  }
}
