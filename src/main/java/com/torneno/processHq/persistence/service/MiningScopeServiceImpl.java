/*
 * Service layer over the mining scope DAO, where every public method carries a transaction
 * annotation and a security annotation naming either a privilege checker or a skip marker.
 * Creation returns the new id, and the notifying variant then tells action observers about the new
 * view. Updates are persisted first and then announced on a Kafka topic. The two process listings
 * look up the process's default scope id from the analysis config service and pass it to the DAO.
 * Other reads load lazy filter data, and a metrics method folds per-process and per-scope counts
 * into one stats object.
 */
package com.torneno.processHq.persistence.service;

import com.appian.kafka.KafkaTopicManager;
import com.torneno.processHq.actionObserver.observer.PhqAction;
import com.torneno.processHq.actionObserver.observer.PhqActionObserverSubject;
import com.torneno.processHq.messaging.scope.MiningScopeUpdatedMessage;
import com.torneno.processHq.monitoring.scope.MiningScopeMetricsCalculator;
import com.torneno.processHq.monitoring.scope.MiningScopeMetricsStats;
import com.torneno.processHq.monitoring.scope.MiningScopeMetricsStatsImpl;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.MiningScopeDao;
import com.torneno.processHq.persistence.entities.MiningScopeListProjection;
import com.torneno.processHq.security.RequiresAnalystPrivilegesForProcess;
import com.torneno.processHq.security.RequiresViewerPrivilegesForProcess;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningScope;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByProcessId;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByScopeId;
import com.torneno.security.securityCheckEnforcer.SkipAnnotationBasedSecurityCheck;

