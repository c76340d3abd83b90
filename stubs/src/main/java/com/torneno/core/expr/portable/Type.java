// Stand-in for the platform's expression type: names a type and converts plain Java values to its storage class.
package com.torneno.core.expr.portable;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.xml.namespace.QName;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.data.RecordField;

public class Type<T> implements Serializable {
  public static final String NAMESPACE = "urn:torneno:types";
  private static final Map<QName, Type> CDT_TYPES = new ConcurrentHashMap<>();

  public static final Type<Object> NULL = new Type<>("Null", Object.class, null);
  public static final Type<String> STRING = new Type<>("Text", String.class, null);
  public static final Type<Integer> INTEGER = new Type<>("Integer", Integer.class, null);
  public static final Type<Double> DOUBLE = new Type<>("Decimal", Double.class, null);
  /** Raw: callers read it as a Value of Integer (1/0) or Boolean; it stores Boolean. */
  public static final Type BOOLEAN = new Type<>("Boolean", Boolean.class, null);
  /** Raw: callers read it as a Value of Double or Timestamp; it stores java.sql.Timestamp. */
  public static final Type TIMESTAMP = new Type<>("Timestamp", Timestamp.class, null);
  public static final Type<ImmutableDictionary> MAP = new Type<>("Map", ImmutableDictionary.class, null);
  public static final Type<String> USERNAME = new Type<>("User", String.class, null);
  public static final Type<Integer> GROUP = new Type<>("Group", Integer.class, null);
  public static final Type<RecordField> RECORD_FIELD = new Type<>("RecordField", RecordField.class, null);
  /** Any value: stored as the Value itself. */
  public static final Type<Value> VARIANT = new Type<>("Variant", Value.class, null);
  public static final Type<Value[]> LIST = VARIANT.listOf();
  public static final Type<String[]> LIST_OF_STRING = STRING.listOf();
  public static final Type<Integer[]> LIST_OF_INTEGER = INTEGER.listOf();
  public static final Type<Double[]> LIST_OF_DOUBLE = DOUBLE.listOf();
  public static final Type<ImmutableDictionary[]> LIST_OF_MAP = MAP.listOf();
  /** A type as a value, as a type literal ('type!{namespace}Name') gives it. */
  public static final Type<Type> TYPE = new Type<>("Type", Type.class, null);

  private final QName qName;
  private final Class<?> storage;
  private final Type<?> elementType;
  private Type<?> listType;

  private Type(String name, Class<?> storage, Type<?> elementType) {
    this(new QName(NAMESPACE, name), storage, elementType);
  }

  private Type(QName qName, Class<?> storage, Type<?> elementType) {
    this.qName = qName;
    this.storage = storage;
    this.elementType = elementType;
  }

  /** The type of a data type (CDT) by name: a dictionary-shaped type whose values are Records. */
  public static Type<Record> getType(QName qName) {
    // a built-in type's name gives that type (as 'type!{urn:torneno:types}Text' does)
    for (Type t : new Type[] {STRING, INTEGER, DOUBLE, BOOLEAN, TIMESTAMP, MAP, USERNAME, GROUP}) {
      if (t.qName.equals(qName)) {
        return t;
      }
    }
    return CDT_TYPES.computeIfAbsent(qName, q -> new Type<>(q, Record.class, null));
  }

  public static Value getBooleanValue(boolean b) {
    return b ? Value.TRUE : Value.FALSE;
  }

  public QName getQName() {
    return qName;
  }

  public Class<?> getStorage() {
    return storage;
  }

  /** Dictionaries are stored as Records (of this type, or of MAP), so lists of them are Record arrays. */
  private Class<?> arrayComponent() {
    return storage == ImmutableDictionary.class ? Record.class : storage;
  }

  public boolean isList() {
    return elementType != null;
  }

  public synchronized Type listOf() {
    if (listType == null) {
      listType = new Type<>(new QName(qName.getNamespaceURI(), qName.getLocalPart() + "?list"),
          Array.newInstance(storage, 0).getClass(), this);
    }
    return listType;
  }

  public Value<T> valueOf(Object o) {
    return new Value<>(this, castObject(o));
  }

  public Value<T> nullValue() {
    return new Value<>(this, null);
  }

  public T nullOf() {
    return null;
  }

  public Value<T> cast(Value v, Object sessionOrContext) {
    return valueOf(v);
  }

  /** The value's plain Java form in this type's storage; a null value gives null (callers test for an absent list). */
  public T castStorage(Value v, Object sessionOrContext) {
    return castObject(v);
  }

  @SuppressWarnings("unchecked")
  private T castObject(Object o) {
    return (T) convert(o);
  }

