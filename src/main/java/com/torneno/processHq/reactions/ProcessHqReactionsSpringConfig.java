/*
 * Builds the Spring beans for the process HQ explore reactions: insights, investigations, scopes,
 * custom KPIs and their subscribers, process analysis configs and collaboration comments. Each
 * bean method receives its services, DTO converters and the security context as parameters, which
 * Spring resolves from this context and the imported configs. Each method passes those values into
 * the reaction's constructor. No bean method here calls another, so build order follows only the
 * parameter types; for example, the KPI helper bean is built before the create and update KPI
 * reactions that take it. All beans use the default singleton scope, so reactions that take the
 * same service type share one instance.
 */
package com.torneno.processHq.reactions;

import com.torneno.common.config.AppianSharedSpringConfig;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.dtoConverters.CollabCommentDtoConverter;
import com.torneno.processHq.dtoConverters.ProcessMiningAnalysisConfigDtoConverter;
import com.torneno.processHq.dtoConverters.ProcessMiningAnalysisErrorConfigDtoConverter;
import com.torneno.processHq.dtoConverters.ProcessMiningInsightDtoConverter;
import com.torneno.processHq.dtoConverters.ProcessMiningInvestigationDtoConverter;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.invalidate.ProcessHqInvalidateSpringConfig;
import com.torneno.processHq.invalidate.ScopeChildrenInvalidator;
import com.torneno.processHq.miningKpiInsight.MiningKpiInsightManager;
import com.torneno.processHq.persistence.ProcessHqPersistenceSpringConfig;
import com.torneno.processHq.persistence.service.CollabCommentService;
import com.torneno.processHq.persistence.service.CollabGroupService;
import com.torneno.processHq.persistence.service.MiningInsightService;
import com.torneno.processHq.persistence.service.MiningInvestigationService;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningKpiSubscriberService;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.reactions.businessProcess.ProcessHqBusinessProcessReactionsSpringConfig;
import com.torneno.processHq.reactions.explore.collabComment.CreateCommentReaction;
import com.torneno.processHq.reactions.explore.collabComment.DeleteCommentReaction;
import com.torneno.processHq.reactions.explore.customKpi.AddKpiSubscriberReaction;
import com.torneno.processHq.reactions.explore.customKpi.CreateKpiReaction;
import com.torneno.processHq.reactions.explore.customKpi.CreateOrUpdateKpiHelper;
import com.torneno.processHq.reactions.explore.customKpi.DeleteKpiReaction;
import com.torneno.processHq.reactions.explore.customKpi.RemoveKpiSubscriberReaction;
import com.torneno.processHq.reactions.explore.customKpi.UpdateKpiReaction;
import com.torneno.processHq.reactions.explore.customKpi.UpdatePinnedReaction;
import com.torneno.processHq.reactions.explore.investigation.CreateInsightReaction;
import com.torneno.processHq.reactions.explore.investigation.CreateInvestigationReaction;
import com.torneno.processHq.reactions.explore.investigation.DeleteInsightReaction;
import com.torneno.processHq.reactions.explore.investigation.DeleteInvestigationReaction;
import com.torneno.processHq.reactions.explore.investigation.UpdateInsightCommentReaction;
import com.torneno.processHq.reactions.explore.investigation.UpdateInsightReaction;
import com.torneno.processHq.reactions.explore.processAnalysis.CreateOrUpdateMiningProcessAnalysisConfigReaction;
import com.torneno.processHq.reactions.explore.processAnalysis.UpsertMiningAnalysisErrorConfigReaction;
import com.torneno.processHq.reactions.explore.scope.CreateOrUpdateScopeReaction;
import com.torneno.processHq.reactions.explore.scope.DeleteScopeReaction;
import com.torneno.security.auth.SecurityContextProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Pulls in the shared, persistence, invalidation and business-process configs so every service,
 * converter and invalidator these bean methods take as parameters can be resolved. Each parameter
 * is injected by type, so each type needs exactly one matching bean in the context.
 */
