/*
 * Provides an expression-language special function that takes one keyword argument,
 * evaluationBody, evaluates it as an unevaluated tree inside a tracing span, and records how long
 * that took in a Prometheus histogram. Instances come from the factory returned by
 * getSpecialFactory. The copy constructors back withCastType, withChildren and defer0, so the
 * expression tree is rebuilt rather than changed in place. Evaluation runs from eval0 to
 * evaluateAndLogDashboardsAndReportsMetric and then to the inherited evaluateAndLogMetric, whose
 * callback passes the time it receives to DashboardsAndReportsPrometheusMetrics.logEvalTime.
 */
package com.torneno.processHq.monitoring.dashboardsandreports;

import com.torneno.common.monitoring.MonitoringFunctionBase;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.TokenText;
import com.torneno.core.expr.Tree;
import com.torneno.core.expr.exceptions.FunctionException;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.tree.Args;
import com.torneno.core.expr.tree.SpecialFactory;
import com.torneno.core.expr.tree.SpecialFunction;
import com.torneno.tracing.CloseableSpan;

public final class DashboardsAndReportsMonitoringFunction extends MonitoringFunctionBase {

  private static final String JAEGER_TRACING_NAME_BASE = "dashboardsAndReportsLoadTime";
  private static final String FN_NAME = "dashboardsAndReports_latency";
  private static final String[] KEYWORDS = {"evaluationBody"};
  /**
   * The Spring configuration registers this function's factory under this key, which is the SYS
   * domain plus FN_NAME.
   */
  public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);

  private DashboardsAndReportsMonitoringFunction() {
    // Builds a bare instance with no arguments and no lexical path or context; the factory's
    // no-argument newInstance returns one of these.
    super(null, null, new TokenText(FN_NAME), new Id(Domain.SYS, FN_NAME), Args.newInstance(FN_NAME, new Tree[0]));
  }

  private DashboardsAndReportsMonitoringFunction(TokenText source, Id id, Args args) {
    super(null, null, source, id, args);
  }

  /**
   * Used by defer0 to keep the lexical evaluation path and context together with the same source,
   * id and arguments.
   */
  private DashboardsAndReportsMonitoringFunction(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext, TokenText source, Id id, Args args) {
    super(lexicalEvalPath, lexicalContext, source, id, args);
  }

  private DashboardsAndReportsMonitoringFunction(SpecialFunction copy, Type castType) {
    super(copy, castType);
  }

  protected DashboardsAndReportsMonitoringFunction(DashboardsAndReportsMonitoringFunction copy, Tree[] body) {
    super(copy, body);
  }

  @Override
  public String[] getKeywords() {
    // Returns a copy, so a caller that edits the result cannot change the shared KEYWORDS array.
    return KEYWORDS.clone();
  }

  @Override
  public Tree withCastType(Type castType) {
    // When the cast type is unchanged, the same node is returned and no identical copy is
    // allocated.
    if (sameCastType(castType)) {
      return this;
    }
    return new DashboardsAndReportsMonitoringFunction(this, castType);
  }

  @Override
  public Tree withChildren(Tree[] body) {
    return new DashboardsAndReportsMonitoringFunction(this, body);
  }

  @Override
  protected Value eval(EvalPath evalPath, AppianScriptContext context, Value[] body) throws ScriptException {
    // The body has to reach evaluateAndLogMetric as a Tree so that its evaluation happens inside
    // the measured call, so this path with values already computed always fails.
    throw new FunctionException("Cannot evaluate " + FN_NAME + " with pre-evaluated parameters");
  }

  @Override
  protected <T> Value<T> eval0(EvalPath evalPath, AppianScriptContext context, Tree[] body) throws ScriptException {
    return evaluateAndLogDashboardsAndReportsMetric(evalPath, context, body);
  }

  @Override
  protected Tree defer0(EvalPath lexicalEvalPath, AppianScriptContext lexicalContext) {
    return new DashboardsAndReportsMonitoringFunction(lexicalEvalPath, lexicalContext, source, id, args);
  }

  public static SpecialFactory getSpecialFactory() {
    return new SpecialFactory() {
      @Override
      public SpecialFunction newInstance() {
        return new DashboardsAndReportsMonitoringFunction();
      }

      @Override
      public SpecialFunction newInstance(TokenText source, Id id, Args args) {
        return new DashboardsAndReportsMonitoringFunction(source, id, args);
      }
    };
  }

  @Override
  protected String[] getExpectedKeywords() {
    return KEYWORDS;
  }

  private <T> Value<T> evaluateAndLogDashboardsAndReportsMetric(EvalPath evalPath, AppianScriptContext context, Tree[] body) throws ScriptException {
    // The minimum and maximum are both KEYWORDS.length, so exactly one argument is accepted.
    ParameterCountException.check(body, KEYWORDS.length, KEYWORDS.length);
    // reorderKeywords puts the keyword argument at its KEYWORDS position, and the length check
    // below guards that result before index 0 is read.
    final Tree[] reorderedBody = reorderKeywords(body);
    if (reorderedBody.length != KEYWORDS.length) {
      throw new FunctionException("This function must take " + KEYWORDS.length + " parameters.");
    }

    // try-with-resources closes the span even when evaluation throws, so the span covers exactly
    // this one evaluation.
    try (CloseableSpan span = context.getExpressionEnvironment().getTracer().createCloseableSpan(JAEGER_TRACING_NAME_BASE)) {
      return evaluateAndLogMetric(
          evalPath,
          context,
          reorderedBody[0],
          (responseTime, labels) -> DashboardsAndReportsPrometheusMetrics.logEvalTime(responseTime, labels)
      );
    }
  }

}
