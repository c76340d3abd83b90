// Stand-in for the platform's value with named fields.
package com.torneno.core.data;

public interface FieldAddressable {
  Object get(String field);
}