  private Object convert(Object in) {
    if (storage == Value.class) {
      return Value.valueOf(in);
    }
    Object o = in instanceof Value ? ((Value) in).getValue() : in;
    if (o instanceof Value) {
      return convert(o);
    }
    if (o == null || storage == Object.class) {
      return null;
    }
    if (elementType != null) {
      Object[] items = o instanceof Collection ? ((Collection<?>) o).toArray()
          : o.getClass().isArray() ? IntStream.range(0, Array.getLength(o)).mapToObj(i -> Array.get(o, i)).toArray()
          : new Object[] {o};
      Object array = Array.newInstance(elementType.arrayComponent(), items.length);
      for (int i = 0; i < items.length; i++) {
        Array.set(array, i, elementType.convert(items[i]));
      }
      return array;
    }
    if (o.getClass().isArray() && storage != String.class) {
      int n = Array.getLength(o);
      if (n == 1) {
        return convert(Array.get(o, 0));
      }
      if (n == 0) {
        return null;
      }
    }
    if (storage == Record.class || storage == ImmutableDictionary.class) {
      if (o instanceof Record && (storage == ImmutableDictionary.class || ((Record) o).getType() == this)) {
        return o;
      }
      if (o instanceof ImmutableDictionary || o instanceof Map) {
        return new Record(this, o instanceof Map ? ImmutableDictionary.of((Map<?, ?>) o) : (ImmutableDictionary) o);
      }
    }
    if (storage.isInstance(o)) {
      return o;
    }
    if (storage == String.class) {
      if (o.getClass().isArray()) {
        return IntStream.range(0, Array.getLength(o)).mapToObj(i -> String.valueOf(convert(Array.get(o, i))))
            .collect(Collectors.joining("; "));
      }
      if (o instanceof Double && ((Double) o) == Math.rint((Double) o) && !((Double) o).isInfinite()) {
        return String.valueOf(((Double) o).longValue());
      }
      return o.toString();
    }
    if (o instanceof String && ((String) o).isBlank()) {
      return null;
    }
    if (storage == Integer.class) {
      if (o instanceof Number) {
        return (int) Math.round(((Number) o).doubleValue());
      }
      if (o instanceof Boolean) {
        return (Boolean) o ? 1 : 0;
      }
      if (o instanceof String) {
        return (int) Math.round(Double.parseDouble(((String) o).trim()));
      }
    }
    if (storage == Double.class) {
      if (o instanceof Number) {
        return ((Number) o).doubleValue();
      }
      if (o instanceof Boolean) {
        return (Boolean) o ? 1d : 0d;
      }
      if (o instanceof Date) {
        return (double) ((Date) o).getTime();
      }
      if (o instanceof String) {
        return Double.parseDouble(((String) o).trim());
      }
    }
    if (storage == Boolean.class) {
      if (o instanceof Number) {
        return ((Number) o).doubleValue() != 0;
      }
      if (o instanceof String) {
        return "true".equalsIgnoreCase((String) o) || "1".equals(o);
      }
    }
    if (storage == Timestamp.class) {
      if (o instanceof Date) {
        return new Timestamp(((Date) o).getTime());
      }
      if (o instanceof Number) {
        return new Timestamp(((Number) o).longValue());
      }
      if (o instanceof Instant) {
        return Timestamp.from((Instant) o);
      }
      if (o instanceof String) {
        String s = ((String) o).trim();
        return s.contains("T") ? Timestamp.from(Instant.parse(s)) : Timestamp.valueOf(s);
      }
    }
    throw new IllegalArgumentException("Cannot cast " + o.getClass().getSimpleName() + " to " + this);
  }

  /** The type of a plain Java value, as Value.valueOf reads it. */
  static Type typeOf(Object o) {
    if (o instanceof Record) {
      return ((Record) o).getType();
    }
    if (o instanceof Record[] && ((Record[]) o).length > 0) {
      return ((Record[]) o)[0].getType().listOf();
    }
    if (o instanceof Collection || o instanceof Object[] && typeOfClass(o.getClass().getComponentType()) == VARIANT) {
      // A list of any values: typed by its elements when they all share one (non-list) type.
      Object[] items = o instanceof Collection ? ((Collection<?>) o).toArray() : (Object[]) o;
      Set<Type> types = Arrays.stream(items).map(i -> i instanceof Value ? ((Value) i).getType() : typeOf(i)).collect(Collectors.toSet());
      Type element = types.size() == 1 ? types.iterator().next() : null;
      return element == null || element.isList() || element == NULL ? LIST : element.listOf();
    }
    if (o != null && o.getClass().isArray()) {
      return typeOfClass(o.getClass().getComponentType()).listOf();
    }
    Type t = o == null ? NULL : typeOfClass(o.getClass());
    if (t == VARIANT && !(o instanceof Value)) {
      throw new IllegalArgumentException("No expression type for " + o.getClass().getName());
    }
    return t;
  }

  /** The type of values of this Java class (VARIANT when none fits). */
  public static Type typeOfClass(Class<?> c) {
    if (String.class == c) {
      return STRING;
    }
    if (Integer.class == c || Long.class == c || Short.class == c || Byte.class == c || int.class == c || long.class == c) {
      return INTEGER;
    }
    if (Number.class.isAssignableFrom(c) || double.class == c) {
      return DOUBLE;
    }
    if (Boolean.class == c) {
      return BOOLEAN;
    }
    if (Date.class.isAssignableFrom(c)) {
      return TIMESTAMP;
    }
    if (ImmutableDictionary.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c)) {
      return MAP;
    }
    if (RecordField.class == c) {
      return RECORD_FIELD;
    }
    return VARIANT;
  }

  @Override
  public String toString() {
    return qName.getLocalPart();
  }
}
