// Stand-in for the platform's mining process: its scalar properties are a table row (other
// entities refer to it), the rest lives with the in-memory process store.
package com.torneno.miningdatasync.data;

import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.security.acl.RoleMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "mds_mining_process")
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class MiningProcess {
  @Id
  @EqualsAndHashCode.Include
  private Long id;
  private String uuid;
  private String name;
  @Column(length = 4000)
  private String description;
  /** "-1" until the first load created an event log. */
  private String logId = "-1";
  private String currency;
  @Enumerated(EnumType.STRING)
  private MiningSyncStatus syncStatus = MiningSyncStatus.SYNC_IN_PROGRESS;
  private Long lastSuccessfulUpdateMs;
  private String lastSuccessfulUpdateByUserUuid;
  private Long failedUpdateMs;
  private String failedUpdateByUserUuid;
  @Column(length = 4000)
  private String mostRecentErrorJson;
  private Long numberOfCases;
  private int numberOfDistinctActions;
  private Long averageCaseDuration;
  private Long medianCaseDuration;

  @Transient
  private RoleMap roleMap;
  @Transient
  private MiningSyncSchedule syncSchedule;
  @Transient
  private Set<MiningProcessProvider> miningProcessProviders = new HashSet<>();
  @Transient
  private Set<MiningProcessFieldAlert> miningProcessFieldAlerts = new HashSet<>();

  /** The ad hoc events held by the process's fields. */
  public Set<MiningProcessAdHocEvent> getMiningProcessAdhocEvents() {
    Set<MiningProcessAdHocEvent> events = new LinkedHashSet<>();
    miningProcessProviders.forEach(p -> p.getMiningProcessFields().forEach(f -> events.addAll(f.getMiningProcessAdHocEvents())));
    return events;
  }
}
