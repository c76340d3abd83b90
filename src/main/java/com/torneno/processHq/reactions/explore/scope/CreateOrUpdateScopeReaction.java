/*
 * Saves a mining scope built from a single DTO argument, either updating the stored scope or
 * creating a new one along with three default KPIs. activate converts the DTO using the calling
 * user's UUID and branches on whether the converted scope has a positive id. Both branches answer
 * with the same map of scope id, log id and mining process UUID. Any exception along the way is
 * logged and turned into a generic failed result. On update, a filter group comparison decides
 * whether the scope's children are invalidated before the scope is saved.
 */
package com.torneno.processHq.reactions.explore.scope;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.util.DefaultKpiUtil;
import com.torneno.processHq.invalidate.ScopeChildrenInvalidator;
import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.customKpi.KpiMeasureOption;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpiType;
import com.torneno.processHq.persistence.service.MiningKpiService;
import com.torneno.processHq.persistence.service.MiningScopeService;
import com.torneno.processHq.utils.MiningProcessResultUtils;
import com.torneno.security.audit.AuditInfo;
import com.torneno.security.auth.SecurityContextProvider;
import com.torneno.services.ServiceContextFactory;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.suiteapi.personalization.User;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;
import com.torneno.type.refs.UserRef;
import com.torneno.type.refs.UserRefImpl;

import java.sql.Timestamp;
import java.util.function.Function;

