/*
 * Declares the persistence operations for mining investigations: create returning the new id,
 * lookup and delete by id, a page of grid projections filtered by log, scope and name search,
 * listing by process or by scope, batch update and a full wipe.
 */
package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.MiningInvestigation;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.cdt.value.ProcessMiningInvestigationGridProjection;

import java.util.List;

public interface MiningInvestigationService {

  Long createInvestigation(MiningInvestigation miningInvestigation);

  MiningInvestigation get(Long id);

  void delete(Long id);

  DataSubset<ProcessMiningInvestigationGridProjection, Long> getPageOfInvestigationProjections(
      String logId, Long scopeId, PagingInfo pagingInfo, String nameSearchString);

  List<MiningInvestigation> getAllInvestigationsForProcess(long miningProcessId);

  List<MiningInvestigation> getAllInvestigationsForScope(long miningScopeId);

  /**
   * Takes a whole list so a batch of changed investigations is saved in one call, which the shown
   * implementation runs in a single transaction.
   */
  void updateInvestigations(List<MiningInvestigation> investigations);

  /**
   * Delete all MiningInvestigation entities
   */
  void deleteAll();
}
