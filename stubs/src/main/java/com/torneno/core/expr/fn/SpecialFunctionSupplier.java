// Stand-in for the platform's registration of special functions (those that evaluate their own argument trees).
package com.torneno.core.expr.fn;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.common.collect.ImmutableMap;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.tree.SpecialFactory;

import lombok.Getter;

@Getter
public class SpecialFunctionSupplier {
  /** Every special function registered by any supplier, by name (for parsed expressions). */
  private static final Map<String, SpecialFactory> REGISTERED = new ConcurrentHashMap<>();

  private final ImmutableMap<Id, SpecialFactory> factories;

  public SpecialFunctionSupplier(Map<Id, ? extends SpecialFactory> factories) {
    this.factories = ImmutableMap.copyOf(factories);
    factories.forEach((id, f) -> REGISTERED.put(id.getName(), f));
  }

  public static SpecialFactory lookup(String name) {
    return REGISTERED.get(name);
  }
}
