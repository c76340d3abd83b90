// Stand-in for the platform's mining process store: processes kept in memory, each also written as
// a table row (other entities refer to it); role checks against the current user.
package com.torneno.miningdatasync.data;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.miningdatasync.schedule.MiningSyncSchedule;
import com.torneno.record.StandInRecordData;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.Roles;
import com.torneno.security.auth.SecurityContext;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.common.exceptions.ErrorCode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;

public class MiningProcessServiceImpl
    implements MiningProcessService, MiningProcessAdHocEventService, MiningProcessFieldAlertService {
  private static final Logger LOG = LoggerFactory.getLogger(MiningProcessServiceImpl.class);

  private final Map<Long, MiningProcess> processes = new ConcurrentSkipListMap<>();
  private final AtomicLong ids = new AtomicLong();
  private final ObjectProvider<SessionFactory> sessionFactory;

  public MiningProcessServiceImpl(ObjectProvider<SessionFactory> sessionFactory) {
    this.sessionFactory = sessionFactory;
  }

  /** A new id for a process or one of its parts. */
  public long nextId() {
    return ids.incrementAndGet();
  }

  /** Stores a new or changed process without an access check (the sync job's own writes). */
  public MiningProcess save(MiningProcess process) {
    if (process.getId() == null) {
      process.setId(nextId());
      process.setUuid(UUID.randomUUID().toString());
    }
    processes.put(process.getId(), process);
    writeRow(process, false);
    return process;
  }

  /** The stored process behind a possibly loaded copy. */
  public MiningProcess stored(Long id) {
    return id == null ? null : processes.get(id);
  }

  private void writeRow(MiningProcess process, boolean delete) {
    SessionFactory factory = sessionFactory.getIfAvailable();
    if (factory == null) {
      return;
    }
    try (Session session = factory.openSession()) {
      Transaction tx = session.beginTransaction();
      if (delete) {
        MiningProcess row = session.get(MiningProcess.class, process.getId());
        if (row != null) {
          session.delete(row);
        }
      } else {
        session.merge(process);
      }
      tx.commit();
    } catch (RuntimeException e) {
      LOG.warn("Could not write the row of mining process {}: {}", process.getId(), e.toString());
    }
  }

  // ---- access ----

  private static SecurityContext user() {
    return SpringSecurityContext.current();
  }

  private static boolean holds(RoleMap roleMap, Role role) {
    SecurityContext user = user();
    boolean has = roleMap != null && roleMap.hasRole(role, user.getName(), user.getMemberGroupIds());
    // an analyst may do all a viewer may
    return has || Roles.MINING_PROCESS_VIEWER.equals(role) && holds(roleMap, Roles.MINING_PROCESS_ANALYST);
  }

  private MiningProcess full(MiningProcess process) {
    MiningProcess stored = process == null ? null : stored(process.getId());
    return stored != null ? stored : process;
  }

  private static String recordTypeUuid(MiningProcess process, MiningProcessProvider.MiningProcessProviderType type) {
    return process.getMiningProcessProviders().stream().filter(p -> p.getProviderType() == type)
        .map(p -> p.getDataset().getRootRecordTypeUuid()).findFirst().orElse(null);
  }

  private static boolean isSteward(String recordTypeUuid) {
    SecurityContext user = user();
    return DataStewardAccessValidator.isDataSteward(recordTypeUuid, user.getName(), user.getMemberGroupIds());
  }

  private static boolean isStewardOfProcess(MiningProcess process) {
    return process.getMiningProcessProviders().stream()
        .anyMatch(p -> isSteward(p.getDataset().getRootRecordTypeUuid()));
  }

  private static InsufficientPrivilegesException denied(MiningProcess process, Role role) {
    return new InsufficientPrivilegesException(
        "User " + user().getName() + " lacks the " + role + " role on "
            + (process == null ? "an unknown mining process" : "mining process " + process.getId()));
  }

  @Override
  public boolean doesUserHaveRolePrivilegesForProcess(MiningProcess process, Role role) {
    MiningProcess stored = full(process);
    return stored != null && (user().isSysAdmin() || holds(stored.getRoleMap(), role));
  }

  @Override
  public void checkUserHasRolePrivilegesForProcess(MiningProcess process, Role role) throws InsufficientPrivilegesException {
    if (!doesUserHaveRolePrivilegesForProcess(process, role)) {
      throw denied(process, role);
    }
  }

  @Override
  public void checkSufficientPrivilegesForItem(MiningProcess process, Role role) throws InsufficientPrivilegesException {
    checkUserHasRolePrivilegesForProcess(process, role);
  }

  @Override
  public void checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(MiningProcess process, Role role)
      throws InsufficientPrivilegesException {
    MiningProcess stored = full(process);
    if (!holds(stored.getRoleMap(), role) && !isStewardOfProcess(stored)) {
      throw denied(process, role);
    }
  }

  /** Passes for an administrator, an analyst of the process or a data steward of its record types. */
  public void checkAnalystOrDataSteward(MiningProcess process) throws InsufficientPrivilegesException {
    if (!doesUserHaveRolePrivilegesForProcess(process, Roles.MINING_PROCESS_ANALYST)) {
      checkUserHasDataStewardOrRolePrivilegesForProcessIgnoreAdministrator(process, Roles.MINING_PROCESS_ANALYST);
    }
  }

  @Override
  public void checkExactPrivilegesInRoleMap(RoleMap roleMap, Role role) throws InsufficientPrivilegesException {
    SecurityContext user = user();
    if (roleMap == null || !roleMap.hasRole(role, user.getName(), user.getMemberGroupIds())) {
      throw new InsufficientPrivilegesException("User " + user.getName() + " does not hold the " + role + " role");
    }
  }

  @Override
  public MiningProcessAccessHolder getMiningProcessAccessHolder(MiningProcess process) {
    return new MiningProcessAccessHolder(doesUserHaveRolePrivilegesForProcess(process, Roles.MINING_PROCESS_ANALYST),
        doesUserHaveRolePrivilegesForProcess(process, Roles.MINING_PROCESS_VIEWER));
  }

  private boolean canView(MiningProcess process) {
    return doesUserHaveRolePrivilegesForProcess(process, Roles.MINING_PROCESS_VIEWER) || isStewardOfProcess(process);
  }

  private MiningProcess visible(MiningProcess process) throws InsufficientPrivilegesException {
    if (process != null && !canView(process)) {
      throw denied(process, Roles.MINING_PROCESS_VIEWER);
    }
    return process;
  }

  @Override
  public List<Long> filterIdsWithCaseDataStewardAccess(List<Long> ids) {
    return ids.stream().filter(id -> processes.containsKey(id)
        && isSteward(recordTypeUuid(processes.get(id), MiningProcessProvider.MiningProcessProviderType.CASE)))
        .collect(Collectors.toList());
  }

  @Override
  public void isCurrentUserDataStewardOfCaseRecordOfMiningProcess(Long id)
      throws InsufficientPrivilegesException, ObjectNotFoundException {
    MiningProcess process = stored(id);
    if (process == null) {
      throw new ObjectNotFoundException(id, "Mining process");
    }
    isCurrentUserDataStewardOfCaseRecordOfMiningProcess(process);
  }

  @Override
  public void isCurrentUserDataStewardOfCaseRecordOfMiningProcess(MiningProcess process)
      throws InsufficientPrivilegesException {
    isCurrentUserDataStewardOfRecordType(recordTypeUuid(full(process), MiningProcessProvider.MiningProcessProviderType.CASE));
  }

  @Override
  public void isCurrentUserDataStewardOfRecordType(String recordTypeUuid) throws InsufficientPrivilegesException {
    if (recordTypeUuid == null || StandInRecordData.recordType(recordTypeUuid) == null) {
      throw new AppianRuntimeException(ErrorCode.RECORD_TYPE_NOT_FOUND_INSUFFICIENT_PRIVILEGES);
    }
    if (!isSteward(recordTypeUuid)) {
      throw new InsufficientPrivilegesException(
          "User " + user().getName() + " is not a data steward of record type " + recordTypeUuid);
    }
  }

  // ---- lookups ----

  private MiningProcess find(Predicate<MiningProcess> test) {
    return processes.values().stream().filter(test).findFirst().orElse(null);
  }

  @Override
  public List<MiningProcess> getAll() {
    return processes.values().stream().filter(this::canView).collect(Collectors.toList());
  }

  @Override
  public List<MiningProcess> getMostRecentlySyncedProcesses(int maxResults) {
    return getAll().stream().filter(p -> p.getLastSuccessfulUpdateMs() != null)
        .sorted(Comparator.comparing(MiningProcess::getLastSuccessfulUpdateMs).reversed())
        .limit(maxResults).collect(Collectors.toList());
  }

  @Override
  public MiningProcess getById(Long id) throws InsufficientPrivilegesException {
    return visible(stored(id));
  }

  @Override
  public MiningProcess getByUuid(String uuid) throws InsufficientPrivilegesException {
    return visible(find(p -> p.getUuid().equals(uuid)));
  }

  @Override
  public MiningProcess getByLogId(String logId) throws InsufficientPrivilegesException {
    return visible(find(p -> p.getLogId().equals(logId)));
  }

  @Override
  public String getUuidByName(String name) {
    MiningProcess process = find(p -> p.getName().equals(name));
    return process == null ? null : process.getUuid();
  }

  private static Set<MiningProcessProvider> providers(MiningProcess process, Object key)
      throws MiningProcessNotFoundException {
    if (process == null) {
      throw new MiningProcessNotFoundException("No mining process " + key);
    }
    return process.getMiningProcessProviders();
  }

  @Override
  public Set<MiningProcessProvider> getProcessProviders(Long id)
      throws MiningProcessNotFoundException, InsufficientPrivilegesException {
    return providers(getById(id), id);
  }

  @Override
  public Set<MiningProcessProvider> getProcessProvidersByLogId(String logId)
      throws MiningProcessNotFoundException, InsufficientPrivilegesException {
    return providers(getByLogId(logId), logId);
  }

  @Override
  public Set<MiningProcessProvider> getProcessProvidersByUuid(String uuid) throws MiningProcessNotFoundException {
    return providers(find(p -> p.getUuid().equals(uuid)), uuid);
  }

  @Override
  public MiningSyncSchedule getProcessSyncSchedule(Long id) {
    MiningProcess process = stored(id);
    return process == null ? null : process.getSyncSchedule();
  }

  @Override
  public boolean isMiningProcessActivityFieldACustomAttribute(String uuid) throws MiningProcessNotFoundException {
    return getProcessProvidersByUuid(uuid).stream()
        .filter(p -> p.getProviderType() == MiningProcessProvider.MiningProcessProviderType.EVENT)
        .flatMap(p -> p.getMiningProcessFields().stream())
        .anyMatch(f -> f.getSemanticInMining() == MiningDataSemanticType.ACTION && f.getDatasetField() != null
            && f.getDatasetField().getDatasetCustomFieldInfo() != null);
  }

  // ---- changes ----

  @Override
  public RoleMap getRoleMap(Long id) throws InsufficientPrivilegesException, ObjectNotFoundException {
    MiningProcess process = getById(id);
    if (process == null) {
      throw new ObjectNotFoundException(id, "Mining process");
    }
    return process.getRoleMap();
  }

  @Override
  public void setRoleMap(Long id, RoleMap roleMap, boolean isForCreate) throws InsufficientPrivilegesException {
    MiningProcess process = stored(id);
    if (!isForCreate) {
      checkUserHasRolePrivilegesForProcess(process, Roles.MINING_PROCESS_ANALYST);
    }
    process.setRoleMap(roleMap);
  }

  @Override
  public void update(MiningProcess process) throws InsufficientPrivilegesException {
    update(process, false);
  }

  @Override
  public void update(MiningProcess process, boolean checkNameIsUnique) throws InsufficientPrivilegesException {
    checkUserHasRolePrivilegesForProcess(process, Roles.MINING_PROCESS_ANALYST);
    if (checkNameIsUnique && find(p -> p.getName().equals(process.getName()) && !p.getId().equals(process.getId())) != null) {
      throw new IllegalArgumentException("A mining process named " + process.getName() + " already exists");
    }
    save(process);
  }

  @Override
  public void delete(Long id) throws InsufficientPrivilegesException {
    MiningProcess process = stored(id);
    if (process != null) {
      checkAnalystOrDataSteward(process);
      processes.remove(id);
      writeRow(process, true);
    }
  }

  // ---- ad hoc events and field alerts ----

  @Override
  public List<MiningProcessAdHocEvent> getByMiningProcessId(Long id) {
    MiningProcess process = stored(id);
    return process == null ? List.of() : new ArrayList<>(process.getMiningProcessAdhocEvents());
  }

  @Override
  public boolean dismissAdHocEvents(Long id) {
    MiningProcess process = stored(id);
    if (process == null) {
      return false;
    }
    process.getMiningProcessAdhocEvents().forEach(e -> e.setIsDismissed(true));
    return true;
  }

  @Override
  public boolean delete(String miningProcessUuid, Set<Long> fieldAlertIds) {
    MiningProcess process = find(p -> Objects.equals(p.getUuid(), miningProcessUuid));
    if (process == null) {
      return false;
    }
    process.getMiningProcessFieldAlerts().removeIf(a -> fieldAlertIds.contains(a.getId()));
    return true;
  }
}
