// Stand-in for the platform's builder of expression contexts.
package com.torneno.core.expr;

import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.services.ServiceContext;

public class AppianScriptContextBuilder {
  private ServiceContext serviceContext;
  private AppianBindings bindings;

  public static AppianScriptContextBuilder init() {
    return new AppianScriptContextBuilder();
  }

  public AppianScriptContextBuilder serviceContext(ServiceContext serviceContext) {
    this.serviceContext = serviceContext;
    return this;
  }

  public AppianScriptContextBuilder bindings(AppianBindings bindings) {
    this.bindings = bindings;
    return this;
  }

  public AppianScriptContext build() {
    return new AppianScriptContext(serviceContext, bindings);
  }
}
