/*
 * Returns the categorical fields of the mining process identified by a log id, as a typed list of
 * ProcessMiningFieldDto records. eval reads the logId keyword and gathers the fields of every
 * provider of that process. It keeps those whose mining semantic is categorical and maps each into
 * a DTO with its id, mining name, semantic name and provider kind. A process that cannot be found
 * yields an empty list, while a privilege failure is raised as a runtime error.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningFieldDtoConstants;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcessField;
import com.torneno.miningdatasync.data.MiningProcessProvider;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.miningdatasync.error.MiningProcessNotFoundException;
import com.torneno.suiteapi.common.exceptions.AppianRuntimeException;
import com.torneno.type.cdt.value.ProcessMiningFieldDto;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetCategoricalAttributeFieldsFunction extends Function {
    private static final long serialVersionUID = 1L;
    static final String FN_NAME = "phq_getCategoricalAttributeFields";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    static final String PARAM_LOG_ID = "logId";
    private final transient Logger logger = LoggerFactory.getLogger(GetCategoricalAttributeFieldsFunction.class);
    private final transient MiningProcessService miningProcessService;
    private final transient KeywordedFunctionHelper keywordHelper;

    public GetCategoricalAttributeFieldsFunction(MiningProcessService miningProcessService) {
        this.miningProcessService = miningProcessService;
        this.keywordHelper = KeywordedFunctionHelper.builder()
            .requiredNotNull(PARAM_LOG_ID)
            .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] args, AppianScriptContext context) throws ScriptException {
        check(args, 1, 1);
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);
        String logId = (String) params.get(PARAM_LOG_ID);

        List<MiningProcessField> miningProcessFields = getCategoricalAttributeFields(logId);

        List<ProcessMiningFieldDto> processMiningFieldDtoList = miningProcessFields.stream()
                .map(this::convertMiningProcessFieldToDto).toList();

        // Each DTO is converted to its value and unwrapped to the underlying record, so the array
        // can be given the DTO's registered type as a list.
        com.torneno.core.data.Record[] processMiningFields = processMiningFieldDtoList.stream()
            .map(processMiningField -> processMiningField.toValue().getValue())
            .toArray(com.torneno.core.data.Record[]::new);

        return Type.getType(ProcessMiningFieldDtoConstants.QNAME)
            .listOf()
            .valueOf(processMiningFields);
    }

    /**
     * Starts from an empty set, so a not-found error falls through to an empty result instead of
     * failing the expression.
     */
    public List<MiningProcessField> getCategoricalAttributeFields(String logId) {
        Set<MiningProcessProvider> processProviders = new HashSet<>();

        try {
            processProviders = miningProcessService.getProcessProvidersByLogId(logId);
        } catch (MiningProcessNotFoundException e) {
            logger.error("Unable to get mining process providers with logId " + logId);
        } catch (InsufficientPrivilegesException e) {
            logger.error("Insufficient privileges to access mining process with logId: " + logId);
            throw new AppianRuntimeException(e);
        }

        return getCategoricalAttributeFieldsFromProcessProviders(processProviders);
    }

    private List<MiningProcessField> getCategoricalAttributeFieldsFromProcessProviders(Set<MiningProcessProvider> processProviders) {
        // Fields from all providers are flattened into one list. For example, a case provider with
        // two categorical fields and an event provider with one give three entries, ordered by the
        // set's iteration over providers.
        return processProviders.stream()
            .map(MiningProcessProvider::getMiningProcessFields)
            .flatMap(Collection::stream)
            .filter(miningProcessField -> miningProcessField.getSemanticInMining().isCategorical())
            .collect(Collectors.toList());
    }

    /**
     * The semantic is stored by its enum constant name, and the provider kind is stored through
     * getProviderName.
     */
    private ProcessMiningFieldDto convertMiningProcessFieldToDto(MiningProcessField miningProcessField) {
        ProcessMiningFieldDto processMiningFieldDto = new ProcessMiningFieldDto();
        processMiningFieldDto.setId(miningProcessField.getId());
        processMiningFieldDto.setProcessMiningName(miningProcessField.getNameInMining());
        processMiningFieldDto.setSemantic(miningProcessField.getSemanticInMining().name());
        processMiningFieldDto.setEventProvider(getProviderName(miningProcessField.getMiningProcessProvider().getProviderType()));
        return processMiningFieldDto;
    }

    /**
     * This switch expression has no default, so adding a constant to the provider type enum stops
     * it compiling until a matching label is added.
     */
    static String getProviderName(MiningProcessProvider.MiningProcessProviderType miningProcessProviderType) {
        return switch (miningProcessProviderType) {
            case CASE -> "case";
            case EVENT -> "event";
        };
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }
}
