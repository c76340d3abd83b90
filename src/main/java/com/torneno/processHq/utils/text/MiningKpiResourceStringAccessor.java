/*
 * Resolves fixed, parameterless labels for case-duration and automation KPIs from the process HQ
 * bundle, in the locale of the current service context.
 */
package com.torneno.processHq.utils.text;

import com.torneno.services.spring.ServiceContextProvider;

public class MiningKpiResourceStringAccessor extends MiningResourceStringAccessor {
  private static final String AVERAGE_CASE_DURATION_KEY = "phq.scope.averageCaseDuration";
  private static final String MEDIAN_CASE_DURATION_KEY = "phq.scope.medianCaseDuration";
  private static final String AUTOMATION_RATE_KEY = "phq.scope.averageAutomation";

  public MiningKpiResourceStringAccessor(
      final ServiceContextProvider serviceContextProvider) {
    super(serviceContextProvider);
  }

  /**
   * The single-argument overload passes one null parameter, so these keys are expected to contain
   * no placeholders.
   */
  public String getAverageCaseDuration() {
    return getPhqResource(AVERAGE_CASE_DURATION_KEY);
  }

  public String getMedianCaseDuration() {
    return getPhqResource(MEDIAN_CASE_DURATION_KEY);
  }

  public String getAutomationRate() {
    return getPhqResource(AUTOMATION_RATE_KEY);
  }
}
