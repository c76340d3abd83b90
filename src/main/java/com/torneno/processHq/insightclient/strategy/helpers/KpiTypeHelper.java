/*
 * Classifies a KPI by the runtime type of the first element of its field collection; any later
 * fields are ignored. A null KPI is never of any type, and an empty field collection gives false
 * because isInstance(null) is false.
 */
package com.torneno.processHq.insightclient.strategy.helpers;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;

public final class KpiTypeHelper {

    private KpiTypeHelper() {}

    public static boolean isActivityKpi(final MiningKpi miningKpi) {
        return isKpiOfType(miningKpi, MiningKpiFieldActivity.class);
    }

    public static boolean isSequenceKpi(final MiningKpi miningKpi) {
        return isKpiOfType(miningKpi, MiningKpiFieldSequence.class);
    }

    /**
     * Shared check behind both public predicates; only the null KPI is guarded, so a KPI whose
     * getFields() returns null makes the stream call throw.
     */
    private static boolean isKpiOfType(final MiningKpi miningKpi, final Class<?> kpiFieldType) {
        if (miningKpi == null) {
            return false;
        }

        final MiningKpiField kpiField = miningKpi.getFields().stream().findFirst().orElse(null);
        return kpiFieldType.isInstance(kpiField);
    }
}
