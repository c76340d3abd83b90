// Stand-in for the platform's record type dependency tracking.
package com.torneno.datafabricdependency.service;

import com.torneno.datafabricdependency.entities.DependentType;
import com.torneno.datafabricdependency.entities.ReadOnlyDataFabricDependency;
import com.torneno.datafabricdependency.metrics.DataFabricDependencyStats;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.security.auth.SecurityEscalator;

import org.springframework.beans.factory.ObjectProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Derived from the mining processes held in memory and the record types their case and event providers read.
 */
public class DataFabricDependencyService {
  private final ObjectProvider<MiningProcessService> miningProcessService;
  private final SecurityEscalator securityEscalator;

  public DataFabricDependencyService(ObjectProvider<MiningProcessService> miningProcessService,
      SecurityEscalator securityEscalator) {
    this.miningProcessService = miningProcessService;
    this.securityEscalator = securityEscalator;
  }

  private List<ReadOnlyDataFabricDependency> all() {
    return securityEscalator.runAsAdmin(() -> {
      List<ReadOnlyDataFabricDependency> out = new ArrayList<>();
      MiningProcessService service = miningProcessService.getObject();
      for (MiningProcess process : service.getAll()) {
        Set<String> uuids = new LinkedHashSet<>();
        for (MiningProcessProvider provider : service.getProcessProviders(process.getId())) {
          if (provider.getDataset() != null) {
            uuids.add(provider.getDataset().getRootRecordTypeUuid());
          }
        }
        uuids.forEach(u -> out.add(new ReadOnlyDataFabricDependency(u, process.getUuid(), DependentType.MINING_PROCESS)));
      }
      return out;
    });
  }

  public List<ReadOnlyDataFabricDependency> getByMiningProcessUuid(String miningProcessUuid) {
    return all().stream().filter(d -> d.getDependentUuid().equals(miningProcessUuid)).collect(Collectors.toList());
  }

  public Map<String, Map<DependentType, Long>> getDependentObjectsCounts(Collection<String> recordTypeUuids) {
    Map<String, Map<DependentType, Long>> out = new HashMap<>();
    for (ReadOnlyDataFabricDependency d : all()) {
      if (recordTypeUuids.contains(d.getRecordTypeUuid())) {
        out.computeIfAbsent(d.getRecordTypeUuid(), k -> new HashMap<>()).merge(d.getDependentType(), 1L, Long::sum);
      }
    }
    return out;
  }

  public DataFabricDependencyStats getDependencyStats() {
    Map<String, Long> perRecordType = all().stream()
        .collect(Collectors.groupingBy(ReadOnlyDataFabricDependency::getRecordTypeUuid, Collectors.counting()));
    return new DataFabricDependencyStats(
        perRecordType.values().stream().mapToLong(Long::longValue).average().orElse(0),
        (int) perRecordType.values().stream().mapToLong(Long::longValue).max().orElse(0),
        perRecordType.size());
  }
}
