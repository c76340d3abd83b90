// Stand-in for the platform's record events configuration: the event record type that holds a record type's events.
package com.torneno.record.recordevents;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class RecordEventsCfg implements Serializable {
  @Column(name = "events_record_type_uuid")
  private String eventRecordTypeUuid;
}
