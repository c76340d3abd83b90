// Stand-in for the platform's entry of a fluent dictionary: holds one Value.
package com.torneno.core.util;

import com.torneno.core.expr.portable.Value;

@lombok.Value
public class EntryValue {
  Value value;
}
