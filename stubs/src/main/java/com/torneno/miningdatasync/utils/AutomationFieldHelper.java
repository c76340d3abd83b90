// Stand-in for the platform's check whether a mining process maps a field to the automation semantic.
package com.torneno.miningdatasync.utils;

import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningDataSemanticType;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessServiceImpl;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.automation.MiningKpiTypeAutomation;
import java.util.ArrayList;
import java.util.List;

public class AutomationFieldHelper {
  private final MiningProcessServiceImpl miningProcessService;

  public AutomationFieldHelper(MiningProcessServiceImpl miningProcessService) {
    this.miningProcessService = miningProcessService;
  }

  public boolean isAutomationFieldConfigured(Long miningProcessId) throws MiningProcessNotFoundException, InsufficientPrivilegesException {
    if (miningProcessService.stored(miningProcessId) == null) {
      throw new MiningProcessNotFoundException("No mining process " + miningProcessId);
    }
    return miningProcessService.stored(miningProcessId).getMiningProcessProviders().stream()
        .filter(p -> p.getProviderType() == MiningProcessProvider.MiningProcessProviderType.EVENT)
        .flatMap(p -> p.getMiningProcessFields().stream())
        .anyMatch(f -> f.getSemanticInMining() == MiningDataSemanticType.AUTOMATION_TYPE);
  }

  /** Drops the automation KPIs of processes that have no automation field. */
  public List<MiningKpi> filterAutomationKpisWithoutAutomationField(List<MiningKpi> kpis) throws MiningProcessNotFoundException, InsufficientPrivilegesException {
    List<MiningKpi> kept = new ArrayList<>();
    for (MiningKpi kpi : kpis) {
      if (!(kpi.getKpiType() instanceof MiningKpiTypeAutomation)
          || isAutomationFieldConfigured(kpi.getMiningScope().getMiningProcess().getId())) {
        kept.add(kpi);
      }
    }
    return kept;
  }
}
