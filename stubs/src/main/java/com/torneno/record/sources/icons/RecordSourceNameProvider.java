// Stand-in for the platform's source names shown in the governance filters: the source id prefixed by its kind.
package com.torneno.record.sources.icons;

import com.torneno.record.sources.RecordSourceType;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class RecordSourceNameProvider {
  public String getSourceNameForIcon(SourceIcon icon) {
    return icon.getSourceName();
  }

  public String getSourceNameForFilterChoice(RecordSourceType type, String sourceUuid, RecordSourceIconProvider provider) {
    return type.getText() + ": " + getSourceNameForIcon(provider.get(sourceUuid, true));
  }

  /** The filter values are source ids, matched with LIKE: blank ones are dropped. */
  public List<String> parseSourceNameFilters(String[] values) {
    return Arrays.stream(values).filter(v -> v != null && !v.isBlank()).collect(Collectors.toList());
  }
}
