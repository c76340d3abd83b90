// Stand-in for the platform's typed value: a type id paired with a plain Java value.
package com.torneno.suiteapi.type;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TypedValue {
  private Long instanceType;
  private Object value;
}
