// Stand-in for the platform's generated bean of the ProcessMiningPotentialSavingsCfgDto data type.
package com.torneno.type.cdt.value;

import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.PotentialSavingsTimeUnit;
import com.torneno.core.expr.portable.cdt.PotentialSavingsTimeframe;
import java.sql.Timestamp;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ProcessMiningPotentialSavingsCfgDto extends GeneratedCdt {
  private String comparisonBasisType;
  private String createdBy;
  private Timestamp createdTs;
  private Long id;
  private String modifiedBy;
  private Timestamp modifiedTs;
  private Double potentialPercentage;
  private PotentialSavingsTimeframe savingsTimeframe;
  private Double snapshotSavings;
  private PotentialSavingsTimeUnit unit;

  public ProcessMiningPotentialSavingsCfgDto() {
  }

  public ProcessMiningPotentialSavingsCfgDto(Value<?> value) {
    super(value);
  }
}
