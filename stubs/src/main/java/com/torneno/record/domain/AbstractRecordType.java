// Stand-in for the platform's runtime record type: wraps a record type definition.
package com.torneno.record.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AbstractRecordType {
  private final ReadOnlyRecordTypeDefinition definition;
}
