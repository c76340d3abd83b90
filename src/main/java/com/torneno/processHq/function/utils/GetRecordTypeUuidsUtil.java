/*
 * Collects the distinct record type UUIDs that a mining process depends on by mapping each data
 * fabric dependency found for the process UUID to its record type UUID. The set drops duplicates
 * and keeps no order.
 */
package com.torneno.processHq.function.utils;

import com.torneno.datafabricdependency.entities.ReadOnlyDataFabricDependency;
import com.torneno.datafabricdependency.service.DataFabricDependencyService;

import java.util.Set;
import java.util.stream.Collectors;

public final class GetRecordTypeUuidsUtil {
    private GetRecordTypeUuidsUtil() {}

    public static Set<String> getAllRecordTypeUuidsForProcess(
            DataFabricDependencyService dataFabricDependencyService, String miningProcessUuid
    ) {
        return dataFabricDependencyService.getByMiningProcessUuid(miningProcessUuid)
                .stream()
                .map(ReadOnlyDataFabricDependency::getRecordTypeUuid)
                .collect(Collectors.toSet());
    }
}
