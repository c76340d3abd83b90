// Stand-in for the platform's selected field of a mining process provider: the record field it
// reads and its name and semantic in the event log.
package com.torneno.miningdatasync.data;

import com.torneno.type.cdt.value.AnalystCustomFieldDto;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "mds_mining_process_field")
@Getter
@Setter
public class MiningProcessField {
  @Id
  private Long id;
  private String nameInMining;
  @Enumerated(EnumType.STRING)
  private MiningDataSemanticType semanticInMining;
  @Column(length = 4000)
  private String descriptionInMining;

  /** The semantic the user chose, null when the default of the field's type applies. */
  @Transient
  private MiningDataSemanticType semantic;
  @Transient
  private MiningProcessProvider miningProcessProvider;
  @Transient
  private DatasetField datasetField;
  @Transient
  private Set<MiningProcessAdHocEvent> miningProcessAdHocEvents = new LinkedHashSet<>();

  /** The record field behind a mining field; an analyst custom field has its definition instead of a record field. */
  @Getter
  @AllArgsConstructor
  public static class DatasetField {
    private final String fieldPath;
    private final String displayName;
    private final String description;
    private final AnalystCustomFieldDto datasetCustomFieldInfo;
  }
}
