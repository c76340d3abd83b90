// Stand-in for the platform's generated bean of the ProcessMiningSyncErrorDto data type.
package com.torneno.type.cdt.value;

import com.torneno.suiteapi.common.exceptions.ErrorCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningSyncErrorDto extends GeneratedCdt {
  private ErrorCode errorCode;
  private String message;

  public ProcessMiningSyncErrorDto() {
  }
}
