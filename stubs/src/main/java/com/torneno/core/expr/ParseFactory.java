// Stand-in for the platform's expression parser: literals (type literals too), fv! variables, calls of registered functions, .field access, list[n] items.
package com.torneno.core.expr;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.exceptions.ParseTreeException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.fn.SpecialFunctionSupplier;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.Args;
import com.torneno.core.expr.tree.SpecialFactory;

public final class ParseFactory {
  private final String text;
  private int pos;

  private ParseFactory(String text) {
    this.text = text;
  }

  public static Tree create(String expression) throws ParseTreeException {
    ParseFactory p = new ParseFactory(expression);
    Tree t = p.expr();
    p.skip();
    if (p.pos != p.text.length()) {
      throw new ParseTreeException("Unexpected text at " + p.pos + ": " + expression.substring(p.pos));
    }
    return t;
  }

  private Tree expr() throws ParseTreeException {
    Tree t = primary();
    while (peek('.') || peek('[')) {
      Tree inner = t;
      if (text.charAt(pos++) == '[') {
        // list[n]: the n-th item of a list, counted from 1
        Tree index = expr();
        skip();
        if (!peek(']')) {
          throw new ParseTreeException("Expected ] at " + pos);
        }
        pos++;
        t = node((path, ctx) -> Value.valueOf(
            Array.get(inner.eval(path, ctx).getValue(), ((Number) index.eval(path, ctx).getValue()).intValue() - 1)));
        continue;
      }
      String field = name();
      t = node((path, ctx) -> {
        Object v = inner.eval(path, ctx).getValue();
        if (!(v instanceof ImmutableDictionary)) {
          throw new ScriptException("Cannot read field " + field + " of " + v);
        }
        return ((ImmutableDictionary) v).getValue(field);
      });
    }
    return t;
  }

  private Tree primary() throws ParseTreeException {
    skip();
    if (pos >= text.length()) {
      throw new ParseTreeException("Unexpected end of expression");
    }
    char c = text.charAt(pos);
    if (c == '\'' || c == '"') {
      int end = text.indexOf(c, pos + 1);
      if (end < 0) {
        throw new ParseTreeException("Unclosed text at " + pos);
      }
      String quoted = text.substring(pos + 1, end);
      // 'type!{namespace}Name' is a type literal: the data type of that qualified name
      Value v = quoted.startsWith("type!{") ? Type.TYPE.valueOf(Type.getType(QName.valueOf(quoted.substring(5)))) : Value.valueOf(quoted);
      pos = end + 1;
      return node((path, ctx) -> v);
    }
    if (Character.isDigit(c) || c == '-') {
      int start = pos++;
      while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
        pos++;
      }
      String n = text.substring(start, pos);
      Value v = n.contains(".") ? Value.valueOf(Double.valueOf(n)) : Value.valueOf(Integer.valueOf(n));
      return node((path, ctx) -> v);
    }
    String name = name();
    String prefix = null;
    if (peek('!')) {
      pos++;
      prefix = name;
      name = name();
    }
    if (!peek('(')) {
      if (prefix == null && List.of("true", "false", "null").contains(name)) {
        Value v = "null".equals(name) ? Value.getNull() : Value.valueOf(Boolean.valueOf(name));
        return node((path, ctx) -> v);
      }
      if (!"fv".equals(prefix) && !"local".equals(prefix)) {
        throw new ParseTreeException("Unknown name " + (prefix == null ? "" : prefix + "!") + name);
      }
      Id id = new Id(Domain.FV, name);
      return node((path, ctx) -> {
        Value v = ctx.getBindings().get(id);
        if (v == null) {
          throw new ScriptException("Variable " + id + " is not bound");
        }
        return v;
      });
    }
    pos++;
    List<Tree> children = new ArrayList<>();
    while (!peek(')')) {
      int mark = pos;
      String keyword = null;
      if (pos < text.length() && Character.isJavaIdentifierStart(text.charAt(pos))) {
        String k = name();
        if (peek(':')) {
          pos++;
          keyword = k;
        } else {
          pos = mark;
        }
      }
      Tree child = expr();
      child.setKeyword(keyword);
      children.add(child);
      if (peek(',')) {
        pos++;
      } else if (!peek(')')) {
        throw new ParseTreeException("Expected , or ) at " + pos);
      }
    }
    pos++;
    return call(name, children.toArray(new Tree[0]));
  }

  private static Tree call(String name, Tree[] children) {
    return node((path, ctx) -> {
      SpecialFactory special = SpecialFunctionSupplier.lookup(name);
      if (special != null) {
        return special.newInstance(new TokenText(name), new Id(Domain.SYS, name), Args.newInstance(name, children)).eval(path, ctx);
      }
      Function fn = FunctionSupplier.lookup(name);
      if (fn == null) {
        throw new ScriptException("Unknown function " + name);
      }
      List<String> keywords = fn.getKeywords() == null ? List.of() : Arrays.asList(fn.getKeywords());
      Value[] values = new Value[Math.max(children.length, keywords.size())];
      int count = 0;
      for (int i = 0; i < children.length; i++) {
        int at = children[i].getKeyword() == null ? i : keywords.indexOf(children[i].getKeyword());
        if (at < 0 || at >= values.length) {
          throw new ScriptException("Unknown keyword " + children[i].getKeyword() + " for " + name);
        }
        values[at] = children[i].eval(path, ctx);
        count = Math.max(count, at + 1);
      }
      for (int i = 0; i < count; i++) {
        values[i] = values[i] == null ? Value.getNull() : values[i];
      }
      return fn.eval(path, Arrays.copyOf(values, count), ctx);
    });
  }

  private String name() throws ParseTreeException {
    skip();
    int start = pos;
    while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos))) {
      pos++;
    }
    if (start == pos) {
      throw new ParseTreeException("Expected a name at " + pos);
    }
    return text.substring(start, pos);
  }

  private boolean peek(char c) {
    skip();
    return pos < text.length() && text.charAt(pos) == c;
  }

  private void skip() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
      pos++;
    }
  }

  private interface Eval {
    Value eval(EvalPath path, AppianScriptContext context) throws ScriptException;
  }

  private static Tree node(Eval eval) {
    return new Tree() {
      @Override
      public <T> Value<T> eval(EvalPath evalPath, AppianScriptContext context) throws ScriptException {
        return eval.eval(evalPath, context);
      }
    };
  }
}
