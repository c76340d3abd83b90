// Stand-in for the platform's generated bean of the CollabCommentDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import java.sql.Timestamp;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CollabCommentDto extends GeneratedCdt {
  private String body;
  private String createdByUuid;
  private Timestamp createdTs;
  private Boolean deleted;
  private Long groupId;
  private Long id;

  public CollabCommentDto() {
  }

  public CollabCommentDto(Value<?> value) {
    super(value);
  }

  /** Like a generated bean's boolean getter: an unset flag reads as false. */
  public Boolean isDeleted() {
    return Boolean.TRUE.equals(deleted);
  }
}