import org.hibernate.ObjectNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateOrUpdateScopeReaction implements ReactionFunction {

    private static final Logger logger = LoggerFactory.getLogger(CreateOrUpdateScopeReaction.class);

    private final MiningScopeService miningScopeService;
    private final MiningKpiService miningKpiService;
    private final ProcessMiningScopeDtoConverter miningScopeDtoConverter;
    private final SecurityContextProvider securityContextProvider;
    private final ScopeChildrenInvalidator scopeChildrenInvalidator;

    public CreateOrUpdateScopeReaction(
            SecurityContextProvider securityContextProvider,
            MiningScopeService miningScopeService,
            MiningKpiService miningKpiService,
            ProcessMiningScopeDtoConverter miningScopeDtoConverter,
            ScopeChildrenInvalidator scopeChildrenInvalidator
    ) {
        this.miningScopeService = miningScopeService;
        this.miningKpiService = miningKpiService;
        this.miningScopeDtoConverter = miningScopeDtoConverter;
        this.securityContextProvider = securityContextProvider;
        this.scopeChildrenInvalidator = scopeChildrenInvalidator;
    }

    @Override
    public String getKey() {
        return "phq_scopeWizard_createOrUpdateScope";
    }

    @Override
    public Value activate(Value[] args) {
        try {
            // Exactly one argument is accepted; the check throws otherwise, and the catch below
            // turns that into the failed result.
            ParameterCountException.check(args, 1, 1);
            ProcessMiningScopeDto processMiningScopeDto = new ProcessMiningScopeDto(args[0]);

            String userUuid = securityContextProvider.get().getUserUuid();
            MiningScope miningScope = miningScopeDtoConverter.convertToScopeFromDto(processMiningScopeDto, userUuid);

            Value reactionResponseMap;
            // A positive id means the scope already exists; zero or a negative id is taken as a
            // new scope.
            if (miningScope.getId() > 0L) {
                reactionResponseMap = updateMiningScope(miningScope);
            } else {
                // The scope is stored before its default KPIs are built from it, and the id
                // returned here is the one placed in the response.
                Long scopeId = miningScopeService.createScopeWithNotification(miningScope);
                // An exception from KPI creation reaches the catch below, so the caller gets the
                // failed result even though the create call above has already run.
                createDefaultKpis(miningScope);
                reactionResponseMap = createResponseMap(scopeId, miningScope);
            }

            return reactionResponseMap;
        } catch (Exception e) {
            // Argument, conversion, persistence and KPI failures all end here, so the caller only
            // ever sees the one generic message.
            logger.error("Failed to persist mining scope", e);
            return MiningProcessResultUtils.getFailedResult("Failed to persist mining scope");
        }
    }

    /**
     * Loads the stored scope, copies the editable fields onto it from the converted scope, and
     * saves it; a missing scope throws ObjectNotFoundException, which activate reports as a
     * failure.
     */
    private Value updateMiningScope(MiningScope miningScope) {
        MiningScope existingScope = miningScopeService.get(miningScope.getId());

        if (existingScope == null) {
            throw new ObjectNotFoundException(miningScope.getId(), MiningScope.class.getName());
        }

        // This has to run before the filter group is overwritten two lines below, or the new group
        // would be compared with itself.
        boolean shouldInvalidateChildren = shouldInvalidateChildren(miningScope, existingScope);

        existingScope.setName(miningScope.getName());
        existingScope.setDescription(miningScope.getDescription());
        existingScope.setMiningFilterGroup(miningScope.getMiningFilterGroup());
        // Points the new filter group back at the stored scope instead of the converted, unsaved
        // instance.
        existingScope.getMiningFilterGroup().setMiningScope(existingScope);
        existingScope.setInvalid(miningScope.isInvalid());
        existingScope.setPinned(miningScope.isPinned());
        existingScope.setModifyTs(System.currentTimeMillis());

        // Children are invalidated before updateScope saves the scope, and only when the filter
        // contents changed.
        if (shouldInvalidateChildren) {
            scopeChildrenInvalidator.invalidateScopeChildren(existingScope);
        }

        miningScopeService.updateScope(existingScope);

        return createResponseMap(existingScope.getId(), existingScope);
    }

    private static boolean shouldInvalidateChildren(MiningScope miningScope, MiningScope existingScope) {
        // True when the stored and incoming filter groups differ in contents; a name or
        // description change alone returns false.
        return !existingScope.getMiningFilterGroup().contentsEquals(miningScope.getMiningFilterGroup());
    }

    /**
     * Both the create and update paths reply in this shape; the scope's mining process must be
     * set, since its log id and UUID are read here.
     */
    private static Value createResponseMap(long scopeId, MiningScope scope) {
        return FluentImmutableDictionary.create()
                .put("scopeId", Value.valueOf(scopeId))
                .put("logId", Type.STRING.valueOf(scope.getMiningProcess().getLogId()))
                .put("miningProcessUuid", Type.STRING.valueOf(scope.getMiningProcess().getUuid()))
                .toValue();
    }

    /**
     * Creates median duration, average duration and automation rate KPIs in that order, all
     * sharing one AuditInfo, so they carry identical timestamps.
     */
    private void createDefaultKpis(MiningScope scope) {
        AuditInfo auditInfo = createAuditInfo();

        createDefaultKpi(
                miningKpi -> DefaultKpiUtil.createMiningKpiTypeDuration(KpiMeasureOption.MEDIAN, miningKpi),
                KpiMeasureOption.MEDIAN.getText(),
                scope, auditInfo
        );
        createDefaultKpi(
                miningKpi -> DefaultKpiUtil.createMiningKpiTypeDuration(KpiMeasureOption.AVERAGE, miningKpi),
                KpiMeasureOption.AVERAGE.getText(),
                scope, auditInfo
        );
        createDefaultKpi(
                DefaultKpiUtil::createMiningKpiTypeAutomation,
                "Automation Rate",
                scope, auditInfo
        );
    }

    /**
     * Both creator and updater are the administrator user rather than the requesting user, and the
     * created and updated times are the same instant.
     */
    private AuditInfo createAuditInfo() {
        AuditInfo auditInfo = new AuditInfo();

        long currentTimeMillis = System.currentTimeMillis();
        User adminUser = ServiceContextFactory.getAdministratorUser();
        UserRef userRef = new UserRefImpl(adminUser.getId(), adminUser.getUuid());

        auditInfo.setCreatedTs(new Timestamp(currentTimeMillis));
        auditInfo.setCreatedBy(userRef);
        auditInfo.setUpdatedTs(new Timestamp(currentTimeMillis));
        auditInfo.setUpdatedBy(userRef);

        return auditInfo;
    }

    /**
     * Builds the KPI through DefaultKpiUtil with the given type builder, stores it and writes the
     * generated id back onto it; an AppianRuntimeException is rethrown with a permissions message,
     * while other exceptions propagate unchanged.
     */
    private <T extends MiningKpiType> void createDefaultKpi(
            Function<MiningKpi, T> createKpiTypeFn,
            String name, MiningScope miningScope, AuditInfo auditInfo
    ) {
        MiningKpi miningKpi = DefaultKpiUtil.createDefaultKpi(createKpiTypeFn, name, miningScope, auditInfo);
        try {
            miningKpi.setId(miningKpiService.create(miningKpi));
        } catch (AppianRuntimeException e) {
            throw new RuntimeException("Failed to create default kpi. Invalid permissions.", e);
        }
    }

}
