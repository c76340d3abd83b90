package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.MiningInvestigation;
import com.torneno.processHq.persistence.entities.MiningInvestigationDao;
import com.torneno.security.securityCheckEnforcer.SkipAnnotationBasedSecurityCheck;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.cdt.value.ProcessMiningInvestigationGridProjection;

import java.util.List;

import javax.transaction.Transactional;

/**
 * Delegates every call straight to the DAO. Each method is marked Transactional, so each call runs
 * as one unit of work and joins a transaction the caller already has. No method carries a process
 * privilege annotation, so the annotation-based check is skipped (the security aspect refuses
 * unannotated methods).
 */
@SkipAnnotationBasedSecurityCheck
public class MiningInvestigationServiceImpl implements MiningInvestigationService {

  private final MiningInvestigationDao miningInvestigationDao;

  public MiningInvestigationServiceImpl(MiningInvestigationDao miningInvestigationDao) {
    this.miningInvestigationDao = miningInvestigationDao;
  }

  @Override
  @Transactional
  public Long createInvestigation(MiningInvestigation miningInvestigation) {
    return miningInvestigationDao.create(miningInvestigation);
  }

  @Override
  @Transactional
  public MiningInvestigation get(Long id) {
    return miningInvestigationDao.get(id);
  }

  @Override
  @Transactional
  public void delete(Long id) {
    miningInvestigationDao.delete(id);
  }

  @Override
  @Transactional
  public DataSubset<ProcessMiningInvestigationGridProjection, Long> getPageOfInvestigationProjections(
      String logId, Long scopeId, PagingInfo pagingInfo, String nameSearchString) {
    return miningInvestigationDao.getPageOfInvestigationProjections(logId, scopeId, pagingInfo,
        nameSearchString);
  }

  @Override
  @Transactional
  public List<MiningInvestigation> getAllInvestigationsForProcess(long miningProcessId) {
    return miningInvestigationDao.getAllInvestigationsForProcess(miningProcessId);
  }

  @Override
  @Transactional
  public List<MiningInvestigation> getAllInvestigationsForScope(long miningScopeId) {
    return miningInvestigationDao.getAllInvestigationsForScope(miningScopeId);
  }

  /**
   * The whole list is written inside one transaction, so a failure on any element affects the
   * entire batch rather than just that element.
   */
  @Override
  @Transactional
  public void updateInvestigations(List<MiningInvestigation> investigations) {
    miningInvestigationDao.updateInvestigations(investigations);
  }

  /**
   * Removes every investigation, not only those of one process or scope.
   */
  @Override
  @Transactional
  public void deleteAll() {
    miningInvestigationDao.deleteAll();
  }
}
