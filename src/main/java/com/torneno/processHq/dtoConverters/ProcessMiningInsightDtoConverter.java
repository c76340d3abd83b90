/*
 * Translates process-mining insights between the DTO form exchanged with callers and the
 * persistence entities, in both directions. convertFromDto either loads the stored insight for a
 * positive id or starts a new one, then overwrites its fields from the DTO and attaches child
 * objects (savings config, findings, metrics, collab group, analysis timeframe), each pointing
 * back to the insight. convertFromInsight builds a fresh DTO from an entity. Findings in both
 * directions go through the injected list of finding converters, where the first converter that
 * accepts a finding handles it.
 */
package com.torneno.processHq.dtoConverters;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;
import com.torneno.core.expr.portable.cdt.ProcessMiningWarnOption;
import com.torneno.core.util.EntryValue;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.processHq.dtoConverters.insightFindings.ProcessMiningInsightFindingDtoConverter;
import com.torneno.processHq.dtoConverters.savings.MiningInsightSavingsCfgDtoConverter;
import com.torneno.processHq.persistence.entities.MiningAnalysisTimeframe;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.MiningInsightMetric;
import com.torneno.processHq.persistence.entities.ProcessMiningFilterGroupAnalysisTimePeriodType;
import com.torneno.processHq.persistence.entities.WarnFlagOption;
import com.torneno.processHq.persistence.entities.collab.CollabGroup;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.entities.savings.MiningInsightSavingsCfg;
import com.torneno.processHq.persistence.service.CollabGroupService;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.utils.UserNameUtils;
import com.torneno.type.cdt.value.ProcessMiningAnalysisTimeframeDto;
import com.torneno.type.cdt.value.ProcessMiningInsightDto;
import com.torneno.type.cdt.value.ProcessMiningInsightFindingDto;
import com.torneno.type.cdt.value.ProcessMiningPotentialSavingsCfgDto;
import com.torneno.type.cdt.value.bridge.FieldAddressableValue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessMiningInsightDtoConverter {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessMiningInsightDtoConverter.class);

    private final MiningInsightService miningInsightService;
    private final MiningKpiService miningKpiService;
    private final CollabGroupService collabGroupService;
    private final MiningInsightSavingsCfgDtoConverter savingsCfgDtoConverter;
    /**
     * Order matters: for each finding only the first converter whose canConvert check passes is
     * used, so a more specific converter must come before a general one.
     */
    private final List<ProcessMiningInsightFindingDtoConverter> insightFindingConverters;
    private final UserNameUtils userNameUtils;

    public ProcessMiningInsightDtoConverter(
        MiningInsightService miningInsightService,
        MiningKpiService miningKpiService,
        CollabGroupService collabGroupService,
        MiningInsightSavingsCfgDtoConverter savingsCfgDtoConverter,
        List<ProcessMiningInsightFindingDtoConverter> insightFindingConverters,
        UserNameUtils userNameUtils) {
        this.collabGroupService = collabGroupService;
        this.miningInsightService = miningInsightService;
        this.miningKpiService = miningKpiService;
        this.savingsCfgDtoConverter = savingsCfgDtoConverter;
        this.insightFindingConverters = insightFindingConverters;
        this.userNameUtils = userNameUtils;
    }

    /**
     * Reuses the stored entity for a positive id, so its existing children (for example the
     * timeframe) can be updated in place; an id of null, zero or below yields a new, unsaved
     * insight.
     */
    public MiningInsight convertFromDto(ProcessMiningInsightDto insightDto) throws InsufficientPrivilegesException {
        MiningInsight miningInsight;
        Long insightDtoId = insightDto.getId();

        if (insightDtoId != null && insightDtoId > 0) {
            miningInsight = miningInsightService.get(insightDtoId);
        } else {
            miningInsight = new MiningInsight();
        }
        // The KPI is always resolved again from the DTO's KPI id, replacing whatever the loaded
        // entity held.
        miningInsight.setMiningKpi(miningKpiService.get(insightDto.getMiningKpiId()));
        miningInsight.setName(insightDto.getName());
        miningInsight.setNotes(insightDto.getNotes());
        miningInsight.setCreatorUuid(insightDto.getCreatedBy());
        // A missing modified timestamp is stamped with the current time rather than left empty.
        if (insightDto.getModifiedTs() == null) {
            miningInsight.setModifyTs(System.currentTimeMillis());
        } else {
            miningInsight.setModifyTs(insightDto.getModifiedTs().getTime());
        }
        ProcessMiningWarnOption warnOption = insightDto.getWarnOption();
        // Maps by constant name, so the two warn-option types must keep matching names; a missing
        // option becomes NONE.
        miningInsight.setWarnFlagOption(
            warnOption != null ? WarnFlagOption.valueOf(warnOption.name()) : WarnFlagOption.NONE);
        Timestamp warnTs = insightDto.getWarnTs();
        // A missing warn timestamp becomes the current time here, while convertFromInsight turns a
        // null stored value into a null DTO field, so a null does not survive a round trip.
        miningInsight.setWarnFlagTs(warnTs != null ? warnTs.getTime() : System.currentTimeMillis());
        MiningInsightSavingsCfg savingsCfg = savingsCfgDtoConverter.convertFromDto(insightDto.getPotentialSavingsCfg());
        // The back-reference is set before the config is attached so both sides of the relation
        // agree.
        savingsCfg.setInsight(miningInsight);
        miningInsight.setSavingsCfg(savingsCfg);
        // Findings and metrics are rebuilt from the DTO each time, replacing any collections the
        // loaded entity had.
        miningInsight.setInsightFindings(getFindingsFromDto(insightDto, miningInsight));
        miningInsight.setInsightMetrics(getMetricsFromDto(insightDto));
        Long groupId = insightDto.getCollabGroupId();
        CollabGroup collabGroup;
        // A positive group id must resolve to an existing group or the whole conversion fails;
        // otherwise a new empty group is attached.
        if (groupId != null && groupId > 0) {
            collabGroup = collabGroupService.get(groupId);
            if (collabGroup == null) {
                throw new RuntimeException("Failed to get collab group with groupId: " + groupId);
            }
        } else {
            collabGroup = new CollabGroup();
        }
        miningInsight.setCollabGroup(collabGroup);
        // Runs last and requires the DTO to carry a non-null timeframe, since its fields are read
        // without a null check.
        updateMiningAnalysisTimeframe(insightDto, miningInsight);
        return miningInsight;
    }

    private static void updateMiningAnalysisTimeframe(ProcessMiningInsightDto insightDto, MiningInsight miningInsight) {
        ProcessMiningAnalysisTimeframeDto timeframe = insightDto.getTimeframe();
        MiningAnalysisTimeframe miningAnalysisTimeframe;
        // Keeps the existing timeframe entity of a loaded insight so it is updated rather than
        // replaced.
        if (miningInsight.getMiningAnalysisTimeframe() != null) {
            miningAnalysisTimeframe = miningInsight.getMiningAnalysisTimeframe();
        } else {
            miningAnalysisTimeframe = new MiningAnalysisTimeframe();
        }
        // The period is carried across by its text form; an absent period defaults to ALL_TIME.
        miningAnalysisTimeframe.setAnalysisTimePeriod(
            timeframe.getTimePeriod() != null ?
                ProcessMiningFilterGroupAnalysisTimePeriodType.fromText(timeframe.getTimePeriod().toString()) :
                ProcessMiningFilterGroupAnalysisTimePeriodType.ALL_TIME);
        // Start and end stay null when the DTO has none, so an open-ended range is preserved.
        miningAnalysisTimeframe.setAnalysisStartTs(
            timeframe.getStartTs() == null ?
                null :
                timeframe.getStartTs().getTime());
        miningAnalysisTimeframe.setAnalysisEndTs(
            timeframe.getEndTs() == null ?
                null :
                timeframe.getEndTs().getTime());
        miningAnalysisTimeframe.setInsight(miningInsight);
        miningInsight.setMiningAnalysisTimeframe(miningAnalysisTimeframe);
    }

    /**
     * Converts in input order; an exception on any element aborts the loop and no partial list is
     * returned.
     */
    public List<MiningInsight> convertFromDtoList(List<ProcessMiningInsightDto> dtos)
        throws InsufficientPrivilegesException {
        List<MiningInsight> miningInsights = new ArrayList<>();
        for (ProcessMiningInsightDto dto : dtos) {
            miningInsights.add(convertFromDto(dto));
        }
        return miningInsights;
    }

    /**
     * A finding that no converter accepts is skipped without notice, so the result can be shorter
     * than the DTO's list.
     */
    private List<MiningInsightFinding> getFindingsFromDto(ProcessMiningInsightDto insightDto, MiningInsight miningInsight) {
        List<MiningInsightFinding> insightFindings = new ArrayList<>();
        insightDto.getFindings().forEach(finding ->
            insightFindingConverters.stream()
                .filter(converter -> converter.canConvertFromDto(finding))
                .findFirst()
                .ifPresent(converter -> {
                    MiningInsightFinding insightFinding;
                    try {
                        insightFinding = converter.convertFromDto(finding);
                    } catch (InsufficientPrivilegesException e) {
                        LOGGER.error("Failed to Insight Findings from DTO", e);
                        throw new RuntimeException(e);
                    }
                    // Each converted finding is linked back to the insight being built.
                    insightFinding.setInsight(miningInsight);
                    insightFindings.add(insightFinding);
                }));
        return insightFindings;
    }

    private List<MiningInsightMetric> getMetricsFromDto(ProcessMiningInsightDto insightDto) {
        // Snapshot metrics must be field-addressable and wrap a dictionary; a null value yields an
        // empty list.
        final FieldAddressableValue metricsAsFieldAddressable = (FieldAddressableValue) insightDto.getSnapshotMetrics();
        if(metricsAsFieldAddressable == null){
            return List.of();
        }
        final FluentImmutableDictionary metricsMap =
            FluentImmutableDictionary.fromExistingImmutableDictionary(
                (ImmutableDictionary) metricsAsFieldAddressable.toValue_Value());
        // Each dictionary entry becomes one metric, keyed by the entry key with its value read as
        // a double; the returned list cannot be modified.
        return metricsMap.getEntries().entrySet().stream()
            .map(metric -> new MiningInsightMetric(
                metric.getKey(),
                ((EntryValue) metric.getValue()).getValue().doubleValue()))
            .toList();
    }

    /**
     * As below, with the investigation id set to the given one.
     */
    public ProcessMiningInsightDto convertFromInsight(MiningInsight miningInsight, Long investigationId) {
        ProcessMiningInsightDto insightDto = convertFromInsight(miningInsight);
        insightDto.setInvestigationId(investigationId);
        return insightDto;
    }

    /**
     * Requires the insight to have a KPI with a scope and a timeframe, since these are
     * dereferenced without checks.
     */
    public ProcessMiningInsightDto convertFromInsight(MiningInsight miningInsight) {
        ProcessMiningInsightDto insightDto = new ProcessMiningInsightDto();
        // Left null here; the two-argument overload fills it in afterwards.
        insightDto.setInvestigationId(null);
        insightDto.setId(miningInsight.getId());
        MiningKpi kpi = miningInsight.getMiningKpi();
        insightDto.setMiningKpiId(kpi.getId());
        insightDto.setMiningScopeId(kpi.getMiningScope().getId());
        insightDto.setName(miningInsight.getName());
        String notes = miningInsight.getNotes();
        if (notes != null) {
            insightDto.setNotes(notes);
        }
        insightDto.setCreatedBy(miningInsight.getCreatorUuid());
        // Resolves the creator's display name with a lookup on every conversion.
        insightDto.setCreatedByDisplayName(
            userNameUtils.getUsernameAndDisplayNameFromUuid(miningInsight.getCreatorUuid()).displayName());
        insightDto.setModifiedTs(new Timestamp(miningInsight.getModifyTs()));
        // Name-based mapping again; the stored option must have a same-named DTO constant.
        insightDto.setWarnOption(ProcessMiningWarnOption.valueOf(miningInsight.getWarnFlagOption().name()));
        insightDto.setWarnTs(
            miningInsight.getWarnFlagTs() == null ? null : new Timestamp(miningInsight.getWarnFlagTs()));
        ProcessMiningPotentialSavingsCfgDto savingsDto = savingsCfgDtoConverter.convertFromEntity(
            miningInsight.getSavingsCfg());
        insightDto.setPotentialSavingsCfg(savingsDto);
        insightDto.setFindings(getFindingsFromEntity(miningInsight));
        insightDto.setSnapshotMetrics(getMetricsFromEntity(miningInsight));
        MiningAnalysisTimeframe timeframe = miningInsight.getMiningAnalysisTimeframe();
        ProcessMiningAnalysisTimeframeDto timeframeDto = new ProcessMiningAnalysisTimeframeDto();
        // The stored period is turned back into the DTO enum through its text form, mirroring
        // updateMiningAnalysisTimeframe.
        timeframeDto.setTimePeriod(
            ProcessMiningFilterGroupAnalysisTimePeriod.fromValue(timeframe.getAnalysisTimePeriod().toString()));
        timeframeDto.setStartTs(
            timeframe.getAnalysisStartTs() == null ? null : new Timestamp(timeframe.getAnalysisStartTs()));
        timeframeDto.setEndTs(
            timeframe.getAnalysisEndTs() == null ? null : new Timestamp(timeframe.getAnalysisEndTs()));
        insightDto.setTimeframe(timeframeDto);

        CollabGroup group = miningInsight.getCollabGroup();
        // A missing collab group leaves the DTO's group id unset instead of failing.
        if (group != null) {
            insightDto.setCollabGroupId(group.getId());
        }
        return insightDto;
    }

    private List<ProcessMiningInsightFindingDto> getFindingsFromEntity(MiningInsight miningInsight) {
        List<ProcessMiningInsightFindingDto> findings = new ArrayList<>();
        // As in getFindingsFromDto, findings with no accepting converter are dropped.
        miningInsight.getInsightFindings().forEach(finding ->
            insightFindingConverters.stream()
                .filter(converter -> converter.canConvertFromInsight(finding))
                .findFirst()
                .ifPresent(converter -> findings.add(converter.convertFromInsightFinding(finding))));
        return findings;
    }

    private Value<ImmutableDictionary> getMetricsFromEntity(MiningInsight miningInsight) {
        // Metrics go into a dictionary keyed by metric key, each value typed as a double; a null
        // collection yields an empty dictionary.
        FluentImmutableDictionary metricsMap = FluentImmutableDictionary.create();
        if (miningInsight.getInsightMetrics() != null) {
            miningInsight.getInsightMetrics().forEach(metricEntity -> {
                metricsMap.put(metricEntity.getMetricKey(), Type.DOUBLE.valueOf(metricEntity.getMetricValue()));
            });
        }
        return metricsMap.toValue();
    }
}
