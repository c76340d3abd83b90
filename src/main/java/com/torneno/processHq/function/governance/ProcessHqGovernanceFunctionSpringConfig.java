/*
 * Wires the Process HQ governance page's expression functions and reactions as Spring beans,
 * taking services from the imported configurations. Each function bean is built from the
 * collaborators it needs. The seven functions are then gathered into one FunctionSupplier keyed by
 * each class's FN_ID. The completed-sync-time helper is one bean handed to both record type
 * functions. The four reaction beans are built alongside but are not put in that map.
 */
package com.torneno.processHq.function.governance;

import com.torneno.ag.AgSpringConfig;
import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.convert.record.RecordTypeToDtoConverter;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.datafabricdependency.service.DataFabricDependencyService;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.branding.ProcessHqBrandingFacade;
import com.torneno.processHq.branding.ProcessHqBrandingSpringConfig;
import com.torneno.processHq.governance.ProcessHqGovernanceSpringConfig;
import com.torneno.processHq.governance.service.GovernanceRecordTypeLookup;
import com.torneno.processhqrecord.service.ProcessHqRecordTypeService;
import com.torneno.record.RecordCommonSpringConfig;
import com.torneno.record.RecordSpringConfig;
import com.torneno.record.domain.RecordTypeFactory;
import com.torneno.record.replicaloadevent.service.ReplicaLoadEventReadService;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.record.sources.icons.RecordSourceIconProviderProvider;
import com.torneno.record.sources.icons.RecordSourceNameProvider;
import com.torneno.security.auth.SecurityContextHelperSpringConfig;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.security.auth.SpringSecurityContext;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.spring.AppianCoreServicesSpringConfig;
import com.torneno.suiteapi.common.paging.PagingInfo;
import com.torneno.suiteapi.common.paging.PagingInfoConverter;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.UserService;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Spring proxies this class, so calling a bean method inside it returns the container's singleton
 * rather than a new instance, though here all wiring goes through method parameters.
 */
@Configuration
@Import({
        // These imported configurations supply the services that the bean methods below take as
        // parameters; removing one leaves those parameters unsatisfiable and the context fails to
        // start.
        AgSpringConfig.class,
        AppianCoreServicesSpringConfig.class,
        AppianSharedSpringConfig.class,
        ProcessHqBrandingSpringConfig.class,
        ProcessHqGovernanceSpringConfig.class,
        RecordSpringConfig.class,
        RecordCommonSpringConfig.class,
        SecurityContextHelperSpringConfig.class})
public class ProcessHqGovernanceFunctionSpringConfig {

    // Spring resolves each parameter to the function bean of that type defined further down, so
    // adding a new function means declaring its bean and also adding it here and to the map.
    @Bean
    public FunctionSupplier processHqGovernanceFunctionSupplier(
            GetRecordTypeListForGovernanceFunction getRecordTypeListForGovernanceFunction,
            GetRoleMapForGovernanceFunction getRoleMapForGovernanceFunction,
            GetRecordTypeByUrlStubGovernanceFunction getRecordTypeByUrlStubGovernanceFunction,
            IsCurrentUserDataStewardFunction isCurrentUserDataStewardFunction,
            GetSourceNameFiltersFunction getSourceNameFiltersFunction,
            GetLastSyncedTimeForGovernancePageFunction getLastSyncedTimeForGovernancePageFunction,
            GetDataSourceInfoFunction getDataSourceInfoFunction) {

        // Guava's builder keeps insertion order and throws IllegalArgumentException at build() if
        // two FN_ID constants are equal, so a duplicate id stops context startup instead of one
        // function silently replacing another.
        ImmutableMap<Id, Function> fns = ImmutableMap
                .<Id, Function>builder()
                .put(GetRecordTypeListForGovernanceFunction.FN_ID, getRecordTypeListForGovernanceFunction)
                .put(GetRoleMapForGovernanceFunction.FN_ID, getRoleMapForGovernanceFunction)
                .put(GetRecordTypeByUrlStubGovernanceFunction.FN_ID, getRecordTypeByUrlStubGovernanceFunction)
                .put(IsCurrentUserDataStewardFunction.FN_ID, isCurrentUserDataStewardFunction)
                .put(GetSourceNameFiltersFunction.FN_ID, getSourceNameFiltersFunction)
                .put(GetLastSyncedTimeForGovernancePageFunction.FN_ID, getLastSyncedTimeForGovernancePageFunction)
                .put(GetDataSourceInfoFunction.FN_ID, getDataSourceInfoFunction)
                .build();
        // The supplier is the only place these functions are registered by id; a function bean
        // left out of the map still exists in the context but is never looked up by id.
        return new FunctionSupplier(fns);
    }


    // Builds the list function with the widest set of collaborators here: lookup, security and
    // escalation services, paging conversion, mining and dependency services, the sync-time
    // helper, source icon and name providers, and branding.
    @Bean
    public GetRecordTypeListForGovernanceFunction getRecordTypeListForGovernanceFunction(
            GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup,
            SpringSecurityContext springSecurityContext,
            GroupService groupService,
            DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator,
            SecurityEscalator securityEscalator,
            RecordTypeDefinitionService recordTypeDefinitionService,
            SecurityContextProvider securityContextProvider,
            KdbRdbmsIdBinder kdbRdbmsIdBinder,
            PagingInfoConverter pagingInfoConverter,
            MiningProcessService miningProcessService,
            DataFabricDependencyService dataFabricDependencyService,
            GetLastCompletedSyncTimeForGovernanceHelper getLastCompletedSyncTimeHelper,
            RecordSourceIconProviderProvider recordSourceIconProviderProvider,
            RecordSourceNameProvider recordSourceNameProvider,
            ProcessHqBrandingFacade processHqBrandingFacade
    ) {

        // Arguments are positional and several share nearby roles, so their order must match the
        // constructor's parameter order exactly.
        return new GetRecordTypeListForGovernanceFunction(
                governanceRecordTypeLookup,
                springSecurityContext,
                groupService,
                dataStewardPrivilegeEscalator,
                securityEscalator,
                recordTypeDefinitionService,
                securityContextProvider,
                kdbRdbmsIdBinder,
                pagingInfoConverter,
                miningProcessService,
                dataFabricDependencyService,
                getLastCompletedSyncTimeHelper,
                recordSourceIconProviderProvider,
                recordSourceNameProvider,
                processHqBrandingFacade
        );
    }

