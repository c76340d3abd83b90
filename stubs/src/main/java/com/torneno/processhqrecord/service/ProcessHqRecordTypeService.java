// Stand-in for the platform's Process HQ record type settings.
package com.torneno.processhqrecord.service;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.processhqrecord.entities.ProcessHqRecordTypeEntity;
import com.torneno.processhqrecord.model.ShowInDataFabricOverride;
import com.torneno.record.StandInRecordData;
import com.torneno.record.domain.RecordTypeDefinition;
import com.torneno.record.service.DataStewardPrivilegeEscalator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * One entity per record type of the data set, changed by data governors or the record type's data stewards.
 */
public class ProcessHqRecordTypeService {
  private static final Map<String, ProcessHqRecordTypeEntity> ENTITIES = new ConcurrentHashMap<>();
  private static volatile Consumer<ProcessHqRecordTypeEntity> writer = e -> { };
  private final DataStewardPrivilegeEscalator escalator;

  public ProcessHqRecordTypeService(DataStewardPrivilegeEscalator escalator) {
    this.escalator = escalator;
  }

  /** Where changed entities go (the database seeding sets it). */
  public static void setWriter(Consumer<ProcessHqRecordTypeEntity> newWriter) {
    writer = newWriter;
  }

  public static ProcessHqRecordTypeEntity entity(RecordTypeDefinition def) {
    return ENTITIES.computeIfAbsent(def.getUuid(), u -> new ProcessHqRecordTypeEntity(def));
  }

  public ProcessHqRecordTypeEntity getByRootRecordTypeUuid(String uuid) throws ObjectNotFoundException {
    RecordTypeDefinition def = StandInRecordData.recordType(uuid);
    if (def == null) {
      throw new ObjectNotFoundException(uuid, "Record type");
    }
    return entity(def);
  }

  private ProcessHqRecordTypeEntity forChange(String uuid) throws ObjectNotFoundException, InsufficientPrivilegesException {
    ProcessHqRecordTypeEntity entity = getByRootRecordTypeUuid(uuid);
    if (!escalator.doesCurrentUserHaveDataGovernorAccess() && !escalator.doesCurrentUserHaveFullRecordViewerAccess(uuid)) {
      throw new InsufficientPrivilegesException("Cannot change the settings of record type " + uuid);
    }
    return entity;
  }

  public void setRecordNameOverride(String uuid, String name) throws ObjectNotFoundException, InsufficientPrivilegesException {
    ProcessHqRecordTypeEntity entity = forChange(uuid);
    entity.setRecordNameOverride(name);
    writer.accept(entity);
  }

  public void setShowInDataFabricOverride(String uuid, boolean show)
      throws ObjectNotFoundException, InsufficientPrivilegesException {
    ProcessHqRecordTypeEntity entity = forChange(uuid);
    entity.setShowInDataFabricOverrideByte((show ? ShowInDataFabricOverride.SHOW_IN_DATA_FABRIC
        : ShowInDataFabricOverride.HIDE_IN_DATA_FABRIC).getOverrideByte());
    writer.accept(entity);
  }

  public void bulkSetShowInDataFabricOverride(List<String> uuids, boolean show)
      throws ObjectNotFoundException, InsufficientPrivilegesException {
    for (String uuid : uuids) {
      setShowInDataFabricOverride(uuid, show);
    }
  }
}
