/*
 * Collects governance record type values through chained setters and turns them into an immutable
 * GovernanceRecordType in build. Each setter only stores its value and returns the builder, so
 * calls can come in any order and a later call overwrites an earlier one. All resolution happens
 * in build. A missing subtype falls back to the NONE code, and the raw visibility flag is combined
 * with an optional override byte before either reaches the record.
 */
package com.torneno.processHq.governance.model;

import com.torneno.processhqrecord.model.ShowInDataFabricOverride;
import com.torneno.record.recordevents.RecordEventsCfg;
import com.torneno.record.sources.RecordSourceSubType;

public class GovernanceRecordTypeBuilder {
    private Long id;
    private String uuid;
    private String name;
    private String description;
    private String pluralName;
    private String urlStub;
    /**
     * The subtype is boxed so that build can tell "never set" (null) apart from a set code.
     */
    private Byte sourceTypeByte;
    private Byte sourceSubTypeByte;
    private String sourceUuid;
    /**
     * Defaults to false when never set; an override byte can still force the final value either
     * way.
     */
    private boolean isVisibleInDataFabric;
    private RecordEventsCfg recordEventsConfig;
    private Long dataStewardUsersCount;
    private Long dataStewardGroupsCount;
    /**
     * Only build reads this field, to compute visibility; it is not copied into the built record.
     */
    private Byte showInDataFabricOverrideByte;

    public GovernanceRecordTypeBuilder id(Long id) {
        this.id = id;
        return this;
    }

    public GovernanceRecordTypeBuilder uuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public GovernanceRecordTypeBuilder name(String name) {
        this.name = name;
        return this;
    }

    public GovernanceRecordTypeBuilder description(String description) {
        this.description = description;
        return this;
    }

    public GovernanceRecordTypeBuilder pluralName(String pluralName) {
        this.pluralName = pluralName;
        return this;
    }

    public GovernanceRecordTypeBuilder urlStub(String urlStub) {
        this.urlStub = urlStub;
        return this;
    }

    public GovernanceRecordTypeBuilder sourceTypeByte(byte sourceTypeByte) {
        this.sourceTypeByte = sourceTypeByte;
        return this;
    }

    public GovernanceRecordTypeBuilder sourceSubTypeByte(byte sourceSubTypeByte) {
        this.sourceSubTypeByte = sourceSubTypeByte;
        return this;
    }

    public GovernanceRecordTypeBuilder sourceUuid(String sourceUuid) {
        this.sourceUuid = sourceUuid;
        return this;
    }

    public GovernanceRecordTypeBuilder isVisibleInDataFabric(boolean isVisibleInDataFabric) {
        this.isVisibleInDataFabric = isVisibleInDataFabric;
        return this;
    }

    public GovernanceRecordTypeBuilder recordEventsCfg(RecordEventsCfg recordEventsConfig) {
        this.recordEventsConfig = recordEventsConfig;
        return this;
    }

    public GovernanceRecordTypeBuilder dataStewardUsersCount(Long dataStewardUsersCount) {
        this.dataStewardUsersCount = dataStewardUsersCount;
        return this;
    }

    public GovernanceRecordTypeBuilder dataStewardGroupsCount(Long dataStewardGroupsCount) {
        this.dataStewardGroupsCount = dataStewardGroupsCount;
        return this;
    }

    public GovernanceRecordTypeBuilder showInDataFabricOverride(Byte showInDataFabricOverrideByte) {
        this.showInDataFabricOverrideByte = showInDataFabricOverrideByte;
        return this;
    }

    /**
     * Each call makes a new record from the builder's current state. One builder can therefore
     * produce several records, and later setter calls do not affect records already built.
     */
    public GovernanceRecordType build() {
        return new GovernanceRecordType(
                id,
                uuid,
                name,
                description,
                pluralName,
                urlStub,
                sourceTypeByte,
                // An unset source subtype defaults to NONE.
                sourceSubTypeByte == null
                        ? RecordSourceSubType.NONE.getCode()
                        : sourceSubTypeByte,
                sourceUuid,
                getDataFabricVisibility(isVisibleInDataFabric, showInDataFabricOverrideByte),
                recordEventsConfig,
                dataStewardUsersCount,
                dataStewardGroupsCount
        );
    }

    /**
     * An override equal to the SHOW code beats the flag and returns true, the HIDE code forces
     * false, and null or any other byte falls through to the flag. For example, flag false with
     * the SHOW code gives true, flag true with the HIDE code gives false, and flag true with null
     * gives true. Calling equals on the enum's byte means a null override matches neither case.
     */
    private boolean getDataFabricVisibility(boolean isVisibleInDataFabric, Byte showInDataFabricOverrideByte) {
        if (ShowInDataFabricOverride.SHOW_IN_DATA_FABRIC.getOverrideByte().equals(showInDataFabricOverrideByte)) {
            return true;
        }
        else if (ShowInDataFabricOverride.HIDE_IN_DATA_FABRIC.getOverrideByte().equals(showInDataFabricOverrideByte)) {
            return false;
        }
        return isVisibleInDataFabric;
    }
}
