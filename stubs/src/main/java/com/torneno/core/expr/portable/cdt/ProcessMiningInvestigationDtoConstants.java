// Stand-in for the platform's generated constants of the ProcessMiningInvestigationDto data type.
package com.torneno.core.expr.portable.cdt;

import com.torneno.type.cdt.value.AbstractCdt;
import javax.xml.namespace.QName;

public final class ProcessMiningInvestigationDtoConstants {
  public static final QName QNAME = new QName(AbstractCdt.NAMESPACE, "ProcessMiningInvestigationDto");

  private ProcessMiningInvestigationDtoConstants() {
  }
}
