// Stand-in for the platform's validation of analyst custom fields before they are used in filters.
package com.torneno.miningdatasync.function;

import com.torneno.core.expr.portable.PortableLiteralStorageTypeFactory;
import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import java.util.List;

public final class ValidateAnalystCustomFields {
  private ValidateAnalystCustomFields() {}

  /**
   * Sets the validity of each field not checked yet. The stand-in's fields carry no definition to
   * check, so an unchecked field counts as valid and a field already found invalid stays so.
   */
  public static void validateAnalystFields(PortableLiteralStorageTypeFactory literalStorageTypeFactory,
      List<AnalystCustomFieldDto> analystCustomFields, Object expressionEnvironment) {
    analystCustomFields.stream().filter(f -> f.getIsValid() == null).forEach(f -> f.setIsValid(true));
  }
}
