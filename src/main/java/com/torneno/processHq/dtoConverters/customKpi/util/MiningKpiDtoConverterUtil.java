/*
 * Shared helpers for KPI DTO converters: tables that map the SLA and the process-mining
 * duration-unit enums to a millisecond unit enum, a reverse table, and id setters that copy only
 * positive ids. Map.ofEntries gives immutable maps and throws at class initialisation if a key is
 * repeated. Any constant left out of a table makes get return null.
 */
package com.torneno.processHq.dtoConverters.customKpi.util;

import com.torneno.core.expr.portable.cdt.ProcessMiningDurationUnitOption;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.sla.KpiSlaDurationUnitInMilliseconds;
import com.torneno.processHq.persistence.entities.customKpi.sla.KpiSlaDurationUnitOption;

import java.util.Map;
import java.util.stream.Collectors;

public final class MiningKpiDtoConverterUtil {
    public static final Map<KpiSlaDurationUnitOption, KpiSlaDurationUnitInMilliseconds> KPI_DURATION_UNIT_MAP = Map.ofEntries(
            Map.entry(KpiSlaDurationUnitOption.SECONDS, KpiSlaDurationUnitInMilliseconds.SECOND),
            Map.entry(KpiSlaDurationUnitOption.MINUTES, KpiSlaDurationUnitInMilliseconds.MINUTE),
            Map.entry(KpiSlaDurationUnitOption.HOURS, KpiSlaDurationUnitInMilliseconds.HOUR),
            Map.entry(KpiSlaDurationUnitOption.DAYS, KpiSlaDurationUnitInMilliseconds.DAY),
            Map.entry(KpiSlaDurationUnitOption.WEEKS, KpiSlaDurationUnitInMilliseconds.WEEK),
            Map.entry(KpiSlaDurationUnitOption.MONTHS, KpiSlaDurationUnitInMilliseconds.MONTH),
            Map.entry(KpiSlaDurationUnitOption.YEARS, KpiSlaDurationUnitInMilliseconds.YEAR)
    );

    public static final Map<ProcessMiningDurationUnitOption, KpiSlaDurationUnitInMilliseconds> PROCESS_MINING_DURATION_UNIT_MAP = Map.ofEntries(
            Map.entry(ProcessMiningDurationUnitOption.SECONDS, KpiSlaDurationUnitInMilliseconds.SECOND),
            Map.entry(ProcessMiningDurationUnitOption.MINUTES, KpiSlaDurationUnitInMilliseconds.MINUTE),
            Map.entry(ProcessMiningDurationUnitOption.HOURS, KpiSlaDurationUnitInMilliseconds.HOUR),
            Map.entry(ProcessMiningDurationUnitOption.DAYS, KpiSlaDurationUnitInMilliseconds.DAY),
            Map.entry(ProcessMiningDurationUnitOption.WEEKS, KpiSlaDurationUnitInMilliseconds.WEEK),
            Map.entry(ProcessMiningDurationUnitOption.MONTHS, KpiSlaDurationUnitInMilliseconds.MONTH),
            Map.entry(ProcessMiningDurationUnitOption.YEARS, KpiSlaDurationUnitInMilliseconds.YEAR)
    );

    /**
     * Swaps keys and values of the map above. Collectors.toMap throws IllegalStateException if two
     * units shared one millisecond unit. It must stay declared after that map, because static
     * fields initialise in textual order and it would otherwise read null.
     */
    public static final Map<KpiSlaDurationUnitInMilliseconds, ProcessMiningDurationUnitOption> DURATION_UNIT_PROCESS_MINING_MAP = PROCESS_MINING_DURATION_UNIT_MAP.entrySet()
            .stream()
            .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));

    private MiningKpiDtoConverterUtil() {

    }

    /**
     * Null, zero and negative ids are ignored and leave the type's id as it was; for example 0
     * from a new DTO changes nothing, while 5 sets 5.
     */
    public static void setKpiTypeId(Long id, MiningKpiType kpiType) {
        if (id != null && id > 0L) {
            kpiType.setId(id);
        }
    }

    /**
     * Same positive-id rule as setKpiTypeId, applied to a field.
     */
    public static void setKpiFieldId(Long id, MiningKpiField kpiField) {
        if (id != null && id > 0L) {
            kpiField.setId(id);
        }
    }
}