@Configuration
@Import({
		// If any of these imports is removed and no other config supplies the types it provided,
		// some parameter type below has no bean, and context startup fails with an unsatisfied
		// dependency.
		AppianSharedSpringConfig.class,
		ProcessHqBusinessProcessReactionsSpringConfig.class,
		ProcessHqInvalidateSpringConfig.class,
		ProcessHqPersistenceSpringConfig.class
})
public class ProcessHqReactionsSpringConfig {
	// The insight reactions all share the single MiningInsightService bean, so insight create,
	// update and delete go through the same instance.
	@Bean
	CreateInsightReaction createInsight(
			MiningInsightService miningInsightService,
			MiningProcessService miningProcessService,
			SecurityContextProvider securityContextProvider,
			ProcessMiningInsightDtoConverter processMiningInsightDtoConverter
	) {
		// Each method name becomes its bean's name, so this bean is registered as createInsight
		// while most later ones carry a Reaction suffix; renaming a method renames its bean.
		return new CreateInsightReaction(miningInsightService, securityContextProvider, processMiningInsightDtoConverter);
	}

	@Bean
	UpdateInsightReaction updateInsight(
			MiningInsightService miningInsightService,
			ProcessMiningInsightDtoConverter processMiningInsightDtoConverter) {
		// Unlike creation, the update reaction receives no security context, only the shared
		// insight service and the converter.
		return new UpdateInsightReaction(miningInsightService, processMiningInsightDtoConverter);
	}

	@Bean
	DeleteInsightReaction deleteInsight(MiningInsightService miningInsightService) {
		// Deletion is wired with the insight service alone, with no converter or security context.
		return new DeleteInsightReaction(miningInsightService);
	}

	@Bean
	CreateInvestigationReaction createInvestigation(
			MiningInvestigationService miningInvestigationService,
			ProcessMiningInvestigationDtoConverter investigationDtoConverter,
			MiningProcessService miningProcessService) {
		// Unlike the insight reactions, investigation creation is given the mining process service
		// and no security context; its arguments follow the constructor's order of service,
		// converter, process service.
		return new CreateInvestigationReaction(miningInvestigationService, investigationDtoConverter, miningProcessService);
	}

	@Bean
	DeleteInvestigationReaction deleteInvestigation(MiningInvestigationService miningInvestigationService) {
		// Deleting an investigation uses only the investigation service, the same singleton the
		// create reaction holds.
		return new DeleteInvestigationReaction(miningInvestigationService);
	}

	// Scope create and update also receive the KPI service and the ScopeChildrenInvalidator from
	// ProcessHqInvalidateSpringConfig. Changing which beans are passed here changes what a scope
	// save touches.
	@Bean
	CreateOrUpdateScopeReaction createOrUpdateScopeReaction(
			SecurityContextProvider securityContextProvider,
			MiningScopeService miningScopeService,
			MiningKpiService miningKpiService,
			ProcessMiningScopeDtoConverter processMiningScopeDtoConverter,
			ScopeChildrenInvalidator scopeChildrenInvalidator
	) {
		return new CreateOrUpdateScopeReaction(
				securityContextProvider,
				miningScopeService,
				miningKpiService,
				processMiningScopeDtoConverter,
				scopeChildrenInvalidator
		);
	}

	// Scope deletion is handed the KPI and insight services alongside the scope service.
	@Bean
	DeleteScopeReaction deleteScopeReaction(
			MiningScopeService miningScopeService,
			MiningKpiService miningKpiService,
			MiningInsightService miningInsightService
	) {
		// The insight service passed here is the same singleton the three insight reactions and
		// the insight comment reaction receive, and the KPI service is the one scope saves and pin
		// updates use.
		return new DeleteScopeReaction(miningScopeService, miningKpiService, miningInsightService);
	}

	// One helper bean backs both the create and the update KPI reactions. Under Spring's default
	// singleton scope they share this instance, so any state it holds is shared too.
	@Bean
	CreateOrUpdateKpiHelper createUpdateKpiHelper(
			CustomKpiDtoConverter customKpiDtoConverter,
			MiningKpiService miningKpiService,
			MiningKpiInsightManager miningKpiInsightManager,
			SecurityContextProvider securityContextProvider,
			MiningKpiSubscriberService miningKpiSubscriberService
	) {
		// The bean is named createUpdateKpiHelper after this method, and the reactions below name
		// their parameter the same way. Because only one bean of this type exists, Spring would
		// match them by type even if the names differed.
		return new CreateOrUpdateKpiHelper(customKpiDtoConverter
				, miningKpiService
				, miningKpiInsightManager
				, securityContextProvider
				, miningKpiSubscriberService);
	}

