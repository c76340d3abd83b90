// Stand-in for the platform's reading of expression values into process-mining client models.
package com.torneno.processmining.dtoconverters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Value;
import com.torneno.processminingclient.generated.model.AbstractOpenApiSchema;
import com.torneno.processminingclient.generated.model.ActivityFilter;
import com.torneno.processminingclient.generated.model.AggregationFunction;
import com.torneno.processminingclient.generated.model.AggregationRequestV3Grouping;
import com.torneno.processminingclient.generated.model.AggregationRequestV3MetricsInner;
import com.torneno.processminingclient.generated.model.AggregationRequestV3ValuesFrom;
import com.torneno.processminingclient.generated.model.ApiEnum;
import com.torneno.processminingclient.generated.model.AttributeBinning;
import com.torneno.processminingclient.generated.model.AttributeValueMetric;
import com.torneno.processminingclient.generated.model.CategoricalAttributeFilter;
import com.torneno.processminingclient.generated.model.DateBinning;
import com.torneno.processminingclient.generated.model.DurationMetric;
import com.torneno.processminingclient.generated.model.DurationMetricAggregationFunction;
import com.torneno.processminingclient.generated.model.EndpointFilter;
import com.torneno.processminingclient.generated.model.FilterSetCaseFiltersInner;
import com.torneno.processminingclient.generated.model.FilterSetFollowerFiltersInner;
import com.torneno.processminingclient.generated.model.FollowerFilter;
import com.torneno.processminingclient.generated.model.FrequencyMetric;
import com.torneno.processminingclient.generated.model.StartFilter;
import com.torneno.processminingclient.generated.model.TimeRangeFilter;
import com.torneno.processminingclient.generated.model.TraceDurationFilter;
import com.torneno.processminingclient.generated.model.ValuesFromActivity;
import com.torneno.processminingclient.generated.model.ValuesFromFollowers;
import com.torneno.processminingclient.generated.model.ValuesFromSimpleV3;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads dictionaries (keys named as the models' properties, enums by name or value) into models.
 * A one-of property takes the variant whose type enum accepts the dictionary's "type".
 */
public final class ModelValues {
  private static final Map<Class<?>, List<Class<?>>> VARIANTS = Map.of(
      FilterSetCaseFiltersInner.class, List.of(ActivityFilter.class, CategoricalAttributeFilter.class, StartFilter.class,
          EndpointFilter.class, TimeRangeFilter.class, TraceDurationFilter.class),
      FilterSetFollowerFiltersInner.class, List.of(FollowerFilter.class),
      AggregationRequestV3ValuesFrom.class, List.of(ValuesFromSimpleV3.class, ValuesFromActivity.class, ValuesFromFollowers.class),
      AggregationRequestV3MetricsInner.class, List.of(FrequencyMetric.class, DurationMetric.class, AttributeValueMetric.class),
      AggregationRequestV3Grouping.class, List.of(AttributeBinning.class, DateBinning.class),
      DurationMetricAggregationFunction.class, List.of(AggregationFunction.class));

  private static final Gson GSON = new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> token) {
      Class<?> raw = token.getRawType();
      if (raw.isEnum() && ApiEnum.class.isAssignableFrom(raw)) {
        return new TypeAdapter<T>() {
          @Override
          public void write(JsonWriter out, T value) throws java.io.IOException {
            out.value(value == null ? null : ((ApiEnum) value).getValue());
          }

          @Override
          public T read(JsonReader in) {
            JsonElement e = gson.fromJson(in, JsonElement.class);
            return e == null || e.isJsonNull() ? null : (T) ApiEnum.from((Class) raw, e.getAsString());
          }
        };
      }
      if (!VARIANTS.containsKey(raw)) {
        return null;
      }
      return new TypeAdapter<T>() {
        @Override
        public void write(JsonWriter out, T value) {
          gson.toJson(value == null ? null : ((AbstractOpenApiSchema) value).getActualInstance(), Object.class, out);
        }

        @Override
        public T read(JsonReader in) {
          JsonElement e = gson.fromJson(in, JsonElement.class);
          if (e == null || e.isJsonNull()) {
            return null;
          }
          try {
            T wrapper = (T) raw.getDeclaredConstructor().newInstance();
            ((AbstractOpenApiSchema) wrapper).setActualInstance(gson.fromJson(e, variant(raw, e)));
            return wrapper;
          } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
          }
        }
      };
    }
  }).create();

  private ModelValues() {
  }

  public static <T> T read(Value<?> value, Class<T> type) {
    return value == null || value.isNull() ? null : GSON.fromJson(GSON.toJsonTree(plain(value)), type);
  }

  /** A model as plain Java (maps, lists, texts and numbers), as read reads it back. */
  public static Object write(Object model) {
    return GSON.fromJson(GSON.toJsonTree(model), Object.class);
  }

  /** A value as plain Java: dictionaries as maps, lists as lists, dates as millis. */
  public static Object plain(Object o) {
    if (o instanceof Value<?> v) {
      return plain(v.getValue());
    } else if (o instanceof ImmutableDictionary d) {
      Map<String, Object> map = new LinkedHashMap<>();
      d.asMap().forEach((k, v) -> map.put(k, plain(v)));
      return map;
    } else if (o instanceof Collection<?> c) {
      return c.stream().map(ModelValues::plain).toList();
    } else if (o != null && o.getClass().isArray()) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < Array.getLength(o); i++) {
        list.add(plain(Array.get(o, i)));
      }
      return list;
    }
    return o instanceof Date date ? (Object) date.getTime() : o;
  }

  private static Class<?> variant(Class<?> wrapper, JsonElement e) {
    List<Class<?>> candidates = VARIANTS.get(wrapper);
    String type = e.isJsonObject() && e.getAsJsonObject().has("type") ? e.getAsJsonObject().get("type").getAsString() : null;
    for (Class<?> c : candidates) {
      Class<?> typeEnum = Arrays.stream(c.getDeclaredClasses()).filter(x -> x.getSimpleName().equals("TypeEnum")).findFirst().orElse(null);
      try {
        if (type == null || typeEnum == null || ApiEnum.from((Class) typeEnum, type) != null) {
          return c;
        }
      } catch (IllegalArgumentException notThisOne) {
        // try the next variant
      }
    }
    throw new IllegalArgumentException("No " + wrapper.getSimpleName() + " variant of type " + type);
  }
}
