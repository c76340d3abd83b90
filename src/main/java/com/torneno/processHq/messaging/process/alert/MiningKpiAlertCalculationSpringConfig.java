/*
 * Spring configuration that wires the KPI alert handlers, their shared URL builder and the
 * provider that dispatches to them, and imports two further configurations. The URL builder's
 * dependencies and the millisecond converter must be resolvable as beans.
 */
package com.torneno.processHq.messaging.process.alert;

import com.torneno.expr.server.fn.applicationdesigner.UrlEncodeUuid;
import com.torneno.expr.server.fn.applicationdesigner.UrlFunctionStringConfig;
import com.torneno.processHq.function.utils.ProcessHqUtilsFunctionSpringConfig;
import com.torneno.processHq.function.utils.urlencoding.ProcessHqUrlEncodeIdFunction;
import com.torneno.processHq.utils.MillisToUnitOfTimeConverterUtils;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@Import({ ProcessHqUtilsFunctionSpringConfig.class, UrlFunctionStringConfig.class})
public class MiningKpiAlertCalculationSpringConfig {

    // Spring injects every KpiAlertHandler bean in the context, including the handlers declared
    // below. Each must report a distinct supported KPI type, or the provider fails to build.
    @Bean
    public KpiAlertHandlerProvider kpiAlertCalculationHandler(List<KpiAlertHandler> kpiAlertHandlers){
        return new KpiAlertHandlerProvider(kpiAlertHandlers);
    }

    @Bean
    public SlaKpiAlertHandler slaKpiAlertHandler(MiningKpiUrlBuilder miningKpiUrlBuilder){
        return new SlaKpiAlertHandler(miningKpiUrlBuilder);
    }

    @Bean
    public DurationKpiAlertHandler durationKpiAlertHandler(MillisToUnitOfTimeConverterUtils millisToUnitOfTimeConverterUtils,
                                                           MiningKpiUrlBuilder miningKpiUrlBuilder) {
        return new DurationKpiAlertHandler(millisToUnitOfTimeConverterUtils, miningKpiUrlBuilder);
    }

    @Bean
    public CountKpiAlertHandler kpiAlertHandler(MiningKpiUrlBuilder miningKpiUrlBuilder){
        return new CountKpiAlertHandler(miningKpiUrlBuilder);
    }

    // One instance is passed to every handler constructed in this configuration.
    @Bean
    public MiningKpiUrlBuilder miningKpiUrlBuilder(UrlEncodeUuid urlEncodeUuid,
                                                   ProcessHqUrlEncodeIdFunction processHqUrlEncodeIdFunction){
        return new MiningKpiUrlBuilder(urlEncodeUuid, processHqUrlEncodeIdFunction);
    }
}
