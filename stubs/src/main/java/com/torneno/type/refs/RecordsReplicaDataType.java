// Stand-in for the platform's data type of a record type whose data is replicated (synced).
package com.torneno.type.refs;

import com.torneno.type.cdt.value.AbstractCdt;
import javax.xml.namespace.QName;

public final class RecordsReplicaDataType {
  public static final QName QNAME = new QName(AbstractCdt.NAMESPACE, "RecordsReplica");

  private RecordsReplicaDataType() {
  }
}
