// Stand-in for the platform's generated bean of the CategoricalAttributeFindingDto data type.
package com.torneno.type.cdt.value;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CategoricalAttributeFindingDto extends GeneratedCdt {
  private String attributeName;
  private String attributeValue;

  public CategoricalAttributeFindingDto() {
  }
}
