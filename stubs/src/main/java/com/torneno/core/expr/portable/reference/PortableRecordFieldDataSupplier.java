// Stand-in for the platform's source of record-field facts: gives the type of a field of a record type.
package com.torneno.core.expr.portable.reference;

import java.util.List;

import com.torneno.core.expr.portable.Type;

public interface PortableRecordFieldDataSupplier {
  Type getFieldType(String recordTypeUuid, String fieldUuid, List<String> relationshipPath);
}
