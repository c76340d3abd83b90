/*
 * Wires the localized-text accessors, the duration converter and the insight and
 * potential-reduction text helpers as Spring beans. Most accessors take only the
 * ServiceContextProvider, so each lookup follows the locale of the current context.
 * MillisToTextConverterUtils is built on the date-format accessor, and InsightTextHelper is shared
 * by the handlers and savings helpers. The handler beans are declared by their interface or base
 * type so Spring gathers them into the lists injected into InsightFindingsTextHelper and
 * PotentialReductionTextHelper.
 */
package com.torneno.processHq.utils.text;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.processHq.utils.MillisToTextConverterUtils;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.processHq.utils.savings.ProcessHqSavingsUtilSpringConfig;
import com.torneno.processHq.utils.text.handler.AbstractPotentialReductionTextHandler;
import com.torneno.processHq.utils.text.handler.CountInsightFindingsTextHandler;
import com.torneno.processHq.utils.text.handler.CountPotentialReductionTextHandler;
import com.torneno.processHq.utils.text.handler.DurationInsightFindingsTextHandler;
import com.torneno.processHq.utils.text.handler.DurationPotentialReductionTextHandler;
import com.torneno.processHq.utils.text.handler.InsightFindingsTextHandler;
import com.torneno.services.spring.ServiceContextProvider;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * No method here creates ServiceContextProvider or PotentialSavingsCalculator, so the imported
 * configurations must supply them.
 */
@Import({AppianSharedSpringConfig.class, ProcessHqSavingsUtilSpringConfig.class})
@Configuration
public class ProcessHqTextUtilsSpringConfig {

  @Bean
  public ScopeResourceStringAccessor scopeResourceStringAccessor(ServiceContextProvider serviceContextProvider) {
    return new ScopeResourceStringAccessor(serviceContextProvider);
  }

  @Bean
  public MiningProcessUsernameResourceStringAccessor usernameResourceStringAccessor(ServiceContextProvider serviceContextProvider) {
    return new MiningProcessUsernameResourceStringAccessor(serviceContextProvider);
  }

  @Bean
  public MiningDateFormatResourceStringAccessor dateFormatResourceStringAccessor(ServiceContextProvider serviceContextProvider) {
    return new MiningDateFormatResourceStringAccessor(serviceContextProvider);
  }

  @Bean
  public MiningKpiResourceStringAccessor miningKpiResourceStringAccessor(ServiceContextProvider serviceContextProvider) {
    return new MiningKpiResourceStringAccessor(serviceContextProvider);
  }

  // The accessor is injected by type; the parameter name differs from the bean name
  // dateFormatResourceStringAccessor, so adding a second bean of this type would make the
  // injection ambiguous.
  @Bean
  public MillisToTextConverterUtils millisToTextConverterUtils(MiningDateFormatResourceStringAccessor miningDateFormatResourceStringAccessor) {
    return new MillisToTextConverterUtils(miningDateFormatResourceStringAccessor);
  }

  // With the default singleton scope, this one instance is shared by every handler and savings
  // helper that takes an InsightTextHelper.
  @Bean
  public InsightTextHelper insightTextHelper(ServiceContextProvider serviceContextProvider) {
     return new InsightTextHelper(serviceContextProvider);
  }

  // The return type is the InsightFindingsTextHandler interface, so this bean and the count
  // handler below both end up in the list injected at insightFindingsTextHelper.
  @Bean
  public InsightFindingsTextHandler durationInsightFindingsTextHandler(MillisToTextConverterUtils millisToTextConverterUtils, InsightTextHelper insightTextHelper) {
    return new DurationInsightFindingsTextHandler(millisToTextConverterUtils, insightTextHelper);
  }

  @Bean
  public InsightFindingsTextHandler countInsightFindingsTextHandler(InsightTextHelper insightTextHelper, PotentialSavingsCalculator potentialSavingsCalculator) {
    return new CountInsightFindingsTextHandler(insightTextHelper, potentialSavingsCalculator);
  }

  // The list holds every InsightFindingsTextHandler bean in the context; no ordering annotation is
  // given here.
  @Bean
  public InsightFindingsTextHelper insightFindingsTextHelper(List<InsightFindingsTextHandler> handlers) {
    return new InsightFindingsTextHelper(handlers);
  }

  @Bean
  public InsightPotentialSavingsTextHelper insightPotentialSavingsTextHelper(final InsightTextHelper insightTextHelper) {
    return new InsightPotentialSavingsTextHelper(insightTextHelper);
  }

  @Bean
  public InsightOccurrencePotentialSavingsTextHelper insightOccurrencePotentialSavingsTextHelper(final InsightTextHelper insightTextHelper) {
    return new InsightOccurrencePotentialSavingsTextHelper(insightTextHelper);
  }

  @Bean
  public CollabCommentResourceStringAccessor collabCommentResourceStringAccessor(final ServiceContextProvider serviceContextProvider) {
    return new CollabCommentResourceStringAccessor(serviceContextProvider);
  }

  // Declared as AbstractPotentialReductionTextHandler so that it is collected into the list for
  // potentialReductionTextHelper, which picks the first handler that supports a KPI.
  @Bean
  AbstractPotentialReductionTextHandler durationPotentialReductionTextHandler(InsightTextHelper insightTextHelper, MillisToTextConverterUtils millisToTextConverterUtils){
    return new DurationPotentialReductionTextHandler(insightTextHelper, millisToTextConverterUtils);
  }

  @Bean
  AbstractPotentialReductionTextHandler countPotentialReductionTextHandler(InsightTextHelper insightTextHelper){
    return new CountPotentialReductionTextHandler(insightTextHelper);
  }

  // Registering a new handler bean of the base type is enough to add it here; a KPI with no
  // supporting handler makes the helper throw.
  @Bean
  PotentialReductionTextHelper potentialReductionTextHelper(List<AbstractPotentialReductionTextHandler> handlers){
    return new PotentialReductionTextHelper(handlers);
  }

}