    // Declared once and injected into both the list function and the url-stub function, so both
    // read last completed sync times through the same replica load event service.
    @Bean
    public GetLastCompletedSyncTimeForGovernanceHelper getLastCompletedSyncTimeForGovernanceHelper(
            ReplicaLoadEventReadService replicaLoadEventReadService) {
        return new GetLastCompletedSyncTimeForGovernanceHelper(replicaLoadEventReadService);
    }

    // Spring resolves the privilege escalator parameter, but only the definition, group and user
    // services reach the constructor.
    @Bean
    public GetRoleMapForGovernanceFunction getRoleMapForGovernanceFunction(
            RecordTypeDefinitionService recordTypeDefinitionService,
            GroupService groupService,
            UserService userService,
            DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator) {

        // The constructor takes three services, in the order definition, group, user.
        return new GetRoleMapForGovernanceFunction(
                recordTypeDefinitionService,
                groupService,
                userService
        );
    }

    // Reactions from here down are built each from a single service; these two use the record type
    // definition service, the next two the Process HQ record type service.
    @Bean
    public SetProdDataStewardsReaction setProdDataStewardsReaction(RecordTypeDefinitionService recordTypeDefinitionService) {
        return new SetProdDataStewardsReaction(
                recordTypeDefinitionService
        );
    }

    @Bean
    public BulkSetProdDataStewardsReaction bulkSetProdDataStewardsReaction(RecordTypeDefinitionService recordTypeDefinitionService) {
        return new BulkSetProdDataStewardsReaction(
                recordTypeDefinitionService
        );
    }

    @Bean
    public SetShowInDataFabricOverrideReaction setShowInDataFabricOverrideReaction(ProcessHqRecordTypeService processHqRecordTypeService) {
        return new SetShowInDataFabricOverrideReaction(
                processHqRecordTypeService
        );
    }

    @Bean
    public SetRecordNameOverrideReaction setRecordNameOverrideReaction(ProcessHqRecordTypeService processHqRecordTypeService) {
        return new SetRecordNameOverrideReaction(
                processHqRecordTypeService
        );
    }


    // Combines the paging-based lookup with record type building and DTO conversion, plus the
    // shared sync-time helper.
    @Bean
    public GetRecordTypeByUrlStubGovernanceFunction getRecordTypeByUrlStubGovernanceFunction(
        GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup,
        ProcessHqRecordTypeService processHqRecordTypeService,
        RecordTypeFactory recordTypeFactory,
        RecordTypeToDtoConverter recordTypeToDtoConverter,
        GetLastCompletedSyncTimeForGovernanceHelper getLastCompletedSyncTimeHelper
    ) {
        return new GetRecordTypeByUrlStubGovernanceFunction(
            governanceRecordTypeLookup,
            processHqRecordTypeService,
            recordTypeFactory,
            recordTypeToDtoConverter,
            getLastCompletedSyncTimeHelper
        );
    }

    // Needs only the paging-based lookup to answer for the current user.
    @Bean
    public IsCurrentUserDataStewardFunction isCurrentUserDataStewardFunction(
            GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup) {
        return new IsCurrentUserDataStewardFunction(
                governanceRecordTypeLookup
        );
    }

    // Shares the icon and name providers with the list function, alongside the paging-based
    // lookup.
    @Bean
    public GetSourceNameFiltersFunction getSourceNameFiltersFunction(
            GovernanceRecordTypeLookup<PagingInfo> governanceRecordTypeLookup,
            RecordSourceIconProviderProvider recordSourceIconProviderProvider,
            RecordSourceNameProvider recordSourceNameProvider
    ) {
        return new GetSourceNameFiltersFunction(
                governanceRecordTypeLookup,
                recordSourceIconProviderProvider,
                recordSourceNameProvider
        );
    }

    // The last parameter is written fully qualified because it is a different type from the
    // imported GovernanceRecordTypeLookup that shares its simple name; the qualified name makes
    // Spring inject the record service one here.
    @Bean
    public GetLastSyncedTimeForGovernancePageFunction getLastSyncedTimeForGovernancePageFunction(
            ReplicaLoadEventReadService replicaLoadEventReadService,
            DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator,
            com.torneno.record.service.GovernanceRecordTypeLookup recordTypeUuidLookup) {
        return new GetLastSyncedTimeForGovernancePageFunction(
                replicaLoadEventReadService,
                dataStewardPrivilegeEscalator,
                recordTypeUuidLookup
        );
    }

    // Needs no lookup: it uses only the source icon providers and the service context provider.
    @Bean
    public GetDataSourceInfoFunction getDataSourceInfoFunction(
            RecordSourceIconProviderProvider recordSourceIconProviderProvider,
            ServiceContextProvider serviceContextProvider) {
        return new GetDataSourceInfoFunction(
                recordSourceIconProviderProvider,
                serviceContextProvider
        );
    }

}
