/*
 * Declares data access for MiningKpiSubscriber rows, which use the composite MiningKpiSubscriberId
 * as key. It adds removal of one KPI–user subscription and lookup of all subscribers of a KPI, for
 * the business-analyst role with system administrators also allowed.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.common.persistence.SpringDao;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiSubscriber;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiSubscriberId;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;

@AuthzTargetInterface
@RequiresRole(value = SystemRole.BUSINESS_ANALYSTS, allowForSysAdmins = true)
public interface MiningKpiSubscriberDao extends SpringDao<MiningKpiSubscriber, MiningKpiSubscriberId> {

  int removeEntry(Long kpiId, Long userId);

  List<MiningKpiSubscriber> getSubscribersByKpiId(Long kpiId);

}
