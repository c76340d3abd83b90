/*
 * Finds or builds the default objects a mining process needs: its default scope, that scope's
 * default KPIs and its analysis config. Each getOrCreate method first asks the matching service
 * for existing records and only builds and saves new ones when none come back, so repeated calls
 * reuse what the first call stored. New scopes are stamped with the calling user from the security
 * context. New KPIs are stamped with the administrator user. The default scope returned here is
 * what a caller passes to createDefaultProcessAnalysisConfig and getOrCreateDefaultKpisForScope.
 */
package com.torneno.processHq.persistence.helper;

import com.torneno.miningdatasync.data.MiningProcess;
import com.torneno.processHq.dtoConverters.customKpi.util.DefaultKpiUtil;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.KpiMeasureOption;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.utils.text.ScopeResourceStringAccessor;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.personalization.User;
import com.torneno.type.refs.UserRef;
import com.torneno.type.refs.UserRefImpl;

import java.sql.Timestamp;
import java.util.List;
import java.util.function.Function;

public class DefaultMiningObjectProviderImpl implements DefaultMiningObjectProvider {
  private final MiningScopeService scopeService;
  private final ScopeResourceStringAccessor scopeResourceStringAccessor;
  private final MiningKpiService kpiService;
  private final SecurityContextProvider securityContextProvider;
  private final MiningProcessAnalysisConfigService miningProcessAnalysisConfigService;

  public DefaultMiningObjectProviderImpl(MiningScopeService scopeService,
                                         ScopeResourceStringAccessor scopeResourceStringAccessor,
                                         MiningKpiService kpiService,
                                         SecurityContextProvider securityContextProvider,
                                         MiningProcessAnalysisConfigService miningProcessAnalysisConfigService) {
    this.scopeService = scopeService;
    this.scopeResourceStringAccessor = scopeResourceStringAccessor;
    this.kpiService = kpiService;
    this.securityContextProvider = securityContextProvider;
    this.miningProcessAnalysisConfigService = miningProcessAnalysisConfigService;
  }

  @Override
  public MiningScope getOrCreateDefaultScopeForProcess(MiningProcess process) {
    // The lookup is by the process id plus the resource-string default name, so renaming that
    // resource string would make existing default scopes invisible here and cause a second one to
    // be created.
    MiningScope defaultScope = scopeService.getScopeByName(
        process.getId(), scopeResourceStringAccessor.getDefaultScopeName()
    );

    if(defaultScope == null) {
      defaultScope = createDefaultScope(process);
    }

    return defaultScope;
  }

  @Override
  public List<MiningKpi> getOrCreateDefaultKpisForScope(MiningScope scope) {
    List<MiningKpi> defaultKpis = kpiService.getDefaultKpisByScopeId(scope.getId());
    // A null and an empty result are treated the same, so a scope with no default KPIs gets all
    // three created in one call.
    if(defaultKpis == null || defaultKpis.isEmpty()) {
      // One AuditInfo is built and shared by all three KPIs, so they carry identical created and
      // updated timestamps and users.
      final AuditInfo auditInfo = createAuditInfo();
      // The result is an immutable list holding two duration KPIs (median and average) and an
      // automation-rate KPI, each already saved and carrying its generated id.
      defaultKpis = List.of(
          createDefaultKpi(
              mk -> DefaultKpiUtil.createMiningKpiTypeDuration(KpiMeasureOption.MEDIAN, mk),
              KpiMeasureOption.MEDIAN.getText(),
              scope, auditInfo
          ),
          createDefaultKpi(
              mk -> DefaultKpiUtil.createMiningKpiTypeDuration(KpiMeasureOption.AVERAGE, mk),
              KpiMeasureOption.AVERAGE.getText(),
              scope, auditInfo
          ),
          createDefaultKpi(DefaultKpiUtil::createMiningKpiTypeAutomation, "Automation Rate", scope, auditInfo)
      );
    }
    return defaultKpis;
  }

  @Override
  public void createDefaultProcessAnalysisConfig(MiningProcess miningProcess, MiningScope defaultScope) {
    // The config is linked to both the process and its default scope before saving, with currency
    // fixed to USD.
    MiningProcessAnalysisConfig defaultConfig = new MiningProcessAnalysisConfig();
    defaultConfig.setMiningProcess(miningProcess);
    defaultConfig.setCurrency("USD");
    defaultConfig.setDefaultScope(defaultScope);
    miningProcessAnalysisConfigService.createConfig(defaultConfig);
  }

  private MiningScope createDefaultScope(MiningProcess miningProcess) {
    // The creator is the user of the current security context, unlike KPIs, which are audited as
    // the administrator.
    String userUuid = securityContextProvider.get().getUserUuid();
    MiningScope defaultScope = new MiningScope();
    defaultScope.setName(scopeResourceStringAccessor.getDefaultScopeName());
    // The filter group is given a back-reference to the scope it belongs to.
    defaultScope.setMiningFilterGroup(new MiningFilterGroup(defaultScope));
    defaultScope.setMiningProcess(miningProcess);
    defaultScope.setCreatorUuid(userUuid);
    defaultScope.setModifyTs(System.currentTimeMillis());
    defaultScope.setInvalid(false);
    // New default scopes start valid and pinned.
    defaultScope.setPinned(true);
    // The id returned by the service is written back so the caller gets a scope that refers to the
    // stored row.
    defaultScope.setId(scopeService.createScopeWithNotification(defaultScope));
    return defaultScope;
  }

  private <T extends MiningKpiType> MiningKpi createDefaultKpi(
      Function<MiningKpi, T> createKpiTypeFn, String name, MiningScope miningScope, AuditInfo auditInfo
  ) {
    // The KPI type is built by the supplied function, which receives the new KPI so the type can
    // point back to it.
    MiningKpi miningKpi = DefaultKpiUtil.createDefaultKpi(createKpiTypeFn, name, miningScope, auditInfo);

    try {
      // The generated id is set on the same object before it is returned.
      Long miningKpiId = this.kpiService.create(miningKpi);
      miningKpi.setId(miningKpiId);
    } catch (AppianRuntimeException e) {
      // A failure from the KPI service is rethrown unchecked with a permissions message, which
      // stops the whole default-KPI list from being returned part way.
      throw new RuntimeException("Failed to create default kpi. Invalid permissions.", e);
    }

    return miningKpi;
  }

  private AuditInfo createAuditInfo() {
    AuditInfo auditInfo = new AuditInfo();
    // A single clock reading feeds both timestamps, so created and updated times are equal.
    long currentTimeMillis = System.currentTimeMillis();
    final User adminUser = ServiceContextFactory.getAdministratorUser();
    final UserRef userRef = new UserRefImpl(adminUser.getId(), adminUser.getUuid());
    auditInfo.setCreatedTs(new Timestamp(currentTimeMillis));
    auditInfo.setCreatedBy(userRef);
    auditInfo.setUpdatedTs(new Timestamp(currentTimeMillis));
    auditInfo.setUpdatedBy(userRef);
    return auditInfo;
  }
}
