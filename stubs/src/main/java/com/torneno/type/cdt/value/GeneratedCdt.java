// Stand-in for the platform's base of generated data-type beans.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;

public abstract class GeneratedCdt extends AbstractCdt {
  protected GeneratedCdt() {
  }

  protected GeneratedCdt(Value<?> value) {
    super(value);
  }
}
