// Stand-in for the platform's variant: a value of any type.
package com.torneno.core.data;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class Variant extends Value<Value> {
  public Variant(Value value) {
    super(Type.VARIANT, value);
  }
}
