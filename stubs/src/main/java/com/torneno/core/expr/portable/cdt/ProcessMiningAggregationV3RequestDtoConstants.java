// Stand-in for the platform's generated constants of the ProcessMiningAggregationV3RequestDto data type.
package com.torneno.core.expr.portable.cdt;

import com.torneno.type.cdt.value.AbstractCdt;
import javax.xml.namespace.QName;

public final class ProcessMiningAggregationV3RequestDtoConstants {
  public static final QName QNAME = new QName(AbstractCdt.NAMESPACE, "ProcessMiningAggregationV3RequestDto");

  private ProcessMiningAggregationV3RequestDtoConstants() {
  }
}
