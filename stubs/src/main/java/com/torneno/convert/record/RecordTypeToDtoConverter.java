// Stand-in for the platform's conversion of a record type into the designer data type handed to interfaces.
package com.torneno.convert.record;

import com.torneno.record.domain.AbstractRecordType;
import com.torneno.record.domain.ReadOnlyRecordTypeDefinition;
import com.torneno.type.cdt.DesignerDtoRecordType;

public class RecordTypeToDtoConverter {
  public DesignerDtoRecordType convert(AbstractRecordType recordType) {
    ReadOnlyRecordTypeDefinition def = recordType.getDefinition();
    DesignerDtoRecordType dto = new DesignerDtoRecordType();
    dto.setUuid(def.getUuid());
    dto.setName(def.getName());
    dto.setIsVisibleInDataFabric(def.getIsVisibleInDataFabric());
    return dto;
  }
}
