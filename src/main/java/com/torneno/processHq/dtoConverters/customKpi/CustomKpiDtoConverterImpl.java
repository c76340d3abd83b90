/*
 * Converts custom KPI data both ways between the DTO form and the MiningKpi entity graph.
 * convertFromDto builds a new entity, resolves audit users and subscribers through the user
 * service, rebuilds thresholds with their alerts, and sets each child's back-reference to its
 * owner. convertFromEntity does the reverse and names default KPIs from resource strings. In both
 * directions the KPI-type-specific part goes to the first injected type converter that accepts the
 * KPI, so list order decides the winner when several match. convertFromEntityList runs
 * convertFromEntity on each entity and collects the resulting values.
 */
package com.torneno.processHq.dtoConverters.customKpi;

import com.torneno.core.expr.portable.cdt.ProcessMiningCustomKpiDisplayType;
import com.torneno.core.expr.portable.string.Strings;
import com.torneno.core.util.FluentValueList;
import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.dtoConverters.ProcessMiningFilterGroupConverter;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.util.DefaultKpiUtil;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.KpiAggregationType;
import com.torneno.processHq.persistence.entities.customKpi.KpiDisplayType;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiAlert;
import com.torneno.processHq.persistence.entities.customKpi.alert.MiningKpiThreshold;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.utils.text.MiningKpiResourceStringAccessor;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.user.User;
import com.torneno.security.user.service.UserService;
import com.torneno.type.cdt.value.ProcessMiningAlertDto;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;
import com.torneno.type.cdt.value.ProcessMiningThresholdDto;
import com.torneno.type.refs.UserRef;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

public class CustomKpiDtoConverterImpl implements CustomKpiDtoConverter {

    /**
     * Searched in list order by both conversion directions; only the first converter whose
     * can-convert check passes is used, and if none passes the KPI type is simply left unset.
     */
    private final List<CustomKpiTypeDtoConverter> kpiTypeConverters;
    private final UserService userService;
    private final MiningKpiResourceStringAccessor miningKpiResourceStringAccessor;
    private final ProcessMiningScopeDtoConverter processMiningScopeDtoConverter;

    public CustomKpiDtoConverterImpl(List<CustomKpiTypeDtoConverter> kpiTypeConverters,
                                     UserService userService,
                                     MiningKpiResourceStringAccessor miningKpiResourceStringAccessor,
                                     ProcessMiningScopeDtoConverter processMiningScopeDtoConverter) {
        this.kpiTypeConverters = kpiTypeConverters;
        this.userService = userService;
        this.miningKpiResourceStringAccessor = miningKpiResourceStringAccessor;
        this.processMiningScopeDtoConverter = processMiningScopeDtoConverter;
    }

