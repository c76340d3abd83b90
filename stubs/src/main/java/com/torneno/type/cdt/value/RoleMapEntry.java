// Stand-in for the platform's generated bean of the RoleMapEntry data type.
package com.torneno.type.cdt.value;

import com.torneno.type.refs.UserOrGroup;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class RoleMapEntry extends GeneratedCdt {
  private Boolean inherited;
  private String roleName;
  private UserOrGroup userOrGroup;

  public RoleMapEntry() {
  }
}
