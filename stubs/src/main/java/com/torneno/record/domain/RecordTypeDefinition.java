// Stand-in for the platform's record type definition (table record_type).
package com.torneno.record.domain;

import com.torneno.record.recordevents.RecordEventsCfg;
import com.torneno.record.relatedrecords.ReadOnlyRecordRelationship;
import com.torneno.record.sources.RecordSourceSubType;
import com.torneno.record.sources.RecordSourceType;
import com.torneno.security.acl.Role;
import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RmEntry;
import com.torneno.security.user.StandInDirectory;
import com.torneno.type.refs.RecordsReplicaDataType;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Uuid, names, source, fields, relationships and the role map of its data stewards.
 */
@Entity
@Table(name = "record_type")
@Getter
@Setter
public class RecordTypeDefinition implements ReadOnlyRecordTypeDefinition, Serializable {
  @Id
  private Long id;
  @Column(unique = true)
  private String uuid;
  private String name;
  private String pluralName;
  private String description;
  private String urlStub;
  private Boolean isVisibleInDataFabric;
  private String sourceTypeStr;
  @Convert(converter = RecordEventsCfg.EventRecordTypeUuidConverter.class)
  @Column(name = "events_record_type_uuid")
  private RecordEventsCfg recordEventsConfig;
  @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
  @JoinColumn(name = "record_type_id")
  private Set<RecordSourceCfg> sourceCfgs = new HashSet<>();
  @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, orphanRemoval = true)
  @JoinTable(name = "record_type_rm", joinColumns = @JoinColumn(name = "record_type_id"),
      inverseJoinColumns = @JoinColumn(name = "rm_entry_id"))
  private Set<RmEntry> roleMapEntries = new HashSet<>();
  @Transient
  private List<Field> fields = new ArrayList<>();
  @Transient
  private List<ReadOnlyRecordRelationship> recordRelationshipCfgsReadOnly = new ArrayList<>();

  /** A field of the record type: uuid, name and one of INTEGER, DECIMAL, TEXT, TIMESTAMP. */
  @Getter
  @AllArgsConstructor
  public static class Field implements Serializable {
    private final String uuid;
    private final String name;
    private final String type;
  }

  public RoleMap getRoleMap() {
    RoleMap.Builder builder = RoleMap.builder();
    for (RmEntry e : roleMapEntries) {
      Role role = Role.getRoleById(e.getRoleId());
      e.getGroupIds().forEach(g -> builder.groups(role, g));
      for (Long userId : e.getUserIds()) {
        StandInDirectory.users().stream().filter(u -> u.getRdbmsId().equals(userId)).findFirst()
            .ifPresent(u -> builder.users(role, u.getUsername()));
      }
    }
    return builder.build();
  }

  /** Replaces the entries of the roles that the given map holds; other roles stay. */
  public void putRoleMap(RoleMap roleMap) {
    roleMap.getEntriesByRole().forEach((role, entry) -> {
      roleMapEntries.removeIf(e -> e.getRoleId() == role.getId());
      RmEntry rm = new RmEntry(role.getId());
      entry.getUsernames().forEach(n -> rm.getUserIds().add(StandInDirectory.user(n).getRdbmsId()));
      rm.getGroupIds().addAll(entry.getGroupIds());
      roleMapEntries.add(rm);
    });
  }

  public static RecordTypeDefinition fromJson(JsonObject o) {
    RecordTypeDefinition d = new RecordTypeDefinition();
    d.id = o.get("id").getAsLong();
    d.uuid = o.get("uuid").getAsString();
    d.name = o.get("name").getAsString();
    d.pluralName = o.get("pluralName").getAsString();
    d.description = o.get("description").getAsString();
    d.urlStub = o.get("urlStub").getAsString();
    d.isVisibleInDataFabric = o.get("isVisibleInDataFabric").getAsBoolean();
    d.sourceTypeStr = RecordsReplicaDataType.QNAME.toString();
    if (o.has("recordEventsRecordTypeUuid")) {
      d.recordEventsConfig = new RecordEventsCfg(o.get("recordEventsRecordTypeUuid").getAsString());
    }
    d.sourceCfgs.add(new RecordSourceCfg(RecordSourceType.valueOf(o.get("sourceType").getAsString()).getCode(),
        RecordSourceSubType.valueOf(o.get("sourceSubType").getAsString()).getCode(), o.get("sourceUuid").getAsString()));
    for (JsonElement e : o.getAsJsonArray("fields")) {
      JsonObject f = e.getAsJsonObject();
      d.fields.add(new Field(f.get("uuid").getAsString(), f.get("name").getAsString(), f.get("type").getAsString()));
    }
    for (JsonElement e : o.getAsJsonArray("relationships")) {
      JsonObject r = e.getAsJsonObject();
      d.recordRelationshipCfgsReadOnly.add(new ReadOnlyRecordRelationship(r.get("uuid").getAsString(),
          r.get("name").getAsString(), r.get("targetRecordTypeUuid").getAsString(), r.get("type").getAsString(),
          r.get("sourceField").getAsString(), r.get("targetField").getAsString()));
    }
    RoleMap.Builder roles = RoleMap.builder();
    for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("roleMap").entrySet()) {
      Role role = Role.getRoleByName(e.getKey().toLowerCase());
      e.getValue().getAsJsonObject().getAsJsonArray("users").forEach(u -> roles.users(role, u.getAsString()));
      e.getValue().getAsJsonObject().getAsJsonArray("groups").forEach(g -> roles.groups(role, g.getAsLong()));
    }
    d.putRoleMap(roles.build());
    return d;
  }
}