    @Override
    public MiningKpi convertFromDto(ProcessMiningCustomKpiDto kpiDto) {
        MiningKpi kpiEntity = new MiningKpi();

        Long kpiId = kpiDto.getId();
        // Only positive ids are copied; a new KPI arriving with id null or 0 keeps the entity's id
        // unset.
        if (kpiId != null && kpiId > 0L) {
            kpiEntity.setId(kpiId);
        }
        kpiEntity.setName(kpiDto.getName());
        kpiEntity.setDescription(kpiDto.getDescription());
        // Two or more display types collapse to BOTH whatever they are; a single one is matched by
        // enum name. An empty list makes get(0) throw IndexOutOfBoundsException, and a name with
        // no KpiDisplayType constant makes valueOf throw IllegalArgumentException.
        if (kpiDto.getDisplayType().size() > 1) {
            kpiEntity.setDisplayType(KpiDisplayType.BOTH);
        } else {
            kpiEntity.setDisplayType(KpiDisplayType.valueOf(String.valueOf(kpiDto.getDisplayType().get(0))));
        }
        ProcessMiningFilterGroup filterGroup = kpiDto.getFilterGroup();
        kpiEntity.setMiningFilterGroup(ProcessMiningFilterGroupConverter.convertToFilterGroup(filterGroup));
        // The filter group points back at its owning KPI, which the converted group cannot know by
        // itself.
        kpiEntity.getMiningFilterGroup().setMiningKpi(kpiEntity);
        AuditInfo auditInfo = new AuditInfo();

        // Ends as the updater's uuid when updatedBy is not blank, otherwise the creator's,
        // otherwise null; scope conversion below receives it.
        String userUuid = null;
        auditInfo.setCreatedTs(kpiDto.getCreatedTs());
        if (!Strings.isBlank(kpiDto.getCreatedBy())) {
            UserRef createdByUser = userService.getUserRef(kpiDto.getCreatedBy());
            auditInfo.setCreatedBy(createdByUser);
            userUuid = createdByUser.getUuid();
        }
        auditInfo.setUpdatedTs(kpiDto.getUpdatedTs());
        if (!Strings.isBlank(kpiDto.getUpdatedBy())) {
            UserRef modifiedByUser = userService.getUserRef(kpiDto.getUpdatedBy());
            auditInfo.setUpdatedBy(modifiedByUser);
            userUuid = modifiedByUser.getUuid();
        }

        kpiEntity.setAuditInfo(auditInfo);

        // BooleanUtils.isTrue turns a null Boolean into false, so a missing flag means not default
        // and not pinned.
        kpiEntity.setDefaultKpi(BooleanUtils.isTrue(kpiDto.isDefaultKpi()));
        kpiEntity.setPinned(BooleanUtils.isTrue(kpiDto.isIsPinned()));

        kpiEntity.setMiningScope(processMiningScopeDtoConverter.convertToScopeFromDto(kpiDto.getScope(), userUuid));

        String defaultAggregation = kpiDto.getDefaultAggregation();
        // A null or empty aggregation leaves it unset; any other text must exactly match a
        // KpiAggregationType constant or valueOf throws IllegalArgumentException.
        if (!StringUtils.isEmpty(defaultAggregation)) {
            kpiEntity.setDefaultAggregation(KpiAggregationType.valueOf(defaultAggregation));
        }

        convertToThresholdAndAlertEntities(kpiDto, kpiEntity);

        convertSubscribersToEntity(kpiDto, kpiEntity);

        // Both the KPI type and every field returned by the matching converter get a
        // back-reference to this entity before being attached.
        kpiTypeConverters.stream().filter(converter -> converter.canConvertFromDto(kpiDto)).findFirst()
                .ifPresent(converter -> {
                    CustomKpiTypeDtoConverter.KpiTypeAndFields kpiTypeAndFields = converter.convertFromDto(kpiDto);
                    MiningKpiType kpiType = kpiTypeAndFields.getKpiType();
                    kpiType.setMiningKpi(kpiEntity);
                    kpiEntity.setKpiType(kpiType);
                    Set<MiningKpiField> fields = kpiTypeAndFields.getFields();
                    fields.forEach(field -> field.setMiningKpi(kpiEntity));
                    kpiEntity.setFields(fields);
                });
        return kpiEntity;
    }

    /**
     * Usernames are de-duplicated through a HashSet, resolved to user refs, then to users; an
     * empty list leaves the entity's subscribers unset.
     */
    private void convertSubscribersToEntity(ProcessMiningCustomKpiDto kpiDto, MiningKpi kpiEntity) {
        List<String> subscriberUsernames = kpiDto.getSubscribers();
        if (!subscriberUsernames.isEmpty()) {
            Set<UserRef> subscriberUserRefs = userService.getUserRefs(new HashSet<>(subscriberUsernames));
            Set<User> subscribers = new HashSet<>(userService.getUsers(subscriberUserRefs).values());
            kpiEntity.setSubscribers(subscribers);
        }
    }

