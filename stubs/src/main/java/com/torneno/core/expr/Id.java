// Stand-in for the platform's identifier of a function or variable: a domain and a name.
package com.torneno.core.expr;

import java.io.Serializable;

@lombok.Value
public class Id implements Serializable {
  Domain domain;
  String name;

  @Override
  public String toString() {
    return domain.name().toLowerCase() + "!" + name;
  }
}
