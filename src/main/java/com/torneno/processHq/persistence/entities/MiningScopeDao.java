/*
 * Declares the data-access contract for mining scopes, annotated as requiring the business-analyst
 * role with system admins also allowed. Most lookups are keyed by a process id, and the two list
 * queries also take the id of that process's default scope so each returned row can report whether
 * it is that scope. FilterCounts carries per-filter-group statistics, and its Long constructor
 * lets rows built from aggregate query results be narrowed to int.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.common.persistence.SpringDao;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;

@AuthzTargetInterface
@RequiresRole(value = SystemRole.BUSINESS_ANALYSTS, allowForSysAdmins = true)
public interface MiningScopeDao extends SpringDao<MiningScope, Long> {

    List<MiningScopeListProjection> getAllScopesForProcess(Long processId, Long defaultScopeId);
    
    List<MiningScopeListProjection> getPinnedScopesForProcess(Long processId, Long defaultScopeId);

    MiningScope getScopeByName(Long processId, String scopeName);

    List<MiningScope> getScopesAndFiltersForProcess(Long processId);

    boolean isScopeNameUnique(Long processId, String scopeName);

    int getCountOfInvalidScopes();

    void updateScopes(List<MiningScope> scopes);

    List<Integer> getCountOfScopesPerProcess();

    List<FilterCounts> getFilterCountsPerScope(List<Long> defaultScopeIds);

    /**
     * One row per filter group: how many categorical attribute filters it has and the total of
     * their values, plus its activity, merged activity, direct sequence, indirect sequence and
     * duration filter counts.
     */
    record FilterCounts(
            Integer attributeFilterCount,
            Integer attributeFilterValueCount,
            Integer activityFilterCount,
            Integer mergedActivityFilterCount,
            Integer directSequenceFilterCount,
            Integer indirectSequenceFilterCount,
            Integer durationFilterCount) {

        // the hibernate aggregate functions return Long, so they need to be cast
        public FilterCounts(
                Long attributeFilterCount,
                Long attributeFilterValueCount,
                Long activityFilterCount,
                Long mergedActivityFilterCount,
                Long directSequenceFilterCount,
                Long indirectSequenceFilterCount,
                Long durationFilterCount) {
            // Every argument must be non-null or intValue throws a NullPointerException; intValue
            // keeps only the low 32 bits, so a count above Integer.MAX_VALUE would wrap to a
            // negative number.
            this(
                    attributeFilterCount.intValue(),
                    attributeFilterValueCount.intValue(),
                    activityFilterCount.intValue(),
                    mergedActivityFilterCount.intValue(),
                    directSequenceFilterCount.intValue(),
                    indirectSequenceFilterCount.intValue(),
                    durationFilterCount.intValue()
            );
        }
    }
}