    /**
     * A null or empty threshold list leaves thresholds unset. Results are collected into sets, so
     * the entities' equality decides whether two converted thresholds or alerts both survive.
     */
    private void convertToThresholdAndAlertEntities(ProcessMiningCustomKpiDto kpiDto, MiningKpi kpiEntity) {
        List<ProcessMiningThresholdDto> dtoThresholds = kpiDto.getThresholds();
        if (!CollectionUtils.isEmpty(dtoThresholds)) {
            Set<MiningKpiThreshold> thresholds = dtoThresholds.stream()
                    .map(thresholdDto -> {
                        MiningKpiThreshold threshold = new MiningKpiThreshold();
                        // A null id or Integer.MIN_VALUE marks a threshold as not yet saved, so no
                        // id is set; the same rule applies to alerts below.
                        if (!(thresholdDto.getId() == null || thresholdDto.getId() == Integer.MIN_VALUE)) {
                            threshold.setId(thresholdDto.getId());
                        }
                        threshold.setName(thresholdDto.getName());
                        threshold.setThresholdValue(thresholdDto.getValue());
                        threshold.setDisplayOnGraph(thresholdDto.isDisplayOnGraph());
                        threshold.setMiningKpi(kpiEntity);

                        List<ProcessMiningAlertDto> dtoAlerts = thresholdDto.getAlerts();
                        if (!CollectionUtils.isEmpty(dtoAlerts)) {
                            Set<MiningKpiAlert> alerts = dtoAlerts.stream().map(alertDto -> {
                                MiningKpiAlert alert = new MiningKpiAlert();
                                if (!(alertDto.getId() == null || alertDto.getId() == Integer.MIN_VALUE )) {
                                    alert.setId(alertDto.getId());
                                }
                                // Alerts point back at their threshold, which in turn points back
                                // at the KPI.
                                alert.setMiningKpiThreshold(threshold);
                                alert.setEnabled(alertDto.isEnabled());
                                return alert;
                            }).collect(Collectors.toSet());
                            threshold.setAlerts(alerts);
                        }
                        return threshold;
                    }).collect(Collectors.toSet());
            kpiEntity.setThresholds(thresholds);

        }
    }

    @Override
    public ProcessMiningCustomKpiDto convertFromEntity(MiningKpi kpiEntity) {
        ProcessMiningCustomKpiDto kpiDto = new ProcessMiningCustomKpiDto();
        kpiDto.setId(kpiEntity.getId());
        MiningScope scope = kpiEntity.getMiningScope();
        ProcessMiningScopeDto scopeDto = processMiningScopeDtoConverter.convertToDtoFromScope(scope);
        kpiDto.setScope(scopeDto);

        MiningProcess miningProcess = scope.getMiningProcess();
        kpiDto.setLogId(miningProcess.getLogId());
        kpiDto.setMiningProcessId(miningProcess.getId());
        kpiDto.setMiningProcessUuid(miningProcess.getUuid());

        kpiDto.setIsPinned(kpiEntity.isPinned());

        kpiDto.setName(getNameForKpi(kpiEntity));
        kpiDto.setDescription(kpiEntity.getDescription());
        // Mirrors convertFromDto: BOTH expands to ABSOLUTE then PERCENTAGE, and any other value
        // maps by enum name.
        if (kpiEntity.getDisplayType() == KpiDisplayType.BOTH) {
            List<ProcessMiningCustomKpiDisplayType> displayTypes = Arrays.asList(
                    ProcessMiningCustomKpiDisplayType.ABSOLUTE,
                    ProcessMiningCustomKpiDisplayType.PERCENTAGE
            );
            kpiDto.setDisplayType(displayTypes);
        } else {
            kpiDto.setDisplayType(Collections.singletonList(
                    ProcessMiningCustomKpiDisplayType.valueOf(kpiEntity.getDisplayType().name())));
        }
        MiningFilterGroup kpiFilterGroup = kpiEntity.getMiningFilterGroup();
        if (kpiFilterGroup != null) {
            kpiDto.setFilterGroup(ProcessMiningFilterGroupConverter.convertFilterGroupToDto(kpiFilterGroup));
        }
        AuditInfo auditInfo = kpiEntity.getAuditInfo();
        kpiDto.setCreatedBy(auditInfo.getCreatedByUsername());
        kpiDto.setCreatedTs(auditInfo.getCreatedTs());
        kpiDto.setUpdatedBy(auditInfo.getUpdatedByUsername());
        kpiDto.setUpdatedTs(auditInfo.getUpdatedTs());

        kpiDto.setDefaultKpi(kpiEntity.isDefaultKpi());
        kpiDto.setMiningProcessId(scope.getMiningProcess().getId());

        KpiAggregationType aggregationType = kpiEntity.getDefaultAggregation();
        if (aggregationType != null) {
            kpiDto.setDefaultAggregation(aggregationType.name());
        }

        // List order follows the iteration order of the entity's subscriber set.
        List<String> subscriberUsernames = kpiEntity.getSubscribers().stream().map(User::getUsername).toList();
        kpiDto.setSubscribers(subscriberUsernames);

        convertFromThresholdAndAlertEntities(kpiEntity, kpiDto);

        // With no matching type converter, the DTO's KPI type stays unset.
        kpiTypeConverters.stream().filter(converter -> converter.canConvertFromEntity(kpiEntity)).findFirst()
                .ifPresent(converter -> kpiDto.setKpiType(converter.convertFromEntity(kpiEntity)));

        return kpiDto;
    }

