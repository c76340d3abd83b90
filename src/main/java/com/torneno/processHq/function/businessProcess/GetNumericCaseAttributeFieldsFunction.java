/*
 * Expression function that lists the numeric fields of the case provider behind a mining log id,
 * as a typed list of ProcessMiningFieldDto records. eval reads the logId keyword, and
 * getNumericCaseAttributeFields loads that log's process providers from the service. A private
 * helper flattens all their fields and keeps those whose mining semantic is numeric and whose
 * provider is of the case type. Each kept field becomes a DTO holding its id, mining name and
 * semantic name. A missing process gives an empty list, while a privilege failure is rethrown as a
 * runtime exception.
 */
package com.torneno.processHq.function.businessProcess;

import com.torneno.core.data.Record;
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

public class GetNumericCaseAttributeFieldsFunction extends Function {

    private static final long serialVersionUID = 1L;
    static final String FN_NAME = "phq_getNumericCaseAttributeFields";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    static final String PARAM_LOG_ID = "logId";
    /**
     * Logger is transient, so it is not part of the serialized function.
     */
    private final transient Logger logger = LoggerFactory.getLogger(GetNumericCaseAttributeFieldsFunction.class);
    private final transient MiningProcessService miningProcessService;
    private final transient KeywordedFunctionHelper keywordHelper;

    public GetNumericCaseAttributeFieldsFunction(MiningProcessService miningProcessService) {
        this.miningProcessService = miningProcessService;
        // logId is registered as required and not null, so eval always finds a value under that
        // key.
        keywordHelper = KeywordedFunctionHelper.builder()
                .requiredNotNull(PARAM_LOG_ID)
                .build(this);
    }

    @Override
    public Value eval(final EvalPath evalPath, final Value[] args, final AppianScriptContext context) throws ScriptException {
        // Checks for exactly one argument before the keyword map is built.
        check(args, 1, 1);
        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(args);
        // The keyword value is cast directly to String rather than read through a typed getter.
        String logId = (String) params.get(PARAM_LOG_ID);
        List<MiningProcessField> miningProcessFields = getNumericCaseAttributeFields(logId);

        List<ProcessMiningFieldDto> processMiningFieldDtoList = miningProcessFields.stream()
                .map(this::convertMiningProcessFieldToDto)
                .collect(Collectors.toList());
        // Each DTO is turned into a value and its underlying Record is taken, because the typed
        // list below is built from Record elements.
        Record[] processMiningFields = processMiningFieldDtoList.stream().map( processMiningField ->
                processMiningField.toValue().getValue()
        ).toArray(Record[]::new);

        // The list type is found by the DTO's qualified name, so the result keeps that element
        // type even when empty.
        return Type.getType(ProcessMiningFieldDtoConstants.QNAME)
                .listOf()
                .valueOf(processMiningFields);
    }

    /**
     * Public entry used by eval. It returns an empty list when the log id matches no process.
     */
    public List<MiningProcessField> getNumericCaseAttributeFields(String logId) {
        // Starts empty so that the not-found path falls through to the filter with nothing to
        // process.
        Set<MiningProcessProvider> processProviders = new HashSet<>();
        try {
            processProviders = miningProcessService.getProcessProvidersByLogId(logId);
        } catch (MiningProcessNotFoundException e) {
            // Not-found is only logged, and the method goes on to return an empty result.
            logger.error("Unable to get mining process providers with logId " + logId);
        } catch (InsufficientPrivilegesException e) {
            logger.error("Insufficient privileges to access mining process with logId: " + logId);
            // Privilege failures are logged and rethrown as unchecked, so callers see an error
            // instead of an empty list.
            throw new AppianRuntimeException(e);
        }
        return getNumericCaseAttributeFieldsFromProcessProviders(processProviders);
    }

    private List<MiningProcessField> getNumericCaseAttributeFieldsFromProcessProviders(Set<MiningProcessProvider> processProviders) {
        // Example: a case provider with fields A (numeric) and B (text), plus an event provider
        // with numeric field C. Flattening yields A, B and C, the numeric filter keeps A and C,
        // and the provider-type filter keeps only A.
        return processProviders.stream()
                .map(MiningProcessProvider::getMiningProcessFields)
                .flatMap(Collection::stream)
                .filter(miningProcessField -> miningProcessField.getSemanticInMining().isNumeric())
                .filter(miningProcessField -> miningProcessField.getMiningProcessProvider().getProviderType().getValue() ==
                        MiningProcessProvider.MiningProcessProviderType.CASE.getValue())
                .collect(Collectors.toList());
    }

    private ProcessMiningFieldDto convertMiningProcessFieldToDto(MiningProcessField miningProcessField) {
        ProcessMiningFieldDto processMiningFieldDto = new ProcessMiningFieldDto();

        processMiningFieldDto.setId(miningProcessField.getId());
        processMiningFieldDto.setProcessMiningName(miningProcessField.getNameInMining());
        // The semantic is stored as its enum constant name.
        processMiningFieldDto.setSemantic(miningProcessField.getSemanticInMining().name());

        return processMiningFieldDto;
    }

    @Override
    public ResourceBoundCategory getResourceBoundCategory() {
        return ResourceBoundCategory.RDBMS;
    }

}
