/*
 * Builds the business-process function objects as Spring beans and gathers them into one
 * FunctionSupplier keyed by each function's FN_ID. The imported configurations provide the shared
 * services, which the bean methods below pass into each function's constructor. Three helper beans
 * are injected into functions but are never registered in the supplier map themselves: the DTO
 * converter, the preselected-fields collector and the filters provider. Spring creates every bean
 * once and builds it before anything that takes it as a parameter, so the order of the methods in
 * this class does not matter. The supplier bean must be created last, because it needs all 28
 * function beans.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.ag.AgSpringConfig;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.FunctionSupplier;
import com.torneno.core.expr.portable.PortableLiteralStorageTypeFactory;
import com.torneno.core.expr.portable.reference.PortableRecordFieldDataSupplier;
import com.torneno.datafabricdependency.DataFabricDependencyServiceSpringConfig;
import com.torneno.datafabricdependency.service.DataFabricDependencyService;
import com.torneno.expr.LiteralObjectReferenceSpringConfig;
import com.torneno.features.EngFeatureTogglesSpringConfig;
import com.torneno.features.FeatureToggleClient;
import com.torneno.fromjson.json.FromJson19r3Function;
import com.torneno.miningdatasync.data.DataStewardAccessValidator;
import com.torneno.miningdatasync.data.MiningDataProviderRegistry;
import com.torneno.miningdatasync.data.MiningDataSyncDataSpringConfig;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.data.MiningProcessServiceSpringConfig;
import com.torneno.miningdatasync.error.MiningProcessErrorSpringConfig;
import com.torneno.miningdatasync.error.MiningProcessErrorTransformerRegistry;
import com.torneno.miningdatasync.service.MiningDataSyncServiceSpringConfig;
import com.torneno.miningdatasync.service.MiningProcessFiltersDeserializer;
import com.torneno.miningdatasync.service.ValidateMiningProcessFilters;
import com.torneno.oauth.inbound.authserver.clients.pm.ProcessMiningFrontEndClientConfig;
import com.torneno.processHq.function.bp.attr.ProcessHqBusinessProcessAttributeFunctionSpringConfig;
import com.torneno.processHq.function.bp.sem.ProcessHqBusinessProcessSemanticsFunctionSpringConfig;
import com.torneno.processHq.utils.ProcessHqUtilsSpringConfig;
import com.torneno.processHq.utils.UserNameUtils;
import com.torneno.record.RecordCommonSpringConfig;
import com.torneno.record.data.RecordDataAccessSpringConfig;
import com.torneno.record.fn.QueryRecordTypeFunctionExecutor;
import com.torneno.record.service.DataStewardPrivilegeEscalator;
import com.torneno.record.service.RecordTypeDefinitionService;
import com.torneno.security.auth.SecurityEscalator;
import com.torneno.suiteapi.personalization.GroupService;
import com.torneno.suiteapi.personalization.UserService;
import com.google.common.collect.ImmutableMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Exposes the business-process functions and the helpers they need. The imported configurations
 * supply the services, escalators, registries and clients injected below. Dropping an import can
 * leave a parameter here without a matching bean, and the context then cannot be built.
 */
@Configuration
@Import({
    // Among these imports are the attribute and semantics function configurations of processHq. No
    // type from either is named in this class, so loading this configuration brings their beans
    // into the context without wiring them to anything here.
    AgSpringConfig.class,
    DataFabricDependencyServiceSpringConfig.class,
    EngFeatureTogglesSpringConfig.class,
    LiteralObjectReferenceSpringConfig.class,
    MiningDataSyncDataSpringConfig.class,
    MiningDataSyncServiceSpringConfig.class,
    MiningProcessErrorSpringConfig.class,
    MiningProcessServiceSpringConfig.class,
    ProcessHqBusinessProcessAttributeFunctionSpringConfig.class,
    ProcessHqBusinessProcessSemanticsFunctionSpringConfig.class,
    RecordCommonSpringConfig.class,
    RecordDataAccessSpringConfig.class,
    ProcessHqUtilsSpringConfig.class
})
public class ProcessHqBusinessProcessFunctionSpringConfig {

