// Stand-in for the platform's generated bean of the ProcessMiningScopeDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import java.sql.Timestamp;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningScopeDto extends GeneratedCdt {
  private ProcessMiningFilterGroup baselineFilters;
  private String createdBy;
  private String description;
  private Long id;
  private Boolean invalid;
  private String logId;
  private Timestamp modifiedTs;
  private String name;
  private Boolean pinned;

  public ProcessMiningScopeDto() {
  }

  public ProcessMiningScopeDto(Value<?> value) {
    super(value);
  }

  public Boolean isInvalid() {
    return invalid;
  }

  public Boolean isPinned() {
    return pinned;
  }
}
