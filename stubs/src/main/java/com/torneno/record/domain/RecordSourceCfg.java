// Stand-in for the platform's record type source: the kind of source and its id.
package com.torneno.record.domain;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "record_type_source")
@Getter
@Setter
@NoArgsConstructor
public class RecordSourceCfg {
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;
  private Byte sourceTypeByte;
  private Byte sourceSubTypeByte;
  private String sourceUuid;

  public RecordSourceCfg(Byte sourceTypeByte, Byte sourceSubTypeByte, String sourceUuid) {
    this.sourceTypeByte = sourceTypeByte;
    this.sourceSubTypeByte = sourceSubTypeByte;
    this.sourceUuid = sourceUuid;
  }
}
