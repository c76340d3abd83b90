/*
 * Immutable record that carries a mining process, a scope and a KPI together as one value.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

public record KpiWithParentScopeAndProcess(
    MiningProcess miningProcess,
    MiningScope miningScope,
    MiningKpi miningKpi
) {
}
