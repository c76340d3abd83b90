// Stand-in for the platform's reference to a field of a record type.
package com.torneno.core.data;

import java.io.Serializable;
import java.util.List;

import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.reference.PortableRecordFieldDataSupplier;

import lombok.Getter;

@Getter
public class RecordField implements Serializable {
  private final String uuid;
  private final String recordTypeUuid;
  private final transient PortableRecordFieldDataSupplier dataSupplier;
  private final List<String> relationshipPath;

  public RecordField(String uuid, String recordTypeUuid, PortableRecordFieldDataSupplier dataSupplier, List<String> relationshipPath) {
    this.uuid = uuid;
    this.recordTypeUuid = recordTypeUuid;
    this.dataSupplier = dataSupplier;
    this.relationshipPath = relationshipPath;
  }

  /** The field's type, as the data supplier knows it. */
  public Type getType() {
    return dataSupplier.getFieldType(recordTypeUuid, uuid, relationshipPath);
  }

  @Override
  public String toString() {
    return recordTypeUuid + (relationshipPath == null ? "" : "/" + String.join("/", relationshipPath)) + "/" + uuid;
  }
}
