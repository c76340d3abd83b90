/*
 * Holds an immutable snapshot of one governance record type: identity, display names, URL stub,
 * source type and subtype codes, source UUID, data fabric visibility, an optional record events
 * configuration and two data steward counts. GovernanceRecordTypeBuilder in this package calls the
 * constructor after it has resolved the subtype default and the visibility override. Values are
 * fixed at construction and never change afterwards. Equality and hashing cover all thirteen
 * fields, so two instances match only when every value matches.
 */
package com.torneno.processHq.governance.model;

import com.torneno.record.recordevents.RecordEventsCfg;

import java.util.Objects;

public class GovernanceRecordType {
    /**
     * These are the names of the two data steward count properties, and their text matches the
     * field names dataStewardUsersCount and dataStewardGroupsCount.
     */
    public static final String USERS_COUNT_PROPERTY = "dataStewardUsersCount";
    public static final String GROUPS_COUNT_PROPERTY = "dataStewardGroupsCount";

    private final Long id;
    private final String uuid;
    private final String name;
    private final String description;
    private final String pluralName;
    private final String urlStub;
    /**
     * Source type and subtype are stored as primitive byte codes, so they can never be null here;
     * the builder substitutes the NONE subtype code when no subtype was set.
     */
    private final byte sourceTypeByte;
    private final byte sourceSubTypeByte;
    private final String sourceUuid;
    /**
     * Holds the final visibility after any override has been applied; the raw flag and the
     * override byte are not kept.
     */
    private final boolean isVisibleInDataFabric;
    /**
     * This field is used only for equality, hashing and toString; callers can learn only whether
     * it is present, through getHasRecordEventsCfg.
     */
    private final RecordEventsCfg recordEventsCfg;
    /**
     * The counts are boxed Longs, so null is possible and equals treats it as different from zero.
     */
    private final Long dataStewardUsersCount;
    private final Long dataStewardGroupsCount;

    /**
     * Stores every argument as given, with no null checks or validation. Argument order must
     * follow the field order: several neighbours share a type (six Strings in a row, two bytes,
     * two Longs), so a swap would still compile.
     */
    public GovernanceRecordType(Long id, String uuid, String name, String description, String pluralName, String urlStub, byte sourceTypeByte,
            byte sourceSubTypeByte, String sourceUuid, boolean isVisibleInDataFabric, RecordEventsCfg recordEventsCfg, Long dataStewardUsersCount,
            Long dataStewardGroupsCount) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.description = description;
        this.pluralName = pluralName;
        this.urlStub = urlStub;
        this.sourceTypeByte = sourceTypeByte;
        this.sourceSubTypeByte = sourceSubTypeByte;
        this.sourceUuid = sourceUuid;
        this.isVisibleInDataFabric = isVisibleInDataFabric;
        this.recordEventsCfg = recordEventsCfg;
        this.dataStewardUsersCount = dataStewardUsersCount;
        this.dataStewardGroupsCount = dataStewardGroupsCount;
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPluralName() {
        return pluralName;
    }

    public String getUrlStub() {
        return urlStub;
    }

    public byte getSourceTypeByte() {
        return sourceTypeByte;
    }

    public byte getSourceSubTypeByte() {
        return sourceSubTypeByte;
    }

    public String getSourceUuid() {
        return sourceUuid;
    }

    public boolean isVisibleInDataFabric() {
        return isVisibleInDataFabric;
    }

    /**
     * Returns true whenever a configuration object was supplied, whatever its content.
     */
    public boolean getHasRecordEventsCfg() {
        return recordEventsCfg != null;
    }

    public Long getDataStewardUsersCount() {
        return dataStewardUsersCount;
    }

    public Long getDataStewardGroupsCount() {
        return dataStewardGroupsCount;
    }

    @Override
    public String toString() {
        // Prints recordEventsCfg through its own toString and leaves sourceUuid unquoted, unlike
        // the other strings.
        return "GovernanceRecordType{" +
                "id=" + id +
                ", uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", pluralName='" + pluralName + '\'' +
                ", urlStub='" + urlStub + '\'' +
                ", sourceTypeByte=" + sourceTypeByte +
                ", sourceSubTypeByte=" + sourceSubTypeByte +
                ", sourceUuid=" + sourceUuid +
                ", isVisibleInDataFabric=" + isVisibleInDataFabric +
                ", recordEventsCfg=" + recordEventsCfg +
                ", dataStewardUsersCount=" + dataStewardUsersCount +
                ", dataStewardGroupsCount=" + dataStewardGroupsCount +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class test means a subclass instance never equals a plain
        // GovernanceRecordType, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GovernanceRecordType that = (GovernanceRecordType) o;
        return sourceTypeByte == that.sourceTypeByte
                && sourceSubTypeByte == that.sourceSubTypeByte
                && isVisibleInDataFabric == that.isVisibleInDataFabric
                && Objects.equals(id, that.id)
                && Objects.equals(uuid, that.uuid)
                && Objects.equals(name, that.name)
                && Objects.equals(description, that.description)
                && Objects.equals(pluralName, that.pluralName)
                && Objects.equals(urlStub, that.urlStub)
                && Objects.equals(sourceUuid, that.sourceUuid)
                && Objects.equals(recordEventsCfg, that.recordEventsCfg)
                && Objects.equals(dataStewardUsersCount, that.dataStewardUsersCount)
                && Objects.equals(dataStewardGroupsCount, that.dataStewardGroupsCount);
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen fields that equals compares, boxing the bytes and the boolean,
        // so equal instances always share a hash code.
        return Objects.hash(
                id,
                uuid,
                name,
                description,
                pluralName,
                urlStub,
                sourceTypeByte,
                sourceSubTypeByte,
                sourceUuid,
                isVisibleInDataFabric,
                recordEventsCfg,
                dataStewardUsersCount,
                dataStewardGroupsCount
        );
    }
}