    // Every function reachable through this supplier must be both a parameter here and an entry in
    // the map below. A bean declared in this class but left out of the map is not exposed through
    // this supplier. Parameters are matched by type, so their names need not equal the bean method
    // names. For example, canContactProcessMiningFunction is filled from the bean named
    // canAccessProcessInsightsFunction.
    @Bean
    public FunctionSupplier processHqBusinessProcessFunctionSupplier(GetUnfilteredRecordDataCount getUnfilteredRecordDataCount,
                                                                     GetAllInitiallySelectedFields getAllInitiallySelectedFields,
                                                                     GetAllMiningProcessesFunction getAllMiningProcessesFunction,
                                                                     GetCategoricalAttributeFieldsFunction getCategoricalAttributeFieldsFunction,
                                                                     GetNumericCaseAttributeFieldsFunction getNumericAttributeFieldsFunction,
                                                                     GetMiningProcessByUuid getMiningProcessByUuid,
                                                                     GetMiningUuidByNameFunction getMiningUuidByNameFunction,
                                                                     GetPreselectedFieldsAndFilters getPreselectedFieldsAndFilters,
                                                                     GetRoleMapForMiningProcess getRoleMapForMiningProcess,
                                                                     IsUserAnalystOfMiningProcessFunction isUserAnalystOfMiningProcessFunction,
                                                                     IsUserDataStewardOfCaseRecordOfMiningProcess isUserDataStewardOfCaseRecordOfMiningProcess,
                                                                     IsCurrentUserDataStewardOfRecordType isCurrentUserDataStewardOfRecordType,
                                                                     IsUserDataStewardOfRecordTypeForGovernance isUserDataStewardOfRecordTypeForGovernance,
                                                                     IsProcessConfiguredWithDualTimestamp isProcessConfiguredWithDualTimestamp,
                                                                     IsProcessSyncInProgressFunction isProcessSyncInProgressFunction,
                                                                     GetAllRecordTypeUuidsForProcess getAllRecordTypeUuidsForProcess,
                                                                     GetMostRecentlySyncedProcessesFunction getMostRecentlySyncedProcessesFunction,
                                                                     GetSyncScheduleForMiningProcessFunction getSyncScheduleForMiningProcessFunction,
                                                                     CanContactProcessMiningFunction canContactProcessMiningFunction,
                                                                     GetMiningFilteredRecordDataCount getMiningFilteredRecordDataCount,
                                                                     GetDataStewardRolesForMiningProcessFunction getDataStewardRolesForMiningProcessFunction,
                                                                     GetNextMiningProcessNameFunction getNextMiningProcessNameFunction,
                                                                     IsActivityFieldCustomAttributeFunction isActivityFieldCustomAttributeFunction,
                                                                     GetMiningProcessCurrencyFunction getMiningProcessCurrencyFunction,
                                                                     DoesRecordTypeHaveData doesRecordTypeHaveData,
                                                                     DoesCurrentUserHaveFullRecordViewerAccess doesCurrentUserHaveFullRecordViewerAccess,
                                                                     GetSemanticForFieldType getSemanticForFieldType,
                                                                     DoesListIncludeAllRequiredEventSemantics doesListIncludeAllRequiredEventSemantics) {
        // Each function is keyed by its own FN_ID. Guava's builder rejects duplicate keys when
        // build is called, so two functions sharing an id stop this bean from being created. One
        // will not silently replace the other.
        ImmutableMap<Id, Function> fns = ImmutableMap.<Id, Function>builder()
            .put(GetUnfilteredRecordDataCount.FN_ID, getUnfilteredRecordDataCount)
            .put(GetAllInitiallySelectedFields.FN_ID, getAllInitiallySelectedFields)
            .put(GetAllMiningProcessesFunction.FN_ID, getAllMiningProcessesFunction)
            .put(GetCategoricalAttributeFieldsFunction.FN_ID, getCategoricalAttributeFieldsFunction)
            .put(GetNumericCaseAttributeFieldsFunction.FN_ID, getNumericAttributeFieldsFunction)
            .put(GetMiningProcessByUuid.FN_ID, getMiningProcessByUuid)
            .put(GetMiningUuidByNameFunction.FN_ID, getMiningUuidByNameFunction)
            .put(GetPreselectedFieldsAndFilters.FN_ID, getPreselectedFieldsAndFilters)
            .put(GetRoleMapForMiningProcess.FN_ID, getRoleMapForMiningProcess)
            .put(IsUserAnalystOfMiningProcessFunction.FN_ID, isUserAnalystOfMiningProcessFunction)
            .put(IsUserDataStewardOfCaseRecordOfMiningProcess.FN_ID, isUserDataStewardOfCaseRecordOfMiningProcess)
            .put(IsCurrentUserDataStewardOfRecordType.FN_ID, isCurrentUserDataStewardOfRecordType)
            .put(IsUserDataStewardOfRecordTypeForGovernance.FN_ID, isUserDataStewardOfRecordTypeForGovernance)
            .put(IsProcessConfiguredWithDualTimestamp.FN_ID, isProcessConfiguredWithDualTimestamp)
            .put(IsProcessSyncInProgressFunction.FN_ID, isProcessSyncInProgressFunction)
            .put(GetAllRecordTypeUuidsForProcess.FN_ID, getAllRecordTypeUuidsForProcess)
            .put(GetMostRecentlySyncedProcessesFunction.FN_ID, getMostRecentlySyncedProcessesFunction)
            .put(GetSyncScheduleForMiningProcessFunction.FN_ID, getSyncScheduleForMiningProcessFunction)
            .put(CanContactProcessMiningFunction.FN_ID, canContactProcessMiningFunction)
            .put(GetMiningFilteredRecordDataCount.FN_ID, getMiningFilteredRecordDataCount)
            .put(GetDataStewardRolesForMiningProcessFunction.FN_ID, getDataStewardRolesForMiningProcessFunction)
            .put(GetNextMiningProcessNameFunction.FN_ID, getNextMiningProcessNameFunction)
            .put(IsActivityFieldCustomAttributeFunction.FN_ID, isActivityFieldCustomAttributeFunction)
            .put(GetMiningProcessCurrencyFunction.FN_ID, getMiningProcessCurrencyFunction)
            .put(DoesRecordTypeHaveData.FN_ID, doesRecordTypeHaveData)
            .put(DoesCurrentUserHaveFullRecordViewerAccess.FN_ID, doesCurrentUserHaveFullRecordViewerAccess)
            .put(GetSemanticForFieldType.FN_ID, getSemanticForFieldType)
            .put(DoesListIncludeAllRequiredEventSemantics.FN_ID, doesListIncludeAllRequiredEventSemantics)
            .build();
        // The supplier is handed an immutable map, so the set of functions given to it cannot be
        // changed afterwards.
        return new FunctionSupplier(fns);
    }

