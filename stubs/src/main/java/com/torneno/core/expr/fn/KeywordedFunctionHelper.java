// Stand-in for the platform's helper that names a function's parameters and reads its arguments by name.
package com.torneno.core.expr.fn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public class KeywordedFunctionHelper {
  private final List<String> keywords;
  private final Set<String> required;
  private final Set<String> notNull;

  private KeywordedFunctionHelper(Builder b) {
    this.keywords = List.copyOf(b.keywords);
    this.required = Set.copyOf(b.required);
    this.notNull = Set.copyOf(b.notNull);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Reads the arguments: positional ones in declared order, or a single dictionary of keyword to value.
   * A missing required argument, or a null one declared not-null, fails.
   */
  public KeywordedParamMap toKeywordedMap(Value... args) {
    Map<String, Value> byName = new LinkedHashMap<>();
    if (args == null) {
      args = new Value[0];
    }
    if (isKeywordDictionary(args)) {
      ImmutableDictionary dict = (ImmutableDictionary) args[0].getValue();
      dict.getKeys().forEach(k -> byName.put(k, dict.getValue(k)));
    } else {
      if (args.length > keywords.size()) {
        throw new KeywordedParameterException("Expected at most " + keywords.size() + " parameters, but found " + args.length);
      }
      for (int i = 0; i < args.length; i++) {
        byName.put(keywords.get(i), args[i]);
      }
    }
    for (String k : keywords) {
      if (required.contains(k) && !byName.containsKey(k)) {
        throw new KeywordedParameterException("Missing required parameter: " + k);
      }
      if (notNull.contains(k) && Value.isNull(byName.get(k))) {
        throw new KeywordedParameterException("Parameter must not be null: " + k);
      }
    }
    return new KeywordedParamMap(byName);
  }

  private boolean isKeywordDictionary(Value[] args) {
    if (args.length != 1 || keywords.size() < 2 || args[0] == null || !(args[0].getValue() instanceof ImmutableDictionary)) {
      return false;
    }
    List<String> keys = ((ImmutableDictionary) args[0].getValue()).getKeys();
    return !keys.isEmpty() && keywords.containsAll(keys);
  }

  public static class Builder {
    private final List<String> keywords = new ArrayList<>();
    private final Set<String> required = new HashSet<>();
    private final Set<String> notNull = new HashSet<>();

    public Builder requiredNotNull(String keyword) {
      notNull.add(keyword);
      return requiredNullable(keyword);
    }

    public Builder requiredNullable(String keyword) {
      required.add(keyword);
      return optional(keyword);
    }

    public Builder optional(String keyword) {
      keywords.add(keyword);
      return this;
    }

    /** Builds the helper and gives the function its keywords. */
    public KeywordedFunctionHelper build(Function function) {
      function.setKeywords(keywords.toArray(new String[0]));
      return new KeywordedFunctionHelper(this);
    }
  }

  /** The arguments by keyword; absent ones read as null. */
  public static class KeywordedParamMap {
    private final Map<String, Value> values;

    KeywordedParamMap(Map<String, Value> values) {
      this.values = values;
    }

    public Value getValue(String keyword) {
      Value v = values.get(keyword);
      return v == null ? Value.getNull() : v;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String keyword) {
      return (T) getValue(keyword).getValue();
    }

    public String getString(String keyword) {
      return Type.STRING.castStorage(getValue(keyword), null);
    }

    public String getStringOrNull(String keyword) {
      String s = getString(keyword);
      return s == null || s.isEmpty() ? null : s;
    }

    public Boolean getBoolean(String keyword) {
      return (Boolean) Type.BOOLEAN.castStorage(getValue(keyword), null);
    }

    public boolean getBoolean(String keyword, boolean defaultValue) {
      Boolean b = getBoolean(keyword);
      return b == null ? defaultValue : b;
    }

    public Double getDouble(String keyword) {
      return Type.DOUBLE.castStorage(getValue(keyword), null);
    }

    public Integer getInt(String keyword) {
      return Type.INTEGER.castStorage(getValue(keyword), null);
    }

    public Long getLong(String keyword) {
      Double d = getDouble(keyword);
      return d == null ? null : Math.round(d);
    }

    public Integer[] getListOfIntCastStorage(String keyword, AppianScriptContext context) {
      return Type.LIST_OF_INTEGER.castStorage(getValue(keyword), context);
    }

    public String[] getListOfStringCastStorage(String keyword, AppianScriptContext context) {
      return Type.LIST_OF_STRING.castStorage(getValue(keyword), context);
    }
  }

  public static class KeywordedParameterException extends RuntimeException {
    public KeywordedParameterException(String message) {
      super(message);
    }
  }
}
