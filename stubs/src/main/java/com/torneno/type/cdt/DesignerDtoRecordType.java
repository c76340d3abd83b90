// Stand-in for the platform's designer view of a record type, as handed to interfaces.
package com.torneno.type.cdt;

import com.torneno.suiteapi.type.TypedValue;
import com.torneno.type.AppianTypeLong;
import com.torneno.type.cdt.value.GeneratedCdt;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DesignerDtoRecordType extends GeneratedCdt {
  private String uuid;
  private String name;
  private Boolean isVisibleInDataFabric;

  /** The record type as a typed map value of its fields. */
  public TypedValue toTypedValue() {
    return new TypedValue(AppianTypeLong.MAP, toValue().getValue());
  }
}