    // One converter instance is shared by the all-processes, by-UUID and most-recently-synced
    // process functions.
    @Bean
    public MiningProcessDtoConverter miningProcessDtoConverter(MiningProcessService miningProcessService,
                                                               MiningProcessErrorTransformerRegistry miningProcessErrorTransformerRegistry,
                                                               UserNameUtils userNameUtils) {
        // The converter receives the process service, the error-transformer registry and the
        // user-name helper, in that order. It is a singleton, so the three process-listing
        // functions share one instance. A change to its constructor changes the output of all
        // three together.
        return new MiningProcessDtoConverter(miningProcessService, miningProcessErrorTransformerRegistry, userNameUtils);
    }

    // The same DataStewardPrivilegeEscalator bean is also injected into the preselected-fields
    // function and the governance data steward check.
    @Bean
    public GetUnfilteredRecordDataCount getUnfilteredRecordDataCount(QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor,
                                                                     MiningProcessService miningProcessService,
                                                                     SecurityEscalator securityEscalator,
                                                                     DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator) {
        // Only this function and DoesRecordTypeHaveData receive both
        // QueryRecordTypeFunctionExecutor and SecurityEscalator. This one also takes the
        // data-steward escalator, which DoesRecordTypeHaveData does not. Keep that difference in
        // mind when moving logic between the two.
        return new GetUnfilteredRecordDataCount(queryRecordTypeFunctionExecutor, miningProcessService, securityEscalator, dataStewardPrivilegeEscalator);
    }

    // Depends on the collector and filter provider beans declared below. Declaration order in this
    // class does not matter, because Spring resolves them by type.
    @Bean
    public GetPreselectedFieldsAndFilters getPreselectedFieldsAndFilters(MiningProcessService miningProcessService,
                                                                         PreselectedFieldsCollector preselectedFieldsCollector,
                                                                         GetFiltersForMiningProcessProvider getFiltersForMiningProcessProvider,
                                                                         DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator) {
        // Arguments are passed in the same order as the parameters. The registry reaches this
        // function only through the collector, and the filter validation and JSON parsing reach it
        // only through the filters provider.
        return new GetPreselectedFieldsAndFilters(miningProcessService, preselectedFieldsCollector, getFiltersForMiningProcessProvider, dataStewardPrivilegeEscalator);
    }

