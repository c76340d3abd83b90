// Stand-in for the platform's registration of expression functions: a bean holding functions by id.
package com.torneno.core.expr.fn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.common.collect.ImmutableMap;
import com.torneno.core.expr.Id;

import lombok.Getter;

@Getter
public class FunctionSupplier {
  /** Every function registered by any supplier, by name (for parsed expressions). */
  private static final Map<String, Function> REGISTERED = new ConcurrentHashMap<>();

  private final ImmutableMap<Id, Function> functions;

  public FunctionSupplier(Map<Id, ? extends Function> functions) {
    this.functions = ImmutableMap.copyOf(functions);
    functions.forEach((id, fn) -> REGISTERED.put(id.getName(), fn));
  }

  public static Function lookup(String name) {
    return REGISTERED.get(name);
  }
}
