// Stand-in for the platform's built-in record types (only the documents record type is used).
package com.torneno.record;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum KnownRecordType {
  DOCUMENTS_RECORD_TYPE("00000000-0000-4000-8000-00000000d0c5", "documents");

  private final String uuid;
  private final String urlStub;
}