    // The constructor takes these arguments in a different order from the parameters: the feature
    // toggle client goes first and the record field data supplier goes last. Keep that mapping in
    // mind when editing either list.
    @Bean
    public GetFiltersForMiningProcessProvider getFiltersForMiningProcessProvider(FromJson19r3Function fromJson19r3Function,
                                                                                 PortableRecordFieldDataSupplier recordFieldDataSupplier,
                                                                                 FeatureToggleClient featureToggleClient,
                                                                                 ValidateMiningProcessFilters validateMiningProcessFilters,
                                                                                 PortableLiteralStorageTypeFactory literalStorageTypeFactory) {
        // This provider is not an entry in the supplier map. Its only consumer in this class is
        // getPreselectedFieldsAndFilters, so its FromJson19r3Function, filter validator and
        // literal storage type factory are used only on that path. The feature toggle client
        // passed here is the same bean given to the all-processes and by-UUID functions.
        return new GetFiltersForMiningProcessProvider(featureToggleClient, fromJson19r3Function, validateMiningProcessFilters, literalStorageTypeFactory, recordFieldDataSupplier);
    }

    // The bean is named after this method, getPreselectedFieldsCollector, and reaches
    // getPreselectedFieldsAndFilters by type. It shares the MiningDataProviderRegistry with
    // getAllInitiallySelectedFields and the filtered count function.
    @Bean
    public PreselectedFieldsCollector getPreselectedFieldsCollector(MiningDataProviderRegistry miningDataProviderRegistry) {
        // The registry is the collector's only dependency. Replacing the registry bean therefore
        // changes the collector and the two registry-based functions that are registered directly.
        return new PreselectedFieldsCollector(miningDataProviderRegistry);
    }

    // Builds its result from the MiningDataProviderRegistry alone. It does not go through
    // PreselectedFieldsCollector, although both take the same registry bean.
    @Bean
    public GetAllInitiallySelectedFields getAllInitiallySelectedFields(MiningDataProviderRegistry miningDataProviderRegistry) {
        return new GetAllInitiallySelectedFields(miningDataProviderRegistry);
    }

    // This analyst check and the two data-steward checks after it are each built from
    // MiningProcessService alone. No escalator is passed to them, so any rights they rely on come
    // from the service itself.
    @Bean
    public IsUserAnalystOfMiningProcessFunction isUserAnalystOfMiningProcessFunction(MiningProcessService miningProcessService) {
        return new IsUserAnalystOfMiningProcessFunction(miningProcessService);
    }

    // Shares MiningProcessService with the analyst check above and with most functions in this
    // class.
    @Bean
    public IsUserDataStewardOfCaseRecordOfMiningProcess isUserDataStewardOfCaseRecordOfMiningProcess(MiningProcessService miningProcessService) {
        return new IsUserDataStewardOfCaseRecordOfMiningProcess(miningProcessService);
    }

    // Like the case-record steward check above, it takes only MiningProcessService.
    @Bean
    public IsCurrentUserDataStewardOfRecordType isCurrentUserDataStewardOfRecordType(MiningProcessService miningProcessService) {
        return new IsCurrentUserDataStewardOfRecordType(miningProcessService);
    }

    // Unlike the other data steward checks here, this one is built from the access validator and
    // the privilege escalator instead of MiningProcessService.
    @Bean
    public IsUserDataStewardOfRecordTypeForGovernance isUserDataStewardOfRecordTypeForGovernance(DataStewardAccessValidator dataStewardAccessValidator,
                                                                                                 DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator) {
        // Arguments are passed in parameter order: validator first, escalator second. This is the
        // third of the four consumers of the data-steward escalator declared in this class.
        return new IsUserDataStewardOfRecordTypeForGovernance(dataStewardAccessValidator, dataStewardPrivilegeEscalator);
    }

