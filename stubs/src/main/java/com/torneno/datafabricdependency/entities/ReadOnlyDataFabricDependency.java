// Stand-in for the platform's dependency of an object (a mining process) on a record type.
package com.torneno.datafabricdependency.entities;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ReadOnlyDataFabricDependency {
  private final String recordTypeUuid;
  private final String dependentUuid;
  private final DependentType dependentType;
}
