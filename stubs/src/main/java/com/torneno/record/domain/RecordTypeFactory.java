// Stand-in for the platform's record type factory: the runtime record type of a definition.
package com.torneno.record.domain;

public class RecordTypeFactory {
  public AbstractRecordType getRecordTypeReadOnly(ReadOnlyRecordTypeDefinition definition) {
    return new AbstractRecordType(definition);
  }
}