    // Takes only MiningProcessService. The other role-related function,
    // GetDataStewardRolesForMiningProcessFunction, also needs the security escalator, the record
    // type definition service and the group and user services.
    @Bean
    public GetRoleMapForMiningProcess getRoleMapForMiningProcess(MiningProcessService miningProcessService) {
        return new GetRoleMapForMiningProcess(miningProcessService);
    }

    // The all-processes and by-UUID functions take the same three dependencies in the same order.
    // The converter and the toggle client they receive are the same singleton instances.
    @Bean
    public GetAllMiningProcessesFunction getAllMiningProcessesFunction(MiningProcessService miningProcessService,
                                                                       MiningProcessDtoConverter miningProcessDtoConverter,
                                                                       FeatureToggleClient featureToggleClient) {
        return new GetAllMiningProcessesFunction(miningProcessService, miningProcessDtoConverter, featureToggleClient);
    }

    // Its constructor signature matches getAllMiningProcessesFunction. A change to one of these
    // two beans usually has to be made to the other as well.
    @Bean
    public GetMiningProcessByUuid getMiningProcessByUuid(MiningProcessService miningProcessService,
                                                         MiningProcessDtoConverter miningProcessDtoConverter,
                                                         FeatureToggleClient featureToggleClient) {
        return new GetMiningProcessByUuid(miningProcessService, miningProcessDtoConverter, featureToggleClient);
    }

    // Takes only MiningProcessService. The lookup of a process UUID by name is left entirely to
    // that service.
    @Bean
    public GetMiningUuidByNameFunction getMiningUuidByNameFunction(MiningProcessService miningProcessService) {
        return new GetMiningUuidByNameFunction(miningProcessService);
    }

    // Built like the numeric case-attribute function below: one dependency, MiningProcessService,
    // passed unchanged.
    @Bean
    public GetCategoricalAttributeFieldsFunction getCategoricalAttributeFieldsFunction(MiningProcessService miningProcessService) {
        return new GetCategoricalAttributeFieldsFunction(miningProcessService);
    }

    // The bean name and the supplier parameter say numeric attribute fields, while the type is
    // GetNumericCaseAttributeFieldsFunction. It is registered under that type's FN_ID.
    @Bean
    public GetNumericCaseAttributeFieldsFunction getNumericAttributeFieldsFunction(MiningProcessService miningProcessService) {
        // Its only dependency is MiningProcessService.
        return new GetNumericCaseAttributeFieldsFunction(miningProcessService);
    }

    // Checks the process configuration through MiningProcessService, the only argument passed
    // here.
    @Bean
    public IsProcessConfiguredWithDualTimestamp isProcessConfiguredWithDualTimestamp(MiningProcessService miningProcessService) {
        return new IsProcessConfiguredWithDualTimestamp(miningProcessService);
    }

    // The sync-progress check and the sync-schedule function further down both depend only on
    // MiningProcessService.
    @Bean
    public IsProcessSyncInProgressFunction isProcessSyncInProgressFunction(MiningProcessService miningProcessService) {
        return new IsProcessSyncInProgressFunction(miningProcessService);
    }

    // This is the only bean in this class that uses DataFabricDependencyService. If that service
    // is removed, only this function is affected, along with its FN_ID entry in the supplier.
    @Bean
    public GetAllRecordTypeUuidsForProcess getAllRecordTypeUuidsForProcess(DataFabricDependencyService dataFabricDependencyService) {
        return new GetAllRecordTypeUuidsForProcess(dataFabricDependencyService);
    }

    // Takes the shared converter, like the all-processes and by-UUID functions. Unlike those two,
    // it does not receive the FeatureToggleClient.
    @Bean
    public GetMostRecentlySyncedProcessesFunction getMostRecentlySyncedProcessesFunction(MiningProcessService miningProcessService,
                                                                                         MiningProcessDtoConverter miningProcessDtoConverter) {
        return new GetMostRecentlySyncedProcessesFunction(miningProcessService, miningProcessDtoConverter);
    }

    // Its single dependency is MiningProcessService.
    @Bean
    public GetSyncScheduleForMiningProcessFunction getSyncScheduleForMiningProcessFunction(MiningProcessService miningProcessService) {
        return new GetSyncScheduleForMiningProcessFunction(miningProcessService);
    }

