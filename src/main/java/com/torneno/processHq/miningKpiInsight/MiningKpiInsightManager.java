/*
 * Finds stored duration or count KPIs that track the same activity or direct sequence as a given
 * KPI or an insight's findings, and builds new KPIs of either type for that activity or sequence.
 * Matching and building both read the first field of a KPI or, failing that, the first activity
 * finding and then the first direct-sequence finding of an insight, with activity always checked
 * before sequence. Built KPIs get their scope from the scope service and their audit user from the
 * security context, get a name made unique within the scope, and are returned without being saved
 * here. Deleting records usage metrics first, and updating flags every insight linked to the KPI
 * when its fields, filters or type change.
 */
package com.torneno.processHq.miningKpiInsight;

import com.torneno.common.monitoring.ProductMetricsAggregatedDataCollector;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.exceptions.ObjectNotFoundException;
import com.torneno.processHq.dtoConverters.customKpi.util.DefaultKpiUtil;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.WarnFlagOption;
import com.torneno.processHq.persistence.entities.customKpi.KpiDisplayType;
import com.torneno.processHq.persistence.entities.customKpi.KpiMeasureOption;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.entities.customKpi.count.KpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.customKpi.duration.KpiDurationUnitOption;
import com.torneno.processHq.persistence.entities.customKpi.duration.MiningKpiTypeDuration;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.utils.text.MiningKpiResourceStringAccessor;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiningKpiInsightManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(MiningKpiInsightManager.class);

    /**
     * Metric keys used by deleteKpi: the base key, then the base plus "." plus the lower-cased KPI
     * type, then that typed key plus one of these two suffixes.
     */
    private static final String PROCESSHQ_PROCESS_INSIGHTS_KPI_DELETE_KEY = "processhq.processInsights.kpi.delete";
    private static final String HAS_INSIGHTS_KEY = ".hasInsights";
    private static final String DOES_NOT_HAVE_INSIGHTS_KEY = ".doesNotHaveInsights";

    /**
     * Resource keys for the default name of a built KPI; the activity, or the from and to
     * activities, are passed to the resource lookup as arguments.
     */
    private static String CREATE_ACTIVITY_KPI_NAME_KEY = "phq.analysis.insightBuilder.kpi.createActivityKpi.name";
    private static String CREATE_SEQUENCE_KPI_NAME_KEY = "phq.analysis.insightBuilder.kpi.createSequenceKpi.name";
    private static String CREATE_ACTIVITY_COUNT_KPI_NAME_KEY = "phq.analysis.insightBuilder.kpi.createActivityCountKpi.name";
    private static String CREATE_SEQUENCE_COUNT_KPI_NAME_KEY = "phq.analysis.insightBuilder.kpi.createSequenceCountKpi.name";

    private final MiningKpiService miningKpiService;
    private final SecurityContextProvider securityContextProvider;
    private final MiningScopeService miningScopeService;
    private final MiningKpiResourceStringAccessor miningKpiResourceStringAccessor;
    private final MiningInsightService miningInsightService;

    public MiningKpiInsightManager(MiningKpiService miningKpiService,
                                   SecurityContextProvider securityContextProvider,
                                   MiningScopeService miningScopeService,
                                   MiningKpiResourceStringAccessor miningKpiResourceStringAccessor,
                                   MiningInsightService miningInsightService) {
        this.miningKpiService = miningKpiService;
        this.miningInsightService = miningInsightService;
        this.securityContextProvider = securityContextProvider;
        this.miningScopeService = miningScopeService;
        this.miningKpiResourceStringAccessor = miningKpiResourceStringAccessor;
    }

    /**
     * Finds all duration KPIs in the MiningScope that measure the same attributes as either the kpiOrNull (if present)
     * or the insight. KPIs matched from kpiOrNull must have no filters applied to them. If neither kpiOrNull nor the
     * insight names an activity or sequence, the default case duration KPI is returned.
     */
    public List<MiningKpi> findMatchingDurationKpi(Long scopeId, MiningInsight insight, MiningKpi kpiOrNull) {

        // findMatchingKpiFromMiningKpi returns null only when the KPI's first field is neither an
        // activity nor a sequence field; an empty list is returned as it is, so the insight is not
        // consulted then.
        if (kpiOrNull != null) {
            List<MiningKpi> matchingKpisFromKpi = findMatchingKpiFromMiningKpi(scopeId, kpiOrNull, MiningKpiTypeDuration.class);
            if (matchingKpisFromKpi != null) {
                return matchingKpisFromKpi;
            }
        }

        // A null result means the insight has neither an activity nor a direct-sequence finding;
        // an empty result means it names one but no KPI matched, which is reported as null rather
        // than falling back to the default.
        List<MiningKpi> matchingKpisFromFindings = findMatchingKpiFromFindings(scopeId, insight, MiningKpiTypeDuration.class);
        if (matchingKpisFromFindings != null) {
            return matchingKpisFromFindings.isEmpty() ? null : matchingKpisFromFindings;
        }

        // Reached only when neither the KPI nor the insight names an activity or sequence; null if
        // the scope has no average case duration default KPI.
        MiningKpi defaultCaseDurationKpi = getDefaultCaseDurationKpi(scopeId);
        return defaultCaseDurationKpi != null ? List.of(defaultCaseDurationKpi) : null;
    }

    /**
     * Finds all count KPIs in the MiningScope that measure the same attributes as either the kpiOrNull (if present)
     * or the insight. KPIs matched from kpiOrNull must have no filters applied to them. Returns null if nothing matches.
     */
    public List<MiningKpi> findMatchingCountKpi(Long scopeId, MiningInsight insight, MiningKpi kpiOrNull) {

        if (kpiOrNull != null) {
            List<MiningKpi> matchingKpisFromKpi = findMatchingKpiFromMiningKpi(scopeId, kpiOrNull, MiningKpiTypeCount.class);
            if (matchingKpisFromKpi != null) {
                return matchingKpisFromKpi;
            }
        }

        // Same order as the duration lookup, but a count has no default KPI, so an insight naming
        // nothing also yields null.
        List<MiningKpi> matchingKpisFromFindings = findMatchingKpiFromFindings(scopeId, insight, MiningKpiTypeCount.class);
        if (matchingKpisFromFindings != null) {
            return matchingKpisFromFindings.isEmpty() ? null : matchingKpisFromFindings;
        }
        return null;
    }

    /**
     * Looks up KPIs of kpiType by the activity, or by the from and to activities, of the KPI's
     * first field, then keeps only those whose filter group has no activity filters and no
     * categorical attribute filters, so filtered variants are not reused.
     */
    private List<MiningKpi> findMatchingKpiFromMiningKpi(Long scopeId, MiningKpi kpi, Class<?> kpiType) {

        List<MiningKpi> matchingKpis = new ArrayList<>();
        MiningKpiFieldActivity activityField = getActivityFieldFromKpi(kpi);
        MiningKpiFieldSequence sequenceField = getSequenceFieldFromKpi(kpi);

        if (activityField != null) {
            matchingKpis.addAll(miningKpiService.getMiningKpisByScopeIdAndActivity(scopeId, activityField.getActivity(), kpiType));
        } else if (sequenceField != null) {
            matchingKpis.addAll(miningKpiService.getMiningKpisByScopeIdAndSequence(scopeId,
                sequenceField.getFromActivity(), sequenceField.getToActivity(), kpiType));
        } else {
            // Null tells the caller to fall back to the insight's findings.
            return null;
        }

        return matchingKpis.stream()
            .filter(
                mkpi -> mkpi.getMiningFilterGroup().getActivityFilters().isEmpty()
                    && mkpi.getMiningFilterGroup().getCategoricalAttributeFilters().isEmpty()
            )
            .toList();
    }

    /**
     * Returns null only when the insight has no activity or direct-sequence finding; otherwise the
     * service result, with a null from the service turned into an empty list. No filter check is
     * applied on this path.
     */
    private List<MiningKpi> findMatchingKpiFromFindings(Long scopeId, MiningInsight insight, Class<?> kpiType) {

        Optional<MiningActivityFinding> maybeActivityFinding = getActivityFindingFromInsight(insight);
        Optional<MiningDirectSequenceFinding> maybeSequenceFinding = getSequenceFindingFromInsight(insight);

        // If the insight has both kinds of finding, only the activity finding is used.
        if (maybeActivityFinding.isPresent()) {
            String activity = maybeActivityFinding.get().getActivity();
            List<MiningKpi> miningKpisByActivity = miningKpiService.getMiningKpisByScopeIdAndActivity(scopeId, activity, kpiType);
            return miningKpisByActivity != null ? miningKpisByActivity : List.of();

        } else if (maybeSequenceFinding.isPresent()) {
            String fromActivity = maybeSequenceFinding.get().getFromActivity();
            String toActivity = maybeSequenceFinding.get().getToActivity();
            List<MiningKpi> miningKpisBySequence = miningKpiService.getMiningKpisByScopeIdAndSequence(scopeId, fromActivity, toActivity, kpiType);
            return miningKpisBySequence != null ? miningKpisBySequence : List.of();
        }
        return null;
    }

    /**
     * Gets a duration KPI that matches either kpiOrNull (if present) or the problem with the insight.
     * If kpiOrNull is not present, then we instead use the insight to find the problem and create a
     * suitable duration KPI to track.
     */
    public MiningKpi getDurationKpiFromInsight(Long scopeId, MiningInsight insight, MiningKpi kpiOrNull)
        throws InsufficientPrivilegesException, ObjectNotFoundException {

        // Stays null when neither source names an activity or sequence. A non-null kpiOrNull
        // without such a field does not fall back to the insight.
        MiningKpi createdKpi = null;

        if (kpiOrNull != null) {
            MiningKpiFieldActivity activityField = getActivityFieldFromKpi(kpiOrNull);
            MiningKpiFieldSequence sequenceField = getSequenceFieldFromKpi(kpiOrNull);

            // The field object taken from kpiOrNull is placed into the new KPI as it is, not
            // rebuilt.
            if (activityField != null) {
                createdKpi = createActivityDurationKpi(scopeId, activityField);
            } else if (sequenceField != null) {
                createdKpi = createSequenceDurationKpi(scopeId, sequenceField);
            }

        } else {
            Optional<MiningActivityFinding> maybeActivityFinding = getActivityFindingFromInsight(insight);
            Optional<MiningDirectSequenceFinding> maybeSequenceFinding = getSequenceFindingFromInsight(insight);

            if (maybeActivityFinding.isPresent()) {
                createdKpi = createActivityDurationKpi(scopeId, maybeActivityFinding.get());
            } else if (maybeSequenceFinding.isPresent()) {
                createdKpi = createSequenceDurationKpi(scopeId, maybeSequenceFinding.get());
            }
        }
        // Example: if the scope already holds "X" and "X[1]", the name becomes "X[2]".
        if (createdKpi != null) {
            createdKpi.setName(deconflictKpiName(createdKpi));
        }

        return createdKpi;
    }

    /**
     * Gets a count KPI that matches either kpiOrNull (if present) or the problem with the insight.
     * If kpiOrNull is not present, then we instead use the insight to find the problem and create a
     * suitable count KPI to track.
     */
    public MiningKpi getCountKpiFromInsight(Long scopeId, MiningInsight insight, MiningKpi kpiOrNull)
        throws InsufficientPrivilegesException, ObjectNotFoundException {

        // Same flow as the duration variant, but the built KPI is an occurrence count instead of
        // an average duration.
        MiningKpi createdKpi = null;

        if (kpiOrNull != null) {
            MiningKpiFieldActivity activityField = getActivityFieldFromKpi(kpiOrNull);
            MiningKpiFieldSequence sequenceField = getSequenceFieldFromKpi(kpiOrNull);

            if (activityField != null) {
                createdKpi = createActivityCountKpi(scopeId, activityField);
            } else if (sequenceField != null) {
                createdKpi = createSequenceCountKpi(scopeId, sequenceField);
            }

        } else {
            Optional<MiningActivityFinding> maybeActivityFinding = getActivityFindingFromInsight(insight);
            Optional<MiningDirectSequenceFinding> maybeSequenceFinding = getSequenceFindingFromInsight(insight);

            if (maybeActivityFinding.isPresent()) {
                createdKpi = createActivityCountKpi(scopeId, maybeActivityFinding.get());
            } else if (maybeSequenceFinding.isPresent()) {
                createdKpi = createSequenceCountKpi(scopeId, maybeSequenceFinding.get());
            }
        }
        if (createdKpi != null) {
            createdKpi.setName(deconflictKpiName(createdKpi));
        }

        return createdKpi;
    }

    /**
     * Gets the default average case duration KPI for the given scope.
     */
    public MiningKpi getDefaultCaseDurationKpi(Long scopeId) {
        // Returns the first default KPI of the scope that DefaultKpiUtil accepts as the average
        // case duration, or null if none does. An AppianRuntimeException from the service is
        // logged and rethrown wrapped in a RuntimeException; other exceptions pass through
        // unchanged.
        try {
            return miningKpiService.getDefaultKpisByScopeId(scopeId).stream()
                .filter(DefaultKpiUtil::isAverageCaseDurationDefaultKpi)
                .findFirst()
                .orElse(null);
        } catch(AppianRuntimeException e) {
            LOGGER.error("Failed to get default KPI for processId: {}", scopeId, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Makes sure kpi name is unique within given scope.
     */
    public String deconflictKpiName(MiningKpi kpi) {
        // Needs the KPI's scope to be set; all KPI names in that scope count, including this KPI's
        // own stored name if it is already saved there.
        List<String> existingKpiNames = miningKpiService.getMiningKpisByScopeId(kpi.getMiningScope().getId())
            .stream()
            .map(MiningKpi::getName)
            .toList();

        String kpiName = kpi.getName();
        int index = 0;

        // The suffix is always built from the unchanged original name, so "A" becomes "A[1]", then
        // "A[2]", never "A[1][2]". With no conflict the name is returned unchanged.
        while (existingKpiNames.contains(kpiName)) {
            kpiName = kpi.getName() + "[" + ++index + "]";
        }

        return kpiName;
    }

    /**
     * A null id or an id with no stored KPI does nothing: no metrics are recorded and nothing is
     * deleted.
     */
    public void deleteKpi(Long kpiId) throws InsufficientPrivilegesException {
        if (kpiId != null) {
            // Linked insights are read before the delete so their count can go into the metric.
            List<MiningInsight> insightsForKpi = miningInsightService.getInsightsByKpiId(kpiId);
            MiningKpi miningKpi = miningKpiService.get(kpiId);
            if (miningKpi != null) {
                // The type's class simple name with "MiningKpiType" removed, lower-cased; for
                // example MiningKpiTypeDuration gives "duration", so the typed key is
                // "processhq.processInsights.kpi.delete.duration".
                String kpiType = miningKpi.getKpiType().getClass().getSimpleName()
                        .replace(MiningKpiType.class.getSimpleName(), "")
                        .trim()
                        .toLowerCase();

                String deleteMetricWithType = PROCESSHQ_PROCESS_INSIGHTS_KPI_DELETE_KEY + "." + kpiType;
                ProductMetricsAggregatedDataCollector.recordData
                        (PROCESSHQ_PROCESS_INSIGHTS_KPI_DELETE_KEY);
                ProductMetricsAggregatedDataCollector.recordData
                        (deleteMetricWithType);
                // With linked insights, the hasInsights key is recorded with the number of
                // insights as its value; otherwise the doesNotHaveInsights key is recorded once.
                if (!insightsForKpi.isEmpty()) {
                    ProductMetricsAggregatedDataCollector.recordData
                            (deleteMetricWithType + HAS_INSIGHTS_KEY, insightsForKpi.size());
                } else {
                    ProductMetricsAggregatedDataCollector.recordData
                            (deleteMetricWithType + DOES_NOT_HAVE_INSIGHTS_KEY);
                }
                // Runs only after all metrics above are recorded.
                miningKpiService.delete(kpiId);
            }
        }
    }

    /**
     * The stored copy must be read before the update below overwrites it, since the change check
     * compares against it. The filter group is compared with contentsEquals, while fields and type
     * use equals.
     */
    public void updateKpi(MiningKpi kpi) throws InsufficientPrivilegesException {
        // compare the fields, filters and KPI type to the kpi we fetch from the db
        // if they differ then add a warnflag to insights with this KPI
        MiningKpi persistedKpi = miningKpiService.get(kpi.getId());
        // Set the warn flag only if fields, filters or KPI type differ
        if (
                !persistedKpi.getFields().equals(kpi.getFields()) ||
                !persistedKpi.getMiningFilterGroup().contentsEquals(kpi.getMiningFilterGroup()) ||
                !persistedKpi.getKpiType().equals(kpi.getKpiType())
        ) {
            // Each linked insight gets the KPI_EDITED flag and its own current epoch-millisecond
            // timestamp, and all are written in one batch.
            List<MiningInsight> insightToUpdate = new ArrayList<>();
            miningInsightService.getInsightsByKpiId(kpi.getId()).forEach(insight -> {
                insight.setWarnFlagOption(WarnFlagOption.KPI_EDITED);
                insight.setWarnFlagTs(System.currentTimeMillis());
                insightToUpdate.add(insight);
            });
            // if there aren't any insights that use this KPI we can
            // skip the updateInsights() call
            if (!insightToUpdate.isEmpty()) {
                miningInsightService.updateInsights(insightToUpdate);
            }
        }
        // The KPI is updated in every case, whether or not any insight was flagged.
        miningKpiService.update(kpi);
    }

    /**
     * Builds a new sequence field copying the finding's from and to activities, marks it as a
     * direct follower and links it back to the new KPI.
     */
    private MiningKpi createSequenceDurationKpi(Long scopeId, MiningDirectSequenceFinding sequenceFinding) {

        String kpiName = miningKpiResourceStringAccessor.getPhqResource(
            CREATE_SEQUENCE_KPI_NAME_KEY,
            sequenceFinding.getFromActivity(),
            sequenceFinding.getToActivity());

        MiningKpi sequenceKpi = createBasicDurationKpi(scopeId, kpiName);

        MiningKpiFieldSequence sequenceKpiField = new MiningKpiFieldSequence();
        sequenceKpiField.setFromActivity(sequenceFinding.getFromActivity());
        sequenceKpiField.setToActivity(sequenceFinding.getToActivity());
        sequenceKpiField.setIsDirectFollower(true);
        sequenceKpiField.setMiningKpi(sequenceKpi);

        sequenceKpi.setFields(Collections.singleton(sequenceKpiField));

        return sequenceKpi;
    }

    /**
     * Reuses the given field object, keeping its own isDirectFollower value and KPI link as they
     * are.
     */
    private MiningKpi createSequenceDurationKpi(Long scopeId, MiningKpiFieldSequence sequenceKpiField) {

        String kpiName = miningKpiResourceStringAccessor.getPhqResource(
            CREATE_SEQUENCE_KPI_NAME_KEY,
            sequenceKpiField.getFromActivity(),
            sequenceKpiField.getToActivity());

        MiningKpi sequenceKpi = createBasicDurationKpi(scopeId, kpiName);

        sequenceKpi.setFields(Collections.singleton(sequenceKpiField));

        return sequenceKpi;
    }

    /**
     * Builds a new activity field from the finding's activity and links it back to the new KPI.
     */
    private MiningKpi createActivityDurationKpi(Long scopeId, MiningActivityFinding miningActivityFinding) {

        String kpiName = miningKpiResourceStringAccessor.getPhqResource(CREATE_ACTIVITY_KPI_NAME_KEY, miningActivityFinding.getActivity());
        MiningKpi activityKpi = createBasicDurationKpi(scopeId, kpiName);

        MiningKpiFieldActivity activityKpiField = new MiningKpiFieldActivity();
        activityKpiField.setActivity(miningActivityFinding.getActivity());
        activityKpiField.setMiningKpi(activityKpi);

        activityKpi.setFields(Collections.singleton(activityKpiField));

        return activityKpi;
    }

    /**
     * Reuses the given activity field object unchanged as the KPI's only field.
     */
    private MiningKpi createActivityDurationKpi(Long scopeId, MiningKpiFieldActivity activityKpiField) {
        String kpiName = miningKpiResourceStringAccessor.getPhqResource(CREATE_ACTIVITY_KPI_NAME_KEY, activityKpiField.getActivity());
        MiningKpi activityKpi = createBasicDurationKpi(scopeId, kpiName);
        activityKpi.setFields(Collections.singleton(activityKpiField));

        return activityKpi;
    }

    /**
     * Builds an unsaved, non-default average-duration KPI with absolute display and automatic
     * unit; it has no fields until the caller sets them. The scope is loaded by id from the scope
     * service.
     */
    private MiningKpi createBasicDurationKpi(Long scopeId, String kpiName) {
        MiningScope miningScope = miningScopeService.get(scopeId);

        // One instant serves as both created and updated time, so a new KPI starts with equal
        // timestamps.
        Timestamp createdTs = new Timestamp(System.currentTimeMillis());

        MiningKpi durationKpi = new MiningKpi();
        durationKpi.setMiningScope(miningScope);
        durationKpi.setName(kpiName);
        durationKpi.setDisplayType(KpiDisplayType.ABSOLUTE);
        durationKpi.setDefaultKpi(false);

        AuditInfo auditInfo = new AuditInfo();
        auditInfo.setCreatedTs(createdTs);
        // The current user from the security context is recorded as both creator and last updater.
        auditInfo.setCreatedBy(securityContextProvider.get().getUserRef());
        auditInfo.setUpdatedTs(createdTs);
        auditInfo.setUpdatedBy(securityContextProvider.get().getUserRef());

        durationKpi.setAuditInfo(auditInfo);

        MiningKpiTypeDuration miningKpiType = new MiningKpiTypeDuration();
        miningKpiType.setKpiMeasureOption(KpiMeasureOption.AVERAGE);
        miningKpiType.setKpiUnitOption(KpiDurationUnitOption.AUTOMATIC);
        // The type and the KPI reference each other; both links are set here.
        miningKpiType.setMiningKpi(durationKpi);

        durationKpi.setKpiType(miningKpiType);

        return durationKpi;
    }

    /**
     * Reuses the given sequence field object as the count KPI's only field.
     */
    private MiningKpi createSequenceCountKpi(Long scopeId, MiningKpiFieldSequence sequenceKpiField) {

        String kpiName = miningKpiResourceStringAccessor.getPhqResource(
            CREATE_SEQUENCE_COUNT_KPI_NAME_KEY,
            sequenceKpiField.getFromActivity(),
            sequenceKpiField.getToActivity());

        MiningKpi sequenceKpi = createBasicCountKpi(scopeId, kpiName);

        sequenceKpi.setFields(Collections.singleton(sequenceKpiField));

        return sequenceKpi;
    }

    /**
     * Builds a new sequence field from the finding, marked as a direct follower and linked back to
     * the new count KPI.
     */
    private MiningKpi createSequenceCountKpi(Long scopeId, MiningDirectSequenceFinding sequenceFinding) {

        String kpiName = miningKpiResourceStringAccessor.getPhqResource(
            CREATE_SEQUENCE_COUNT_KPI_NAME_KEY,
            sequenceFinding.getFromActivity(),
            sequenceFinding.getToActivity());

        MiningKpi sequenceKpi = createBasicCountKpi(scopeId, kpiName);

        MiningKpiFieldSequence sequenceKpiField = new MiningKpiFieldSequence();
        sequenceKpiField.setFromActivity(sequenceFinding.getFromActivity());
        sequenceKpiField.setToActivity(sequenceFinding.getToActivity());
        sequenceKpiField.setIsDirectFollower(true);
        sequenceKpiField.setMiningKpi(sequenceKpi);

        sequenceKpi.setFields(Collections.singleton(sequenceKpiField));

        return sequenceKpi;
    }

    /**
     * Reuses the given activity field object as the count KPI's only field.
     */
    private MiningKpi createActivityCountKpi(Long scopeId, MiningKpiFieldActivity activityKpiField) {

        String kpiName = miningKpiResourceStringAccessor.getPhqResource(CREATE_ACTIVITY_COUNT_KPI_NAME_KEY, activityKpiField.getActivity());
        MiningKpi activityKpi = createBasicCountKpi(scopeId, kpiName);
        activityKpi.setFields(Collections.singleton(activityKpiField));

        return activityKpi;
    }

    /**
     * Builds a new activity field from the finding's activity, linked back to the new count KPI.
     */
    private MiningKpi createActivityCountKpi(Long scopeId, MiningActivityFinding activityFinding) {

        String kpiName = miningKpiResourceStringAccessor.getPhqResource(CREATE_ACTIVITY_COUNT_KPI_NAME_KEY, activityFinding.getActivity());
        MiningKpi activityKpi = createBasicCountKpi(scopeId, kpiName);

        MiningKpiFieldActivity activityKpiField = new MiningKpiFieldActivity();
        activityKpiField.setActivity(activityFinding.getActivity());
        activityKpiField.setMiningKpi(activityKpi);

        activityKpi.setFields(Collections.singleton(activityKpiField));

        return activityKpi;
    }

    /**
     * Same construction as createBasicDurationKpi except the type, which counts occurrences.
     */
    private MiningKpi createBasicCountKpi(Long scopeId, String kpiName) {
        MiningScope miningScope = miningScopeService.get(scopeId);

        Timestamp createdTs = new Timestamp(System.currentTimeMillis());

        MiningKpi countKpi = new MiningKpi();
        countKpi.setMiningScope(miningScope);
        countKpi.setName(kpiName);
        countKpi.setDisplayType(KpiDisplayType.ABSOLUTE);
        countKpi.setDefaultKpi(false);

        AuditInfo auditInfo = new AuditInfo();
        auditInfo.setCreatedTs(createdTs);
        auditInfo.setCreatedBy(securityContextProvider.get().getUserRef());
        auditInfo.setUpdatedTs(createdTs);
        auditInfo.setUpdatedBy(securityContextProvider.get().getUserRef());

        countKpi.setAuditInfo(auditInfo);

        MiningKpiTypeCount miningKpiType = new MiningKpiTypeCount();
        miningKpiType.setKpiCountOption(KpiCountOption.OCCURRENCE);
        miningKpiType.setMiningKpi(countKpi);

        countKpi.setKpiType(miningKpiType);

        return countKpi;
    }

    /**
     * Returns the first activity finding in the iteration order of the insight's findings, or
     * empty if there is none; with several, which one wins depends on that order.
     */
    private Optional<MiningActivityFinding> getActivityFindingFromInsight(MiningInsight insight) {

        return insight.getInsightFindings()
            .stream()
            .filter(i -> i instanceof MiningActivityFinding)
            .map(i -> (MiningActivityFinding) i)
            .findFirst();

    }

    /**
     * Same as the activity lookup, but for direct-sequence findings.
     */
    private Optional<MiningDirectSequenceFinding> getSequenceFindingFromInsight(MiningInsight insight) {

        return insight.getInsightFindings()
            .stream()
            .filter(i -> i instanceof MiningDirectSequenceFinding)
            .map(i -> (MiningDirectSequenceFinding) i)
            .findFirst();

    }

    /**
     * Only the first field in the iteration order of the KPI's fields is checked; with no fields,
     * or a first field of another kind, this returns null.
     */
    private MiningKpiFieldActivity getActivityFieldFromKpi(MiningKpi kpi) {
        MiningKpiField firstField = kpi.getFields().stream().findFirst().orElse(null);
        return firstField instanceof MiningKpiFieldActivity ? (MiningKpiFieldActivity) firstField : null;
    }

    /**
     * Same rule as the activity helper: only the first field counts, so a KPI whose first field is
     * an activity field yields null here.
     */
    private MiningKpiFieldSequence getSequenceFieldFromKpi(MiningKpi kpi) {
        MiningKpiField firstField = kpi.getFields().stream().findFirst().orElse(null);
        return firstField instanceof MiningKpiFieldSequence ? (MiningKpiFieldSequence) firstField : null;
    }
}
