// Stand-in for the platform's icon provider of one record type's source.
package com.torneno.record.sources.icons;

public interface RecordSourceIconProvider {
  SourceIcon get(String sourceUuid, boolean useCache);

  default SourceIcon get(String sourceUuid, boolean useCache, boolean darkTheme) {
    return get(sourceUuid, useCache);
  }
}