    // This method is package-private and named canAccessProcessInsightsFunction, so the bean name
    // differs from its type. The supplier still receives it by type. Renaming the method changes
    // only the bean name.
    @Bean
    CanContactProcessMiningFunction canAccessProcessInsightsFunction(ProcessMiningFrontEndClientConfig pmConfig) {
        // The front-end client configuration is this function's only dependency, and no other bean
        // in this class takes it.
        return new CanContactProcessMiningFunction(pmConfig);
    }

    // The bean is named getFilteredRecordDataCount while its type is
    // GetMiningFilteredRecordDataCount. Injection into the supplier goes by type, so the name
    // difference does not affect registration.
    @Bean
    public GetMiningFilteredRecordDataCount getFilteredRecordDataCount(MiningDataProviderRegistry miningDataProviderRegistry,
                                                                       MiningProcessFiltersDeserializer miningProcessFiltersDeserializer) {
        // It gets its count from the provider registry and the filters deserializer. That is a
        // different path from GetUnfilteredRecordDataCount, which uses the query executor, the
        // process service and two escalators.
        return new GetMiningFilteredRecordDataCount(miningDataProviderRegistry, miningProcessFiltersDeserializer);
    }

    // With five dependencies, this function has the most of any function bean here. It is the only
    // one that receives RecordTypeDefinitionService, GroupService and UserService.
    @Bean
    public GetDataStewardRolesForMiningProcessFunction getDataStewardRolesForMiningProcessFunction(SecurityEscalator securityEscalator,
                                                                                                   MiningProcessService miningProcessService,
                                                                                                   RecordTypeDefinitionService recordTypeDefinitionService,
                                                                                                   GroupService groupService,
                                                                                                   UserService userService) {
        // Arguments follow the parameter order exactly, with the security escalator first. If
        // either list is reordered, the types still have to line up with the constructor.
        return new GetDataStewardRolesForMiningProcessFunction(securityEscalator, miningProcessService, recordTypeDefinitionService, groupService, userService);
    }

    // Takes only MiningProcessService, which it uses to produce the next process name.
    @Bean
    public GetNextMiningProcessNameFunction getNextMiningProcessNameFunction(MiningProcessService miningProcessService) {
        return new GetNextMiningProcessNameFunction(miningProcessService);
    }

    // The activity-field check is built from MiningProcessService alone, like the currency
    // function below.
    @Bean
    public IsActivityFieldCustomAttributeFunction isActivityFieldCustomAttributeFunction(MiningProcessService miningProcessService) {
        return new IsActivityFieldCustomAttributeFunction(miningProcessService);
    }

    // Its only constructor argument is MiningProcessService.
    @Bean
    public GetMiningProcessCurrencyFunction getMiningProcessCurrencyFunction(MiningProcessService miningProcessService) {
        return new GetMiningProcessCurrencyFunction(miningProcessService);
    }

    // Uses the same first three dependencies, in the same order, as GetUnfilteredRecordDataCount.
    // It does not take the data-steward escalator.
    @Bean
    public DoesRecordTypeHaveData doesRecordTypeHaveData(QueryRecordTypeFunctionExecutor queryRecordTypeFunctionExecutor,
                                                         MiningProcessService miningProcessService,
                                                         SecurityEscalator securityEscalator) {
        return new DoesRecordTypeHaveData(queryRecordTypeFunctionExecutor, miningProcessService, securityEscalator);
    }

    // The data-steward escalator is this function's only dependency. Of the four beans here that
    // take that escalator, this is the only one that takes nothing else.
    @Bean
    public DoesCurrentUserHaveFullRecordViewerAccess doesCurrentUserHaveFullRecordViewerAccess(DataStewardPrivilegeEscalator dataStewardPrivilegeEscalator) {
        return new DoesCurrentUserHaveFullRecordViewerAccess(dataStewardPrivilegeEscalator);
    }

    // This function and DoesListIncludeAllRequiredEventSemantics are the only beans here built
    // with no arguments, so they need nothing from the imported configurations.
    @Bean
    public GetSemanticForFieldType getSemanticForFieldType() {
        return new GetSemanticForFieldType();
    }

    // Its constructor takes no arguments. The supplier registers it under its FN_ID like every
    // other function.
    @Bean
    public DoesListIncludeAllRequiredEventSemantics doesListIncludeAllRequiredEventSemantics() {
        return new DoesListIncludeAllRequiredEventSemantics();
    }
}