import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MiningScopeServiceImpl implements MiningScopeService {
    private static final Logger LOG = LoggerFactory.getLogger(MiningScopeServiceImpl.class);
    /**
     * Supplies the default scope id for a process and the full list of default scope ids for the
     * metrics.
     */
    private final MiningProcessAnalysisConfigService miningProcessAnalysisConfigService;
    private final MiningScopeDao miningScopeDao;
    /**
     * Publishes the scope-updated message after each single-scope update.
     */
    private final KafkaTopicManager topicManager;
    /**
     * Receives the VIEW_CREATION action once a scope has been created through the notifying path.
     */
    private final PhqActionObserverSubject phqActionObserverSubject;

    public MiningScopeServiceImpl(
            MiningScopeDao miningScopeDao,
            KafkaTopicManager topicManager,
            MiningProcessAnalysisConfigService miningProcessAnalysisConfigService,
            PhqActionObserverSubject phqActionObserverSubject
    ) {
        this.miningScopeDao = miningScopeDao;
        this.topicManager = topicManager;
        this.miningProcessAnalysisConfigService = miningProcessAnalysisConfigService;
        this.phqActionObserverSubject = phqActionObserverSubject;
    }

    @Override
    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningScope.class)
    public Long createScopeWithNotification(MiningScope miningScope) {
        // The scope is persisted before observers are told, so the id placed in the context is the
        // one the DAO returned.
        Long miningScopeId = createScope(miningScope);

    	// Map.of builds an immutable map and throws on a null value, so this line depends on the
    	// DAO returning a non-null id.
    	Map<String, Object> context = Map.of("scopeId", miningScopeId);
        phqActionObserverSubject.notifyObservers(PhqAction.VIEW_CREATION, context);

    	return miningScopeId;
    }

    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningScope.class)
    public Long createScope(MiningScope miningScope) {
        // Returns the id assigned by the DAO; no observer is notified on this path.
        return miningScopeDao.create(miningScope);
    }

    @Override
    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningScope.class)
    public void updateScope(MiningScope miningScope) {
        // The row is updated before the message is built, so consumers are only told about a
        // change that has already been written in this transaction.
        miningScopeDao.update(miningScope);
        try {
            // The message carries the log id reached through the scope's mining process plus the
            // scope id, so the scope passed in must have its mining process set.
            topicManager.sendMessage(new MiningScopeUpdatedMessage(miningScope.getMiningProcess().getLogId(), miningScope.getId()),
                    "MINING_SCOPE_UPDATED_TOPIC");
        } catch (Exception ex) {
            // The send failure is logged and swallowed, so the caller sees a successful update
            // even when no message went out.
            LOG.error("Unable to send scope updated message.", ex);
        }
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningScope.class)
    public MiningScope get(Long id) {
        return miningScopeDao.get(id);
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByProcessId.class, enforceBeforeMethodExecution = true)
    public List<MiningScopeListProjection> getAllScopesForProcess(Long processId) {
        // The default scope id is looked up first and passed to the DAO alongside the process id,
        // so the listing has it without a second query.
        Long defaultScopeId = miningProcessAnalysisConfigService.getDefaultScopeIdForProcess(processId);
        return miningScopeDao.getAllScopesForProcess(processId, defaultScopeId);
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByProcessId.class, enforceBeforeMethodExecution = true)
    public List<MiningScopeListProjection> getPinnedScopesForProcess(Long processId) {
        // Same two-step lookup as the full listing, with the DAO choosing only pinned scopes.
        Long defaultScopeId = miningProcessAnalysisConfigService.getDefaultScopeIdForProcess(processId);
        return miningScopeDao.getPinnedScopesForProcess(processId, defaultScopeId);
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningScope.class)
    public MiningScope getScopeByName(Long processId, String scopeName) {
        return miningScopeDao.getScopeByName(processId, scopeName);
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningScope.class)
    public List<MiningScope> getScopesAndFiltersForProcess(Long processId) {
        // The scopes come back with their filter associations possibly unloaded, so each one is
        // initialised before the list leaves the transaction.
        List<MiningScope> scopesAndFiltersForProcess = miningScopeDao.getScopesAndFiltersForProcess(processId);

        scopesAndFiltersForProcess.forEach(this::initializeMiningScopeAndFilters);

        return scopesAndFiltersForProcess;
    }

    /**
     * Forces Hibernate to load the filter group and its two filter collections while the session
     * is still open, so callers can read them later without a lazy loading failure.
     */
    private void initializeMiningScopeAndFilters(MiningScope miningScope) {
        Hibernate.initialize(miningScope.getMiningFilterGroup());

        // A scope may have no filter group, so the collections are only touched when the group is
        // present.
        if (miningScope.getMiningFilterGroup() != null) {
            Hibernate.initialize(miningScope.getMiningFilterGroup().getActivityFilters());
            Hibernate.initialize(miningScope.getMiningFilterGroup().getCategoricalAttributeFilters());
        }
    }

    @Transactional
    @SkipAnnotationBasedSecurityCheck
    public void deleteAll() {
        miningScopeDao.deleteAll();
    }

    @Override
    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByScopeId.class)
    public void deleteScope(Long scopeId) {
        // Security is checked by scope id here, because only the id is passed in and there is no
        // entity to inspect.
        miningScopeDao.delete(scopeId);
    }

    @Transactional
    @SkipAnnotationBasedSecurityCheck
    @Override
    public boolean isScopeNameUnique(Long processId, String scopeName) {
        // Delegates the uniqueness test to the DAO and skips the annotation-based security check.
        return miningScopeDao.isScopeNameUnique(processId, scopeName);
    }

    @Override
    @Transactional
    @SkipAnnotationBasedSecurityCheck
    public MiningScopeMetricsStats getScopeMetricsStats() {
        // The default scope ids are fetched once and handed to the filter-count calculation.
        List<Long> defaultScopeIds = miningProcessAnalysisConfigService.getAllDefaultScopeIds();

        // One statistics object summarises the number of created scopes per process; its sum,
        // average, max and min become the created-view figures.
        MiningScopeMetricsCalculator.ScopeCountStatistics scopesPerProcessStats = MiningScopeMetricsCalculator.getCreatedScopesPerProcessStatistics(miningScopeDao);

        // A single calculation returns a bundle of per-scope statistics, one for each filter kind,
        // which the lines below unpack.
        MiningScopeMetricsCalculator.FilterCountStatistics filterCountStatistics = MiningScopeMetricsCalculator.getFilterCountStatistics(miningScopeDao,
                defaultScopeIds);
        MiningScopeMetricsCalculator.ScopeCountStatistics attributeFiltersPerScopeStats = filterCountStatistics.numberOfAttributeFilters();
        MiningScopeMetricsCalculator.ScopeCountStatistics attributeValuesPerScopeStats = filterCountStatistics.numberOfAttributeValues();
        MiningScopeMetricsCalculator.ScopeCountStatistics activityFiltersPerScopeStats = filterCountStatistics.numberOfActivityFilters();
        MiningScopeMetricsCalculator.ScopeCountStatistics mergedActivityFiltersPerScopeStats = filterCountStatistics.numberOfMergedActivityFilters();
        MiningScopeMetricsCalculator.ScopeCountStatistics directSequenceFiltersPerScopeStats = filterCountStatistics.numberOfDirectSequenceFilters();
        MiningScopeMetricsCalculator.ScopeCountStatistics indirectSequenceFiltersPerScopeStats = filterCountStatistics.numberOfIndirectSequenceFilters();
        MiningScopeMetricsCalculator.ScopeCountStatistics durationFiltersPerScopeStats = filterCountStatistics.numberOfDurationFilters();

        // For each filter kind the builder takes the positive-item count as the number of views
        // with that filter, plus average, max and min. Attribute values and merged activity
        // filters set no views-with count.
        return MiningScopeMetricsStatsImpl.builder()
                .setTotalInvalidViews(miningScopeDao.getCountOfInvalidScopes())
                .setNumberOfCreatedViews(scopesPerProcessStats.sum())
                .setAverageCreatedViewsPerProcess(scopesPerProcessStats.average())
                .setMaxCreatedViewsPerProcess(scopesPerProcessStats.max())
                .setMinCreatedViewsPerProcess(scopesPerProcessStats.min())
                .setViewsWithAttributeFilter(attributeFiltersPerScopeStats.numOfPositiveItems())
                .setAverageAttributeFiltersPerView(attributeFiltersPerScopeStats.average())
                .setMaxAttributeFiltersPerView(attributeFiltersPerScopeStats.max())
                .setMinAttributeFiltersPerView(attributeFiltersPerScopeStats.min())
                .setAverageAttributeValuesPerView(attributeValuesPerScopeStats.average())
                .setMaxAttributeValuesPerView(attributeValuesPerScopeStats.max())
                .setMinAttributeValuesPerView(attributeValuesPerScopeStats.min())
                .setViewsWithActivityFilter(activityFiltersPerScopeStats.numOfPositiveItems())
                .setAverageActivityFiltersPerView(activityFiltersPerScopeStats.average())
                .setMaxActivityFiltersPerView(activityFiltersPerScopeStats.max())
                .setMinActivityFiltersPerView(activityFiltersPerScopeStats.min())
                .setAverageMergedActivityFiltersPerView(mergedActivityFiltersPerScopeStats.average())
                .setMaxMergedActivityFiltersPerView(mergedActivityFiltersPerScopeStats.max())
                .setMinMergedActivityFiltersPerView(mergedActivityFiltersPerScopeStats.min())
                .setViewsWithDirectSequenceFilter(directSequenceFiltersPerScopeStats.numOfPositiveItems())
                .setAverageDirectSequenceFiltersPerView(directSequenceFiltersPerScopeStats.average())
                .setMaxDirectSequenceFiltersPerView(directSequenceFiltersPerScopeStats.max())
                .setMinDirectSequenceFiltersPerView(directSequenceFiltersPerScopeStats.min())
                .setViewsWithIndirectSequenceFilter(indirectSequenceFiltersPerScopeStats.numOfPositiveItems())
                .setAverageIndirectSequenceFiltersPerView(indirectSequenceFiltersPerScopeStats.average())
                .setMaxIndirectSequenceFiltersPerView(indirectSequenceFiltersPerScopeStats.max())
                .setMinIndirectSequenceFiltersPerView(indirectSequenceFiltersPerScopeStats.min())
                .setViewsWithDurationFilter(durationFiltersPerScopeStats.numOfPositiveItems())
                .setAverageDurationFiltersPerView(durationFiltersPerScopeStats.average())
                .setMaxDurationFiltersPerView(durationFiltersPerScopeStats.max())
                .setMinDurationFiltersPerView(durationFiltersPerScopeStats.min())
                .build();
    }
    
    @Override
    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningScope.class)
    public void updateScopes(List<MiningScope> scopes) {
        // The whole list goes to the DAO in one call. Unlike updateScope, this method sends no
        // Kafka message.
        miningScopeDao.updateScopes(scopes);
    }
    
}
