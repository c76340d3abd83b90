/*
 * Turns a script paging value into the suite API paging object. It converts the value to a typed
 * value and then unmarshals that through the JAXB wrapper using the injected type service.
 */
package com.torneno.processHq.dtoConverters;

import com.torneno.common.xml.JaxbConversionException;
import com.torneno.common.xml.JaxbConverterWrapper;
import com.torneno.core.expr.exceptions.AppianScriptException;
import com.torneno.core.expr.portable.Value;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

public class SailPagingInfoConverter {
    private final JaxbConverterWrapper jaxbConverterWrapper;;
    private final TypeService typeService;

    public SailPagingInfoConverter(JaxbConverterWrapper jaxbConverterWrapper, TypeService typeService){
        this.jaxbConverterWrapper = jaxbConverterWrapper;
        this.typeService = typeService;
    }

    /**
     * Conversion failures are rethrown as the script exception type, so they reach the expression
     * caller instead of surfacing as the checked conversion error. The cast assumes toTypedValue
     * yields a TypedValue.
     */
    public PagingInfo convertValueToPagingInfo(Value<com.torneno.type.cdt.value.PagingInfo> pagingInfoValue){
        try {
            TypedValue pagingInfoTV = (TypedValue) pagingInfoValue.toTypedValue();
            return (PagingInfo) jaxbConverterWrapper.toObject(pagingInfoTV, PagingInfo.class, typeService);
        } catch (JaxbConversionException jce) {
            throw new AppianScriptException(jce);
        }
    }
}
