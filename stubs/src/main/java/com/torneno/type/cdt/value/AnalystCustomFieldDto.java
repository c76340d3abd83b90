// Stand-in for the platform's generated bean of the AnalystCustomFieldDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AnalystCustomFieldDto extends GeneratedCdt {
  private Boolean isValid;

  public AnalystCustomFieldDto() {
  }

  public AnalystCustomFieldDto(Value<?> value) {
    super(value);
  }

  public Boolean isIsValid() {
    return isValid;
  }
}
