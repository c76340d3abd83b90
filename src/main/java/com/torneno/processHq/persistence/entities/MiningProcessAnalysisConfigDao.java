/*
 * Declares access to MiningProcessAnalysisConfig rows keyed by Long: fetching the config of a
 * mining process, and resolving default scope ids by process id, by process log id or for all
 * configs, for business analysts and system administrators.
 */
package com.torneno.processHq.persistence.entities;

import com.torneno.common.persistence.SpringDao;
import com.torneno.security.authz.SystemRole;
import com.torneno.security.authz.annotation.AuthzTargetInterface;
import com.torneno.security.authz.annotation.RequiresRole;

import java.util.List;

@AuthzTargetInterface
@RequiresRole(value = SystemRole.BUSINESS_ANALYSTS, allowForSysAdmins = true)
public interface MiningProcessAnalysisConfigDao extends SpringDao<MiningProcessAnalysisConfig, Long> {

  MiningProcessAnalysisConfig getMiningProcessAnalysisConfig(Long miningProcessId);

  Long getDefaultScopeIdForProcess(Long processId);

  Long getDefaultScopeIdForProcessByPMLogId(String pmLogId);

  List<Long> getAllDefaultScopeIds();



}
