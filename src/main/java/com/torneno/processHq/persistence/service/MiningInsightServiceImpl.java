/*
 * Wraps MiningInsightDao with privilege annotations and forwards every data method to it
 * one-to-one. Each checked method names a checker class that matches what it receives: the
 * insight, its id, a KPI id, a scope id or a process id. getScopeFromInsight and
 * getProcessFromInsight walk from an insight through its KPI to the scope and then the process,
 * and getScopeByInsightId loads the insight before taking that same path. Creating an insight is
 * the only operation that notifies observers, and it does so only after the DAO has returned the
 * new id.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.actionObserver.observer.PhqAction;
import com.torneno.processHq.actionObserver.observer.PhqActionObserverSubject;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.MiningInsightDao;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.security.RequiresAnalystPrivilegesForProcess;
import com.torneno.processHq.security.RequiresViewerPrivilegesForProcess;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningInsight;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningInsightId;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningKpiId;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningProcess;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByMiningScope;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByProcessId;
import com.torneno.processHq.security.checkers.ProcessInsightsSecurityCheckerByScopeId;
import com.torneno.security.securityCheckEnforcer.SkipAnnotationBasedSecurityCheck;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

/**
 * Unlike the other services, this class is not marked to skip annotation checks. Each method
 * declares its own process-level checker. The skipped methods are data-wide metrics reads and bulk
 * deletes.
 */
public class MiningInsightServiceImpl implements MiningInsightService {

    /**
     * Every public method reads or writes through this DAO, and the class keeps no other state of
     * its own.
     */
    private final MiningInsightDao miningInsightDao;

    /**
     * This is used only to report insight creation, never updates or deletes.
     */
    private final PhqActionObserverSubject phqActionObserverSubject;

    public MiningInsightServiceImpl(MiningInsightDao miningInsightDao, PhqActionObserverSubject phqActionObserverSubject) {
        this.miningInsightDao = miningInsightDao;
        this.phqActionObserverSubject = phqActionObserverSubject;
    }

