/*
 * Spring configuration that builds the custom KPI converter beans. customKpiDtoConverter receives
 * every bean assignable to CustomKpiTypeDtoConverter as a list, and that list is what
 * CustomKpiDtoConverterImpl searches in order for a matching type converter. The count, duration
 * and SLA type converter beans each receive a list of field converter beans chosen by type, and
 * the statistic type converter takes a single field converter bean. The field converter beans here
 * take no arguments, so they can be created in any order before the type converters that collect
 * them.
 */
package com.torneno.processHq.dtoConverters.customKpi;

import com.torneno.features.EngFeatureTogglesSpringConfig;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.count.MiningKpiFieldActivityCountDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.count.MiningKpiFieldAttributeCountDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.count.MiningKpiFieldCountDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.count.MiningKpiFieldSequenceCountDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.count.MiningKpiTypeCountDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.duration.MiningKpiFieldActivityDurationDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.duration.MiningKpiFieldDurationDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.duration.MiningKpiFieldSequenceDurationDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.duration.MiningKpiProcessDurationDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.duration.MiningKpiTypeAutomationDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.duration.MiningKpiTypeDurationDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.sla.MiningKpiFieldActivitySlaDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.sla.MiningKpiFieldSequenceSlaDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.sla.MiningKpiTypeSlaDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.statistic.MiningKpiFieldAttributeStatisticDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.statistic.MiningKpiFieldStatisticDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.statistic.MiningKpiTypeStatisticDtoConverter;
import com.torneno.processHq.utils.text.MiningKpiResourceStringAccessor;
import com.torneno.security.user.service.UserService;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The two imported configurations are pulled in so their beans exist wherever this configuration
 * is loaded.
 */
@Configuration
@Import({EngFeatureTogglesSpringConfig.class, MiningProcessServiceSpringConfig.class})
public class ProcessMiningCustomKpiConvertersSpringConfig {

    // Spring fills the list with all context beans assignable to CustomKpiTypeDtoConverter; that
    // list's order is the order in which type converters get the first chance to match.
    @Bean
    CustomKpiDtoConverter customKpiDtoConverter(List<CustomKpiTypeDtoConverter> typeConverters,
                                                UserService userService,
                                                MiningKpiResourceStringAccessor miningKpiResourceStringAccessor,
                                                ProcessMiningScopeDtoConverter miningScopeDtoConverter) {
        return new CustomKpiDtoConverterImpl(typeConverters, userService,
                miningKpiResourceStringAccessor, miningScopeDtoConverter);
    }

    // Spring injects every bean assignable to MiningKpiFieldCountDtoConverter; an empty list is
    // injected only if Spring is allowed to, otherwise startup fails when none exist.
    @Bean
    MiningKpiTypeCountDtoConverter kpiTypeCountDtoConverter(List<MiningKpiFieldCountDtoConverter> converters) {
        return new MiningKpiTypeCountDtoConverter(converters);
    }


    // Created with no dependencies; registering it as a bean is what lets type-based injection
    // elsewhere in this configuration find it.
    @Bean
    MiningKpiFieldAttributeCountDtoConverter kpiFieldAttributeCountDtoConverter() {
        return new MiningKpiFieldAttributeCountDtoConverter();
    }

    @Bean
    MiningKpiFieldActivityCountDtoConverter kpiFieldActivityCountDtoConverter() {
        return new MiningKpiFieldActivityCountDtoConverter();
    }

    @Bean
    MiningKpiFieldSequenceCountDtoConverter kpiFieldSequenceCountDtoConverter() {
        return new MiningKpiFieldSequenceCountDtoConverter();
    }

    // Receives all beans assignable to MiningKpiFieldDurationDtoConverter, gathered by type just
    // as the count list is.
    @Bean
    MiningKpiTypeDurationDtoConverter kpiTypeDurationDtoConverter(List<MiningKpiFieldDurationDtoConverter> converters) {
        return new MiningKpiTypeDurationDtoConverter(converters);
    }

    // This and the automation converter take no field converter list and are built directly.
    @Bean
    MiningKpiProcessDurationDtoConverter kpiProcessDurationDtoConverter() {
        return new MiningKpiProcessDurationDtoConverter();
    }

    @Bean
    MiningKpiTypeAutomationDtoConverter kpiTypeAutomationDtoConverter() {
        return new MiningKpiTypeAutomationDtoConverter();
    }

    @Bean
    MiningKpiFieldActivityDurationDtoConverter kpiFieldActivityDurationDtoConverter() {
        return new MiningKpiFieldActivityDurationDtoConverter();
    }

    @Bean
    MiningKpiFieldSequenceDurationDtoConverter kpiFieldSequenceDurationDtoConverter() {
        return new MiningKpiFieldSequenceDurationDtoConverter();
    }

    // Takes the same MiningKpiFieldCountDtoConverter list type as the count type converter, not a
    // separate SLA-specific one.
    @Bean
    MiningKpiTypeSlaDtoConverter kpiTypeSlaDtoConverter(List<MiningKpiFieldCountDtoConverter> converters) {
        return new MiningKpiTypeSlaDtoConverter(converters);
    }

    @Bean
    MiningKpiFieldActivitySlaDtoConverter kpiFieldActivitySlaDtoConverter() {
        return new MiningKpiFieldActivitySlaDtoConverter();
    }

    @Bean
    MiningKpiFieldSequenceSlaDtoConverter kpiFieldSequenceSlaDtoConverter() {
        return new MiningKpiFieldSequenceSlaDtoConverter();
    }

    @Bean
    MiningKpiFieldAttributeStatisticDtoConverter kpiFieldAttributeStatisticDtoConverter() {
        return new MiningKpiFieldAttributeStatisticDtoConverter();
    }

    // Single-bean injection: startup fails unless exactly one candidate of
    // MiningKpiFieldStatisticDtoConverter can be chosen, for example through a primary marker.
    @Bean
    MiningKpiTypeStatisticDtoConverter statisticKpiDtoConverter(MiningKpiFieldStatisticDtoConverter converter) {
        return new MiningKpiTypeStatisticDtoConverter(converter);
    }
}
