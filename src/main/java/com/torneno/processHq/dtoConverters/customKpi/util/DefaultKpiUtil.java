/*
 * Recognises and builds the default KPIs. The checks count a KPI as the average or median
 * case-duration default when it is a duration type with no fields and an AVERAGE or MEDIAN measure
 * option, and as the automation-rate default for any automation type. createDefaultKpi builds a
 * pinned, absolute-display KPI flagged as default, and gives it a type made by a caller-supplied
 * function that receives the new KPI, so the type and the KPI point at each other. The two type
 * factories fit that function once their other arguments are bound.
 */
package com.torneno.processHq.dtoConverters.customKpi.util;

import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.KpiDisplayType;
import com.torneno.processHq.persistence.entities.customKpi.KpiMeasureOption;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.automation.MiningKpiTypeAutomation;
import com.torneno.processHq.persistence.entities.customKpi.duration.KpiDurationUnitOption;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.torneno.security.audit.AuditInfo;

import java.util.function.Function;

public final class DefaultKpiUtil {
    public static final String AUTOMATION_RATE_NAME = "Automation Rate";

    private DefaultKpiUtil() {

    }

    public static boolean isAverageCaseDurationDefaultKpi(MiningKpi miningKpi) {
        MiningKpiType kpiType = miningKpi.getKpiType();
        // getFields() must not be null here. A duration KPI with even one field is not a default
        // KPI.
        if (kpiType instanceof MiningKpiTypeDuration && miningKpi.getFields()
                .isEmpty()) {
            return ((MiningKpiTypeDuration) kpiType).getKpiMeasureOption() == KpiMeasureOption.AVERAGE;
        }
        return false;
    }

    public static boolean isMedianCaseDurationDefaultKpi(MiningKpi miningKpi) {
        MiningKpiType kpiType = miningKpi.getKpiType();
        if (kpiType instanceof MiningKpiTypeDuration && miningKpi.getFields()
                .isEmpty()) {
            return ((MiningKpiTypeDuration) kpiType).getKpiMeasureOption() == KpiMeasureOption.MEDIAN;
        }
        return false;
    }

    public static boolean isAutomationRateDefaultKpi(MiningKpi miningKpi) {
        // Any automation-type KPI qualifies, whatever fields it has.
        return miningKpi.getKpiType() instanceof MiningKpiTypeAutomation;
    }

    public static MiningKpiType createMiningKpiTypeDuration(KpiMeasureOption kpiMeasureOption, MiningKpi miningKpi) {
        MiningKpiTypeDuration miningKpiType = new MiningKpiTypeDuration();
        miningKpiType.setKpiMeasureOption(kpiMeasureOption);
        // Default duration KPIs always start with the AUTOMATIC unit option.
        miningKpiType.setKpiUnitOption(KpiDurationUnitOption.AUTOMATIC);
        miningKpiType.setMiningKpi(miningKpi);
        return miningKpiType;
    }

    public static MiningKpiType createMiningKpiTypeAutomation(MiningKpi miningKpi) {
        MiningKpiTypeAutomation miningKpiType = new MiningKpiTypeAutomation();
        miningKpiType.setMiningKpi(miningKpi);
        return miningKpiType;
    }

    /**
     * Example: createDefaultKpi(k -> createMiningKpiTypeDuration(KpiMeasureOption.MEDIAN, k),
     * name, scope, audit) gives a KPI that isMedianCaseDurationDefaultKpi accepts, as long as its
     * fields collection is non-null and empty.
     */
    public static <T extends MiningKpiType> MiningKpi createDefaultKpi(Function<MiningKpi, T> createKpiTypeFn, String name, MiningScope miningScope, AuditInfo auditInfo) {
        MiningKpi miningKpi = new MiningKpi();

        miningKpi.setMiningScope(miningScope);
        miningKpi.setName(name);
        miningKpi.setDisplayType(KpiDisplayType.ABSOLUTE);
        miningKpi.setDefaultKpi(true);

        // The function gets this very instance, so the type's back-reference points at the KPI
        // being built.
        miningKpi.setKpiType(createKpiTypeFn.apply(miningKpi));

        miningKpi.setAuditInfo(auditInfo);
        miningKpi.setPinned(true);

        // The filter group is built from the KPI and then set on it, which links both ends.
        MiningFilterGroup filterGroup = new MiningFilterGroup(miningKpi);
        miningKpi.setMiningFilterGroup(filterGroup);

        return miningKpi;
    }
}
