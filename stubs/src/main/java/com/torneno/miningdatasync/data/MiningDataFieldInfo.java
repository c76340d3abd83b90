// Stand-in for the platform's description of a field a mining data provider offers.
package com.torneno.miningdatasync.data;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class MiningDataFieldInfo {
  private final String fieldPath;
  private final String fieldName;
  private final String description;
  private final String dataSourceUuid;
  private final Semantic semantic;
  private final boolean analystCustomField;
  private final boolean invalid;
  private final boolean relationship;
  private final boolean required;

  @Getter
  @lombok.AllArgsConstructor
  public static class Semantic {
    private final MiningDataSemanticType semanticType;
  }
}
