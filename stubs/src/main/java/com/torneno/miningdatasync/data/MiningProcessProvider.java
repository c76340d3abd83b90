// Stand-in for the platform's data provider of a mining process: the case or the event record
// type it reads, with its selected fields and filters.
package com.torneno.miningdatasync.data;

import java.util.LinkedHashSet;
import java.util.Set;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@Getter
@Setter
public class MiningProcessProvider {
  private MiningProcessProviderType providerType;
  private Dataset dataset;
  private MiningProcess miningProcess;
  private Set<MiningProcessField> miningProcessFields = new LinkedHashSet<>();
  private MiningProcessProviderFiltersCfg miningProcessProviderFiltersCfg;

  @Getter
  @RequiredArgsConstructor
  public enum MiningProcessProviderType {
    CASE(0, "mining-case-record-provider"),
    EVENT(1, "mining-event-record-provider");

    private final int value;
    private final String dataProviderFactoryUuid;

    public static MiningProcessProviderType byFactoryUuid(String factoryUuid) {
      return EVENT.dataProviderFactoryUuid.equals(factoryUuid) ? EVENT : CASE;
    }
  }

  /** The record type a provider reads; a dataset is named by that record type's uuid. */
  @Getter
  @RequiredArgsConstructor
  public static class Dataset {
    private final String rootRecordTypeUuid;

    public String getUuid() {
      return rootRecordTypeUuid;
    }
  }
}
