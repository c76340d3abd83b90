// Stand-in for the platform's Process HQ settings of a record type (table phq_record_type): name and data fabric overrides.
package com.torneno.processhqrecord.entities;

import com.torneno.processhqrecord.model.ShowInDataFabricOverride;
import com.torneno.record.domain.RecordTypeDefinition;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "phq_record_type")
@Getter
@Setter
@NoArgsConstructor
public class ProcessHqRecordTypeEntity {
  @Id
  private Long id;
  @ManyToOne(fetch = FetchType.EAGER)
  @JoinColumn(name = "root_record_type_uuid", referencedColumnName = "uuid")
  private RecordTypeDefinition recordTypeDefinition;
  private Byte showInDataFabricOverrideByte = ShowInDataFabricOverride.NO_OVERRIDE.getOverrideByte();
  private String recordNameOverride;

  public ProcessHqRecordTypeEntity(RecordTypeDefinition recordTypeDefinition) {
    this.id = recordTypeDefinition.getId();
    this.recordTypeDefinition = recordTypeDefinition;
  }

  public ShowInDataFabricOverride getShowInDataFabricOverride() {
    return ShowInDataFabricOverride.fromByte(showInDataFabricOverrideByte);
  }
}
