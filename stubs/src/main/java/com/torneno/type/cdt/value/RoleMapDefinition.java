// Stand-in for the platform's generated bean of the RoleMapDefinition data type.
package com.torneno.type.cdt.value;

import java.util.List;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RoleMapDefinition extends GeneratedCdt {
  private List<RoleMapEntry> entries;
  private Boolean inherit;

  public RoleMapDefinition() {
  }
}
