// Stand-in for the platform's data-type bean base: reads the bean's fields from a dictionary value and writes them back, by reflection.
package com.torneno.type.cdt.value;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.data.Record;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.type.cdt.value.bridge.FieldAddressableValue;
import com.torneno.type.refs.GroupRef;
import com.torneno.type.refs.GroupRefImpl;
import com.torneno.type.refs.UserOrGroup;
import com.torneno.type.refs.UserRef;
import com.torneno.type.refs.UserRefImpl;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import javax.xml.namespace.QName;

/**
 * Each non-static field of the bean is a field of its data type, named alike. Texts, integers
 * (Long/Integer), decimals, booleans, timestamps, enums (stored as their name), nested beans, lists
 * of these, users-or-groups and untyped (Object) fields convert both ways. An untyped field read from
 * a value becomes a bean when the value's type names a bean class, a FieldAddressableValue for any
 * other dictionary, else the plain Java value.
 */
public abstract class AbstractCdt extends FieldAddressableValue {
  public static final String NAMESPACE = "urn:torneno:types:cdt";
  private static final Map<QName, Optional<Class<?>>> BEANS = new ConcurrentHashMap<>();
  private transient ImmutableDictionary source;

  protected AbstractCdt() {
    read(null);
  }

  protected AbstractCdt(Value<?> value) {
    read(value);
  }

  public static Type<Record> typeOf(Class<?> beanClass) {
    return Type.getType(new QName(NAMESPACE, beanClass.getSimpleName()));
  }

  /** The bean's fields, over any other fields of the value it was read from. */
  @Override
  public Value toValue() {
    Map<String, Value> map = new LinkedHashMap<>(source.asMap());
    try {
      for (Field f : fields()) {
        map.put(f.getName(), toValue(f.get(this), f.getGenericType()));
      }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    return typeOf(getClass()).valueOf(ImmutableDictionary.of(map));
  }

  private void read(Value<?> value) {
    Object o = value == null ? null : value.getRuntimeValue().getValue();
    ImmutableDictionary dict = o instanceof ImmutableDictionary ? (ImmutableDictionary) o : ImmutableDictionary.empty();
    source = dict;
    try {
      for (Field f : fields()) {
        f.set(this, fromValue(dict.getValue(f.getName()), f.getGenericType()));
      }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  private List<Field> fields() {
    List<Field> out = new ArrayList<>();
    for (Field f : getClass().getDeclaredFields()) {
      if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
        f.setAccessible(true);
        out.add(f);
      }
    }
    return out;
  }

  /** An untyped value as Java (see the class comment). */
  public static Object toJava(Value<?> value) {
    Value<?> v = value == null ? null : value.getRuntimeValue();
    if (v == null || v.isNull()) {
      return null;
    }
    Object o = v.getValue();
    if (o instanceof Record) {
      Class<?> bean = beanClass(((Record) o).getType().getQName());
      if (bean != null) {
        return fromValue(v, bean);
      }
    }
    return o instanceof ImmutableDictionary ? FieldAddressableValue.of(v) : o;
  }

  private static Class<?> beanClass(QName qName) {
    return BEANS.computeIfAbsent(qName, q -> {
      try {
        Class<?> c = Class.forName(AbstractCdt.class.getPackageName() + "." + q.getLocalPart());
        return NAMESPACE.equals(q.getNamespaceURI()) && AbstractCdt.class.isAssignableFrom(c)
            ? Optional.of(c) : Optional.empty();
      } catch (ClassNotFoundException e) {
        return Optional.empty();
      }
    }).orElse(null);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object fromValue(Value<?> value, java.lang.reflect.Type target) {
    Class<?> c = raw(target);
    Value<?> v = value.getRuntimeValue();
    if (List.class.isAssignableFrom(c)) {
      List<Object> list = new ArrayList<>();
      Object array = v.isNull() ? new Object[0] : v.enlist().getValue();
      for (Object item : (Object[]) array) {
        list.add(fromValue(Value.valueOf(item), ((ParameterizedType) target).getActualTypeArguments()[0]));
      }
      return list;
    }
    if (c == Object.class) {
      return toJava(v);
    }
    if (v.isNull()) {
      return null;
    }
    if (AbstractCdt.class.isAssignableFrom(c)) {
      AbstractCdt bean = (AbstractCdt) newBean(c);
      bean.read(v);
      return bean;
    }
    if (c.isEnum()) {
      return Enum.valueOf((Class<Enum>) c, Type.STRING.castStorage(v, null));
    }
    if (c == Long.class) {
      Double d = Type.DOUBLE.castStorage(v, null);
      return d == null ? null : Math.round(d);
    }
    if (c == UserOrGroup.class) {
      return new UserOrGroup(v.getType() == Type.GROUP ? new GroupRefImpl(Type.DOUBLE.castStorage(v, null).longValue())
          : new UserRefImpl(Type.STRING.castStorage(v, null), null));
    }
    return typeFor(c).castStorage(v, null);
  }

  private static Object newBean(Class<?> c) {
    try {
      return c.getConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot create " + c.getName(), e);
    }
  }

  @SuppressWarnings("unchecked")
  private static Value toValue(Object x, java.lang.reflect.Type target) {
    Class<?> c = raw(target);
    if (List.class.isAssignableFrom(c) || x instanceof List) {
      java.lang.reflect.Type item = target instanceof ParameterizedType
          ? ((ParameterizedType) target).getActualTypeArguments()[0] : Object.class;
      Type itemType = typeFor(raw(item));
      return x == null ? itemType.listOf().nullValue() : itemType.listOf().valueOf(((List<Object>) x).stream()
          .map(e -> itemType == Type.VARIANT ? toValue(e, Object.class) : toValue(e, item).getValue()).toArray());
    }
    if (x == null) {
      return c == Object.class ? Value.getNull() : typeFor(c).nullValue();
    }
    if (x instanceof Value) {
      return (Value) x;
    }
    if (x instanceof FieldAddressableValue) {
      return ((FieldAddressableValue) x).toValue();
    }
    if (x instanceof Enum) {
      return Type.STRING.valueOf(((Enum<?>) x).name());
    }
    if (x instanceof UserOrGroup) {
      Object ref = ((UserOrGroup) x).getValue();
      return ref instanceof GroupRef ? Type.GROUP.valueOf(((GroupRef) ref).getId()) : Type.USERNAME.valueOf(((UserRef) ref).getUsername());
    }
    return c == Object.class ? Value.valueOf(x) : typeFor(c).valueOf(x);
  }

  private static Type typeFor(Class<?> c) {
    if (c.isEnum()) {
      return Type.STRING;
    }
    if (AbstractCdt.class.isAssignableFrom(c)) {
      return typeOf(c);
    }
    return c == UserOrGroup.class ? Type.USERNAME : Type.typeOfClass(c);
  }

  private static Class<?> raw(java.lang.reflect.Type t) {
    return (Class<?>) (t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t);
  }
}
