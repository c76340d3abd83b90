/*
 * Classifies custom KPI DTOs by the concrete type of their configuration and extracts that
 * configuration. The is* predicates delegate to checkDurationConfigType or checkCountConfigType.
 * Those return false for a null DTO or a KPI of the other family; otherwise they test the duration
 * config, or the first count config, against the given class. getCountConfigDto and
 * getDurationConfigDto cast without such checks, so they only succeed on DTOs that pass the
 * matching predicate.
 */
package com.torneno.processHq.function.utils;

import com.torneno.type.cdt.value.ProcessMiningActivityCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningActivityDurationKpiDto;
import com.torneno.type.cdt.value.ProcessMiningAttributeCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningDurationKpiDto;
import com.torneno.type.cdt.value.ProcessMiningProcessDurationKpiDto;
import com.torneno.type.cdt.value.ProcessMiningSequenceCountKpiDto;
import com.torneno.type.cdt.value.ProcessMiningSequenceDurationKpiDto;

public final class KpiDtoUtils {
    private KpiDtoUtils() {
    }

    public static boolean isProcessDurationKpi( ProcessMiningCustomKpiDto customKpiDto ) {
        return checkDurationConfigType(customKpiDto, ProcessMiningProcessDurationKpiDto.class);
    }

    public static boolean isActivityDurationKpi( ProcessMiningCustomKpiDto customKpiDto ){
        return checkDurationConfigType(customKpiDto, ProcessMiningActivityDurationKpiDto.class);
    }

    public static boolean isSequenceDurationKpi( ProcessMiningCustomKpiDto customKpiDto ){
        return checkDurationConfigType(customKpiDto, ProcessMiningSequenceDurationKpiDto.class);
    }

    public static boolean isAttributeCountKpi( ProcessMiningCustomKpiDto customKpiDto ){
        return checkCountConfigType(customKpiDto, ProcessMiningAttributeCountKpiDto.class);
    }

    public static boolean isActivityCountKpi( ProcessMiningCustomKpiDto customKpiDto ) {
        return checkCountConfigType(customKpiDto, ProcessMiningActivityCountKpiDto.class);
    }

    public static boolean isSequenceCountKpi( ProcessMiningCustomKpiDto customKpiDto ){
        return checkCountConfigType(customKpiDto, ProcessMiningSequenceCountKpiDto.class);
    }

    /**
     * Every count config is cast, not only the first, so a list holding another class throws
     * ClassCastException, and an empty list fails at get(0). It also throws if the KPI type is not
     * a count KPI.
     */
    public static <T> T getCountConfigDto( ProcessMiningCustomKpiDto kpiDto, final Class<T> countConfigClass ){
        return ((ProcessMiningCountKpiDto) kpiDto.getKpiType())
                .getCountConfigs()
                .stream()
                .map(countConfigClass::cast)
                .toList()
                .get(0);
    }

    /**
     * Throws ClassCastException when the KPI type is not a duration KPI or when its config is not
     * an instance of durationConfigClass.
     */
    public static <T> T getDurationConfigDto( ProcessMiningCustomKpiDto kpiDto, final Class<T> durationConfigClass ) {
        return durationConfigClass.cast(
                ((ProcessMiningDurationKpiDto) kpiDto.getKpiType()).getDurationConfig()
        );
    }

    private static boolean checkDurationConfigType( ProcessMiningCustomKpiDto customKpiDto, final Class<?> durationConfigClass ){
        if(customKpiDto == null)
            return false;

        // A null KPI type fails instanceof and yields false.
        if (customKpiDto.getKpiType() instanceof ProcessMiningDurationKpiDto durationKpiDto ) {
            return durationConfigClass.isInstance(durationKpiDto.getDurationConfig());
        }
        return false;
    }

    private static boolean checkCountConfigType( ProcessMiningCustomKpiDto customKpiDto, final Class<?> countConfigClass ){
        if(customKpiDto == null)
            return false;

        if (customKpiDto.getKpiType() instanceof ProcessMiningCountKpiDto countKpiDto) {
            // Only the first count config decides the result; an empty list throws at get(0).
            return countConfigClass.isInstance(countKpiDto.getCountConfigs().get(0));
        }
        return false;
    }
}
