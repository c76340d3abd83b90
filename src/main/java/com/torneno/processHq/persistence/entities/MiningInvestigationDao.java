/*
 * Persistence contract for mining investigations. Its annotations limit callers to the business
 * analysts role, with system admins also allowed. On top of the generic DAO it adds a paged grid
 * query, lookups by process and by scope, and a batch update.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.common.persistence.SpringDao;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;
import com.torneno.suiteapi.common.paging.DataSubset;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.type.cdt.value.ProcessMiningInvestigationGridProjection;

import java.util.List;

@AuthzTargetInterface
@RequiresRole(value = { SystemRole.BUSINESS_ANALYSTS }, allowForSysAdmins = true)
public interface MiningInvestigationDao extends SpringDao<MiningInvestigation, Long> {

    // Returns one page of grid rows for a log id, optionally narrowed by scope and a name search,
    // with the total across all pages.
    DataSubset<ProcessMiningInvestigationGridProjection, Long> getPageOfInvestigationProjections(
            final String logId, Long scopeId, PagingInfo pagingInfo, String searchTerm);
    List<MiningInvestigation> getAllInvestigationsForProcess(long miningProcessId);
    List<MiningInvestigation> getAllInvestigationsForScope(long miningScopeId);
    void updateInvestigations(List<MiningInvestigation> investigations);
}
