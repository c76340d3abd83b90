// Stand-in for the platform's JSON reader: JSON text to an expression value (objects to maps, arrays to lists).
package com.torneno.fromjson.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.streamingjson.JsonParseException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.StreamSupport;

public class FromJson19r3Function {
  public Value convertFromJsonToValue(String json, AppianScriptContext context) {
    if (json == null) {
      throw new JsonParseException("No JSON text", null);
    }
    try {
      return toValue(JsonParser.parseString(json));
    } catch (com.google.gson.JsonParseException e) {
      throw new JsonParseException("Invalid JSON: " + e.getMessage(), e);
    }
  }

  private static Value toValue(JsonElement element) {
    if (element.isJsonNull()) {
      return Value.getNull();
    }
    if (element.isJsonObject()) {
      List<String> keys = new ArrayList<>();
      List<Value> values = new ArrayList<>();
      for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
        keys.add(entry.getKey());
        values.add(toValue(entry.getValue()));
      }
      return Type.MAP.valueOf(new ImmutableDictionary(keys, values));
    }
    if (element.isJsonArray()) {
      return Type.LIST.valueOf(StreamSupport.stream(element.getAsJsonArray().spliterator(), false)
          .map(FromJson19r3Function::toValue).toArray(Value[]::new));
    }
    JsonPrimitive primitive = element.getAsJsonPrimitive();
    if (primitive.isBoolean()) {
      return Type.BOOLEAN.valueOf(primitive.getAsBoolean());
    }
    if (primitive.isNumber()) {
      BigDecimal number = primitive.getAsBigDecimal();
      boolean isInteger = number.stripTrailingZeros().scale() <= 0
          && number.abs().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0;
      return isInteger ? Type.INTEGER.valueOf(number.intValue()) : Type.DOUBLE.valueOf(number.doubleValue());
    }
    return Type.STRING.valueOf(primitive.getAsString());
  }
}
