// Stand-in for the platform's record events configuration: the event record type that holds a record type's events.
package com.torneno.record.recordevents;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.io.Serializable;
import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Getter
@AllArgsConstructor
public class RecordEventsCfg implements Serializable {
  private String eventRecordTypeUuid;

  /** Stored as its event record type's uuid: no uuid, no configuration (an embedded one would load empty). */
  @Converter
  public static class EventRecordTypeUuidConverter implements AttributeConverter<RecordEventsCfg, String> {
    @Override
    public String convertToDatabaseColumn(RecordEventsCfg cfg) {
      return cfg == null ? null : cfg.eventRecordTypeUuid;
    }

    @Override
    public RecordEventsCfg convertToEntityAttribute(String eventRecordTypeUuid) {
      return eventRecordTypeUuid == null ? null : new RecordEventsCfg(eventRecordTypeUuid);
    }
  }
}
