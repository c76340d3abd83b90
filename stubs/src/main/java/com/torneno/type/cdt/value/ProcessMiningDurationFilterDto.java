// Stand-in for the platform's generated bean of the ProcessMiningDurationFilterDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.cdt.ProcessMiningDurationFilterOperator;
import com.torneno.core.expr.portable.cdt.ProcessMiningDurationFilterType;
import com.torneno.core.expr.portable.cdt.ProcessMiningDurationUnitOption;
import java.sql.Timestamp;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningDurationFilterDto extends GeneratedCdt {
  private Timestamp createdTs;
  private ProcessMiningDurationFilterType filterType;
  private Long filterValue;
  private ProcessMiningDurationFilterOperator operator;
  private String preActivity;
  private String succActivity;
  private ProcessMiningDurationUnitOption unit;

  public ProcessMiningDurationFilterDto() {
  }
}
