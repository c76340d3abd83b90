/*
 * Gathers one GovernanceMetricsStats snapshot from three sources: member counts of two system-role
 * groups through GroupService, dependency figures from DataFabricDependencyService, and data
 * steward figures from the record type lookup. The two group counts fall back to 0 on any
 * exception. Failures from the other two services are not caught and propagate to the caller.
 */
package com.torneno.processHq.governance.monitoring;

import com.torneno.datafabricdependency.metrics.DataFabricDependencyStats;
import com.torneno.datafabricdependency.service.DataFabricDependencyService;
import com.torneno.processHq.governance.model.ProdDataStewardsStats;
import com.torneno.processHq.governance.service.GovernanceRecordTypeLookup;
import com.torneno.security.authz.SystemRoleAeImpl;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.personalization.GroupService;

import org.apache.log4j.Logger;

public class GovernanceMetricsCalculator {

    private static final Logger LOG = Logger.getLogger(GovernanceMetricsCalculator.class);

    private final GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup;
    private final GroupService groupService;
    private final DataFabricDependencyService dataFabricDependencyService;

    public GovernanceMetricsCalculator(
        GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup, GroupService groupService,
        DataFabricDependencyService dataFabricDependencyService) {
        this.governanceRecordTypeLookup = governanceRecordTypeLookup;
        this.groupService = groupService;
        this.dataFabricDependencyService = dataFabricDependencyService;
    }

    /**
     * Every call queries all sources again; nothing is cached between calls. A null from either
     * service would throw NullPointerException inside the builder, which reads from its argument
     * straight away.
     */
    public GovernanceMetricsStats getGovernanceMetrics() {
        GovernanceMetricsStats.GovernanceMetricsStatsBuilder builder = GovernanceMetricsStats.builder();
        builder.totalDataGovernors(getDataGovernorCount());
        DataFabricDependencyStats dependencyStats = dataFabricDependencyService.getDependencyStats();
        builder.dataFabricDependencyStats(dependencyStats);
        ProdDataStewardsStats prodDataStewardStats = governanceRecordTypeLookup.getProdDataStewardStats();
        builder.prodDataStewardStats(prodDataStewardStats);
        builder.totalProcessHqUsers(getProcessHqUsersCount());
        return builder.build();
    }

    /**
     * The catch logs only a message, not the exception, and returns 0. A failed lookup and an
     * empty data governors group therefore give the same count.
     */
    private int getDataGovernorCount() {
        try {
            return groupService.getMemberUserCount(SystemRoleAeImpl.DATA_GOVERNORS.getGroupId());
        } catch (Exception e) {
            LOG.error("Unable to get the member user count for the data governors group");
            return 0;
        }
    }

    /**
     * Counts the members of the BUSINESS_ANALYSTS role group, which is reported as
     * totalProcessHqUsers. It falls back to 0 the same way as the data governor count.
     */
    private int getProcessHqUsersCount() {
        try {
            return groupService.getMemberUserCount(SystemRoleAeImpl.BUSINESS_ANALYSTS.getGroupId());
        } catch (Exception e) {
            LOG.error("Unable to get the member user count for the Process HQ Users group");
            return 0;
        }
    }
}