    /**
     * This method is not an interface override, yet getProcessFromInsight and getScopeByInsightId
     * both call it, so any change to the navigation path affects all three.
     */
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningScope.class)
    public MiningScope getScopeFromInsight(MiningInsight miningInsight) {
        // The path is insight to KPI to scope. An insight without a KPI or scope fails here with a
        // NullPointerException.
        return miningInsight.getMiningKpi().getMiningScope();
    }

    @Override
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningProcess.class)
    public MiningProcess getProcessFromInsight(MiningInsight miningInsight) {
        // Because the scope comes from getScopeFromInsight, an insight that lacks a KPI or a scope
        // fails here before any process is reached.
        return getScopeFromInsight(miningInsight).getMiningProcess();
    }

    @Override
    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningInsight.class)
    public Long createInsight(MiningInsight miningInsight) {
        // The DAO assigns the id, and observers are notified only after that so the context can
        // carry it.
        Long miningInsightId = miningInsightDao.create(miningInsight);
        // An unchecked exception thrown by an observer escapes this @Transactional method, and by
        // default that marks the transaction for rollback, so the insight that was just created
        // would not be kept.
        this.callObserverForSupportedInsightKpi(miningInsightId);
        return miningInsightId;
    }

    /*
     * Notifies observers of the insight creation, passing the new insight ID in the context.
     */
    private void callObserverForSupportedInsightKpi(Long miningInsightId) {
        // Observers receive only the new id under this key, not the insight entity.
        HashMap<String, Object> context = new HashMap<>();
        // Observers look up the new insight under this exact key, so renaming the key would break
        // every observer that reads the context.
        context.put("miningInsightId", miningInsightId);
        phqActionObserverSubject.notifyObservers(PhqAction.INSIGHT_CREATION, context);
    }

    @Override
    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningInsight.class)
    public void updateInsight(MiningInsight miningInsight) {
        miningInsightDao.update(miningInsight);
    }

    @Override
    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningInsight.class)
    public void updateInsights(List<? extends MiningInsight> miningInsights) {
        // The raw cast lets a list of any MiningInsight subtype pass to the DAO method.
        miningInsightDao.updateInsights((List) miningInsights);
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningInsight.class)
    public MiningInsight get(Long id) {
        return miningInsightDao.get(id);
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningInsight.class)
    public List<MiningInsight> getInsightsByLogId(String logId) {
        // The log id is passed to the DAO unchanged, and the checker declared here is the
        // insight-based one rather than a checker for log ids.
        return miningInsightDao.getInsightsByLogId(logId);
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningInsight.class)
    public List<MiningInsight> getInsightsByScopeId(Long scopeId) {
        return miningInsightDao.getInsightsByScopeId(scopeId);
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningInsight.class)
    public List<MiningInsight> getInsightsByInvestigationId(Long investigationId) {
        return miningInsightDao.getInsightsByInvestigationId(investigationId);
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningScope.class)
    public MiningScope getScopeByInsightId(Long insightId) {
        // The insight is loaded inside this transaction and then handed to getScopeFromInsight.
        // The checker declared here works on scopes, to match the MiningScope that is returned.
        return this.getScopeFromInsight(miningInsightDao.get(insightId));
    }

    /**
     * Only an id is passed, so the id-based checker is used rather than the one taking an insight.
     */
    @Override
    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningInsightId.class)
    public void delete(Long id){
        miningInsightDao.delete(id);
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningInsight.class)
    public MiningInsight getInsightByCollabGroupId(Long collabGroupId) {
        return miningInsightDao.getInsightByCollabGroupId(collabGroupId);
    }

    /**
     * Removes every insight, with no privilege check.
     */
    @Transactional
    @SkipAnnotationBasedSecurityCheck
    public void deleteAll() {
        miningInsightDao.deleteAll();
    }

    /**
     * This and the metric getters that follow take no id, so nothing limits their results to one
     * process or scope.
     */
    @Override
    @Transactional
    @SkipAnnotationBasedSecurityCheck
    public List<Double> getPotentialSavingsPerInsight() {
        return miningInsightDao.getPotentialSavingsPerInsight();
    }

    @Override
    @Transactional
    @SkipAnnotationBasedSecurityCheck
    public List<Long> getFindingsCountPerInsight() {
       return miningInsightDao.getFindingsCountPerInsight();
    }

    @Override
    @Transactional
    @SkipAnnotationBasedSecurityCheck
    public List<Long> getCommentsCountPerInsight() {
        return miningInsightDao.getCommentsCountPerInsight();
    }

    @Override
    @SkipAnnotationBasedSecurityCheck
    public List<MiningInsight> getAllInsightsForDataMetrics() {
        // Unlike the metric getters around it, this method is not marked @Transactional, so it
        // runs in whatever transaction its caller provides, if there is one.
        return miningInsightDao.getAllInsightsForDataMetrics();
    }

    @Override
    @Transactional
    @SkipAnnotationBasedSecurityCheck
    public List<Long> getSnapshotImpactsForAllInsights() {
        return miningInsightDao.getSnapshotImpactsForAllInsights();
    }

    @Override
    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningInsightId.class)
    public void updateDescription(Long insightId, String description) {
        // Only the description column is updated, by id, so callers do not need to load the full
        // entity. This is why the checker is the id-based one.
        miningInsightDao.updateDescription(insightId, description);
    }

    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningKpiId.class)
    public void deleteInsightsByKpi(Long kpiId) {
        // The checker is keyed by KPI id, so access is decided by the process that owns the KPI
        // rather than by the individual insights being removed.
        miningInsightDao.deleteInsightsByKpi(kpiId);
    }

    /**
     * This is the only method that sets allowDataStewards = true, which lets data stewards remove
     * every insight of a process in addition to analysts.
     */
    @Override
    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByProcessId.class, allowDataStewards = true)
    public void deleteInsightsByMiningProcess(Long miningProcessId) { miningInsightDao.deleteInsightsByMiningProcess(miningProcessId);}

    @Override
    @Transactional
    @RequiresAnalystPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByScopeId.class)
    public void deleteInsightsByScope(Long scopeId) {
        miningInsightDao.deleteInsightsByScope(scopeId);
    }

    @Override
    @Transactional
    @RequiresViewerPrivilegesForProcess(securityChecker = ProcessInsightsSecurityCheckerByMiningInsight.class)
    public List<MiningInsight> getInsightsByKpiId(Long kpiId){
        return miningInsightDao.getInsightsByKpiId(kpiId);
    }

    @Override
    @Transactional
    @SkipAnnotationBasedSecurityCheck
    public Map<Long, Long> getCountGroupedByScope(Long processId) {
        // Although this method takes a processId, it skips the annotation check, so the id itself
        // is never checked against the caller's privileges here.
        return miningInsightDao.getCountGroupedByScope(processId);
    }

}
