// Stand-in for the platform's special function: a call node that evaluates its own argument trees.
package com.torneno.core.expr.tree;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

public abstract class SpecialFunction extends Tree {
  protected final EvalPath lexicalEvalPath;
  protected final AppianScriptContext lexicalContext;
  protected final TokenText source;
  protected final Id id;
  protected final Args args;
  protected final Type castType;

  protected SpecialFunction(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext, TokenText source, Id id, Args args) {
    this(lexicalEvalPath, lexicalContext, source, id, args, null);
  }

  private SpecialFunction(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext, TokenText source, Id id, Args args, Type castType) {
    this.lexicalEvalPath = lexicalEvalPath;
    this.lexicalContext = lexicalContext;
    this.source = source;
    this.id = id;
    this.args = args;
    this.castType = castType;
  }

  protected SpecialFunction(SpecialFunction copy, Type castType) {
    this(copy.lexicalEvalPath, copy.lexicalContext, copy.source, copy.id, copy.args, castType);
  }

  protected SpecialFunction(SpecialFunction copy, Tree[] body) {
    this(copy.lexicalEvalPath, copy.lexicalContext, copy.source, copy.id, Args.newInstance(copy.args.getName(), body), copy.castType);
  }

  protected abstract Value eval(EvalPath evalPath, AppianScriptContext context, Value[] arguments) throws ScriptException;

  protected abstract <T> Value<T> eval0(EvalPath evalPath, AppianScriptContext context, Tree[] body) throws ScriptException;

  protected abstract Tree defer0(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext);

  public abstract Tree withCastType(Type castType);

  public abstract Tree withChildren(Tree[] body);

  public String[] getKeywords() {
    return getExpectedKeywords();
  }

  protected String[] getExpectedKeywords() {
    return new String[0];
  }

  public boolean supportsKeywords() {
    return getExpectedKeywords().length > 0;
  }

  /** Evaluates the argument trees (keyword ones in keyword order; in the lexical context when deferred), cast to the cast type if one is set. */
  @Override
  public <T> Value<T> eval(EvalPath evalPath, AppianScriptContext context) throws ScriptException {
    Tree[] body = supportsKeywords() ? reorderKeywords(args.getChildren()) : args.getChildren();
    Value v = eval0(evalPath, lexicalContext != null ? lexicalContext : context, body);
    return castType == null ? v : castType.cast(v, null);
  }

  protected boolean sameCastType(Type other) {
    return Objects.equals(castType, other);
  }

  /** Puts keyword arguments at their keyword's position; positional ones keep theirs; keywords left out are null. */
  protected Tree[] reorderKeywords(Tree[] body) {
    if (Arrays.stream(body).allMatch(t -> t.getKeyword() == null)) {
      return body;
    }
    List<String> expected = Arrays.asList(getExpectedKeywords());
    Tree[] ordered = new Tree[expected.size()];
    for (int i = 0; i < body.length; i++) {
      int at = body[i].getKeyword() == null ? i : expected.indexOf(body[i].getKeyword());
      if (at < 0 || at >= ordered.length) {
        throw new IllegalArgumentException("Unknown keyword " + body[i].getKeyword() + " for " + id);
      }
      ordered[at] = body[i];
    }
    for (int i = 0; i < ordered.length; i++) {
      if (ordered[i] == null) {
        ordered[i] = new Tree() {
          @Override
          public <T> Value<T> eval(EvalPath evalPath, AppianScriptContext context) {
            return Value.getNull();
          }
        };
        ordered[i].setKeyword(expected.get(i));
      }
    }
    return ordered;
  }
}