	@Bean
	CreateKpiReaction createKpiReaction(CreateOrUpdateKpiHelper createUpdateKpiHelper) {
		// The create and update KPI reactions differ only in their class; each is built from the
		// same helper object and nothing else.
		return new CreateKpiReaction(createUpdateKpiHelper);
	}

	@Bean
	UpdateKpiReaction updateKpiReaction(CreateOrUpdateKpiHelper createUpdateKpiHelper) {
		return new UpdateKpiReaction(createUpdateKpiHelper);
	}

	@Bean
	DeleteKpiReaction deleteKpiReaction(MiningKpiInsightManager miningKpiInsightManager) {
		// Deletion does not use the helper or MiningKpiService directly. It goes through the
		// MiningKpiInsightManager, the same singleton the helper is given.
		return new DeleteKpiReaction(miningKpiInsightManager);
	}

	// This bean and the error-config upsert below are public and share one
	// MiningProcessAnalysisConfigService. Each uses its own DTO converter.
	@Bean
	public CreateOrUpdateMiningProcessAnalysisConfigReaction createOrUpdateMiningProcessAnalysisConfigReaction(
			final MiningProcessAnalysisConfigService miningProcessAnalysisConfigService,
			final ProcessMiningAnalysisConfigDtoConverter processMiningAnalysisConfigDtoConverter
	) {
		return new CreateOrUpdateMiningProcessAnalysisConfigReaction(
				miningProcessAnalysisConfigService,
				processMiningAnalysisConfigDtoConverter
		);
	}

	@Bean
	public UpsertMiningAnalysisErrorConfigReaction upsertMiningAnalysisErrorConfigReaction(
			final MiningProcessAnalysisConfigService miningProcessAnalysisConfigService,
			final ProcessMiningAnalysisErrorConfigDtoConverter processMiningAnalysisErrorConfigDtoConverter
	) {
		// Error config upserts reach the same analysis config service singleton as the
		// create-or-update reaction above, so both read and write through one instance.
		return new UpsertMiningAnalysisErrorConfigReaction(
				miningProcessAnalysisConfigService,
				processMiningAnalysisErrorConfigDtoConverter
		);
	}

	@Bean
	UpdatePinnedReaction updatePinnedReaction(MiningKpiService miningKpiService) {
		// Pin updates use the same MiningKpiService singleton that the scope reactions and the KPI
		// helper receive.
		return new UpdatePinnedReaction(miningKpiService);
	}

	@Bean
	UpdateInsightCommentReaction updateInsightCommentReaction(MiningInsightService miningInsightService) {
		// Comment edits on an insight go through the insight service alone, with no converter or
		// security context, unlike the create and update insight reactions.
		return new UpdateInsightCommentReaction(miningInsightService);
	}

	// Comment creation needs the collab group service and the mining process service as well as
	// the comment service, plus the security context.
	@Bean
	CreateCommentReaction createCommentReaction(
			CollabCommentService collabCommentService,
			CollabGroupService collabGroupService,
			MiningProcessService miningProcessService,
			SecurityContextProvider securityContextProvider,
			CollabCommentDtoConverter collabCommentDtoConverter
	) {
		return new CreateCommentReaction(
				collabCommentService,
				collabGroupService,
				miningProcessService,
				securityContextProvider,
				collabCommentDtoConverter
		);
	}

	@Bean
	DeleteCommentReaction deleteCommentReaction(CollabCommentService collabCommentService) {
		// Of the two comment reactions, only creation gets the security context, converter, group
		// and process services; deletion takes the comment service alone.
		return new DeleteCommentReaction(collabCommentService);
	}


	// The add and remove subscriber reactions use the same MiningKpiSubscriberService bean that
	// the KPI helper receives.
	@Bean
	AddKpiSubscriberReaction addKpiSubscriberReaction(
			MiningKpiSubscriberService miningKpiSubscriberService
	) {
		// The subscriber service injected here is the same singleton the KPI helper receives.
		return new AddKpiSubscriberReaction(miningKpiSubscriberService);
	}

	@Bean
	RemoveKpiSubscriberReaction removeKpiSubscriberReaction(
			MiningKpiSubscriberService miningKpiSubscriberService
	) {
		// Removal mirrors addition: it takes one argument, the shared subscriber service, and no
		// security context.
		return new RemoveKpiSubscriberReaction(miningKpiSubscriberService);
	}
}
