// Stand-in for the platform's record type dependency statistics.
package com.torneno.datafabricdependency.metrics;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class DataFabricDependencyStats {
  private final double avgDependentProcessesPerRecordType;
  private final int maxDependentProcessesPerRecordType;
  private final int numberOfRecordTypesUsedInAtLeastOneMiningProcess;
}
