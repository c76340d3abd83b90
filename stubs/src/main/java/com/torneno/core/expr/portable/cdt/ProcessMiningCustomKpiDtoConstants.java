// Stand-in for the platform's generated constants of the ProcessMiningCustomKpiDto data type.
package com.torneno.core.expr.portable.cdt;

import com.torneno.type.cdt.value.AbstractCdt;
import javax.xml.namespace.QName;

public final class ProcessMiningCustomKpiDtoConstants {
  public static final QName QNAME = new QName(AbstractCdt.NAMESPACE, "ProcessMiningCustomKpiDto");

  private ProcessMiningCustomKpiDtoConstants() {
  }
}
