// Stand-in for the platform's converter from a paging-info expression value to PagingInfo.
package com.torneno.suiteapi.common.paging;

import com.torneno.common.xml.JaxbConversionException;
import com.torneno.common.xml.JaxbConverterWrapper;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

public class PagingInfoConverter {
  private final JaxbConverterWrapper jaxbConverterWrapper;
  private final TypeService typeService;

  public PagingInfoConverter(JaxbConverterWrapper jaxbConverterWrapper, TypeService typeService) {
    this.jaxbConverterWrapper = jaxbConverterWrapper;
    this.typeService = typeService;
  }

  public PagingInfo convertValueToPagingInfo(Value<?> pagingInfoValue) {
    try {
      return (PagingInfo) jaxbConverterWrapper.toObject((TypedValue) pagingInfoValue.toTypedValue(), PagingInfo.class,
          typeService);
    } catch (JaxbConversionException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }
}