    /**
     * Only id and enabled are copied for each alert; DTO order follows set iteration order, and an
     * empty threshold or alert set leaves that DTO list unset.
     */
    private void convertFromThresholdAndAlertEntities(MiningKpi kpiEntity, ProcessMiningCustomKpiDto kpiDto) {
        Set<MiningKpiThreshold> thresholds = kpiEntity.getThresholds();
        if (!CollectionUtils.isEmpty(thresholds)) {
            List<ProcessMiningThresholdDto> thresholdDtos = thresholds.stream()
                    .map(threshold -> {
                        ProcessMiningThresholdDto thresholdDto = new ProcessMiningThresholdDto();
                        thresholdDto.setId(threshold.getId());
                        thresholdDto.setName(threshold.getName());
                        thresholdDto.setValue(threshold.getThresholdValue());
                        thresholdDto.setDisplayOnGraph(threshold.getDisplayOnGraph());

                        Set<MiningKpiAlert> alerts = threshold.getAlerts();
                        if (!CollectionUtils.isEmpty(alerts)) {
                            List<ProcessMiningAlertDto> alertDtos = alerts.stream().map(alert -> {
                                ProcessMiningAlertDto alertDto = new ProcessMiningAlertDto();
                                alertDto.setId(alert.getId());
                                alertDto.setEnabled(alert.isEnabled());
                                return alertDto;
                            }).toList();
                            thresholdDto.setAlerts(alertDtos);
                        }
                        return thresholdDto;
                    }).toList();
            kpiDto.setThresholds(thresholdDtos);
        }
    }

    @Override
    public String getNameForKpi(MiningKpi miningKpi) {
        // Default KPIs show a resource string instead of their stored name; other KPIs show the
        // stored name.
        return miningKpi.isDefaultKpi() ? getDefaultKpiString(miningKpi) : miningKpi.getName();
    }

    @Override
    public FluentValueList convertFromEntityList(List<MiningKpi> miningKpisList) {
        FluentValueList kpisValueList = new FluentValueList();

        for (MiningKpi kpi : miningKpisList) {
            ProcessMiningCustomKpiDto kpiDto = convertFromEntity(kpi);
            kpisValueList.add(kpiDto.toValue());
        }

        return kpisValueList;
    }

    /**
     * Checks average, then median case duration, then automation rate, returning the first match.
     * A default KPI matching none throws RuntimeException, which also propagates out of
     * convertFromEntity and convertFromEntityList.
     */
    private String getDefaultKpiString(MiningKpi miningKpi) {
        if (DefaultKpiUtil.isAverageCaseDurationDefaultKpi(miningKpi)) {
            return miningKpiResourceStringAccessor.getAverageCaseDuration();
        }
        if (DefaultKpiUtil.isMedianCaseDurationDefaultKpi(miningKpi)) {
            return miningKpiResourceStringAccessor.getMedianCaseDuration();
        }
        if (DefaultKpiUtil.isAutomationRateDefaultKpi(miningKpi)) {
            return miningKpiResourceStringAccessor.getAutomationRate();
        }
        throw new RuntimeException("Resource string not found for default kpi with id=" + miningKpi.getId());
    }
}
