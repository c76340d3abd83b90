// Stand-in for the platform's base of monitoring functions: times the evaluation of the body for a metric.
package com.torneno.common.monitoring;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.Args;
import com.torneno.core.expr.tree.SpecialFunction;
import java.util.function.BiConsumer;

public abstract class MonitoringFunctionBase extends SpecialFunction {
  protected MonitoringFunctionBase(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext, TokenText source, Id id,
      Args args) {
    super(lexicalEvalPath, lexicalContext, source, id, args);
  }

  protected MonitoringFunctionBase(SpecialFunction copy, Type castType) {
    super(copy, castType);
  }

  protected MonitoringFunctionBase(SpecialFunction copy, Tree[] body) {
    super(copy, body);
  }

  /** The time is logged in milliseconds, labelled with this function's id, also when the body fails. */
  protected <T> Value<T> evaluateAndLogMetric(EvalPath evalPath, AppianScriptContext context, Tree body,
      BiConsumer<Long, String[]> logMetric) throws ScriptException {
    long start = System.nanoTime();
    try {
      return body.eval(evalPath, context);
    } finally {
      logMetric.accept((System.nanoTime() - start) / 1_000_000, new String[] {String.valueOf(id)});
    }
  }
}
