/*
 * Declares data access for MiningAnalysisErrorConfig entities keyed by Long, adding a lookup of
 * the error configs that belong to one MiningProcessAnalysisConfig id, restricted to business
 * analysts and system administrators.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.common.persistence.SpringDao;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;

@AuthzTargetInterface
@RequiresRole(value = SystemRole.BUSINESS_ANALYSTS, allowForSysAdmins = true)
public interface MiningProcessAnalysisErrorConfigDao extends SpringDao<MiningAnalysisErrorConfig, Long> {

  List<MiningAnalysisErrorConfig> getMiningProcessAnalysisErrorConfigs(Long miningProcessAnalysisConfigId);

}
