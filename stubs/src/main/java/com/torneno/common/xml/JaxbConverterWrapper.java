// Stand-in for the platform's converter from typed values to Java beans, by matching field names.
package com.torneno.common.xml;

import com.google.gson.Gson;
import com.torneno.core.API;
import com.torneno.suiteapi.type.TypeService;
import com.torneno.suiteapi.type.TypedValue;

public class JaxbConverterWrapper {
  private final Gson gson = new Gson();

  public Object toObject(TypedValue typedValue, Class<?> targetClass, TypeService typeService)
      throws JaxbConversionException {
    try {
      Object plain = API.coreToJava(typedValue.getInstanceType(), typedValue.getValue());
      return gson.fromJson(gson.toJsonTree(plain), targetClass);
    } catch (RuntimeException e) {
      throw new JaxbConversionException("Cannot convert " + typedValue + " to " + targetClass.getName(), e);
    }
  }
}
