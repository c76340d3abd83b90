// Stand-in for the platform's expression context: locale and time zone (default: the JVM's), session, service context, bindings.
package com.torneno.core.expr;

import java.util.Locale;
import java.util.TimeZone;

import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.portable.common.Session;
import com.torneno.core.expr.portable.environment.EvaluationEnvironment;
import com.torneno.services.ServiceContext;

import lombok.Getter;

@Getter
public class AppianScriptContext {
  private final ServiceContext serviceContext;
  private final AppianBindings bindings;
  private final Session session;
  private final EvaluationEnvironment expressionEnvironment = new EvaluationEnvironment();

  public AppianScriptContext(ServiceContext serviceContext, AppianBindings bindings) {
    this.serviceContext = serviceContext != null ? serviceContext
        : new ServiceContext(null, Locale.getDefault(), TimeZone.getDefault(), "gregory");
    this.bindings = bindings == null ? new AppianBindings() : bindings;
    this.session = new Session(getLocale(), getTimeZone());
  }

  public Locale getLocale() {
    return serviceContext.getLocale() != null ? serviceContext.getLocale() : Locale.getDefault();
  }

  public TimeZone getTimeZone() {
    return serviceContext.getTimeZone() != null ? serviceContext.getTimeZone() : TimeZone.getDefault();
  }
}
