/*
 * Exposes an expression function that lists the error configurations stored for one analysis
 * configuration. eval reads the analysisConfigId argument and asks the error-config service for
 * its configs. It converts each entity to a DTO value and collects them into a list value, which
 * it returns. A null result from the service gives an empty list. Any exception is logged and
 * rethrown as a ScriptException that names the id. Like the other lookup function, it reports the
 * RDBMS resource category.
 */
package com.torneno.processHq.function.processAnalysis;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.fn.ResourceBoundCategory;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentValueList;
import com.torneno.processHq.dtoConverters.ProcessMiningAnalysisErrorConfigDtoConverter;
import com.torneno.processHq.persistence.entities.MiningAnalysisErrorConfig;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisErrorConfigService;
import com.torneno.type.cdt.value.ProcessMiningAnalysisErrorConfigDto;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetErrorConfigsForProcessFunction extends Function {
	private static final long serialVersionUID = 1L;
	public static final Id FN_ID = new Id(Domain.SYS, "phq_execDashboard_getErrorConfigsbyAnalysisConfigId");
	/**
	 * This is the only parameter name the keyword helper accepts for this function.
	 */
	private static final String PARAM_ANALYSIS_CONFIG_ID = "analysisConfigId";

	private final transient MiningProcessAnalysisErrorConfigService miningProcessAnalysisErrorConfigService;
    private final transient ProcessMiningAnalysisErrorConfigDtoConverter errorConfigDtoConverter;
    private final transient KeywordedFunctionHelper keywordHelper;
    private static final Logger LOG = LoggerFactory.getLogger(GetErrorConfigsForProcessFunction.class);

	public GetErrorConfigsForProcessFunction(MiningProcessAnalysisErrorConfigService miningProcessAnalysisErrorConfigService, ProcessMiningAnalysisErrorConfigDtoConverter errorConfigDtoConverter) {
		this.miningProcessAnalysisErrorConfigService = miningProcessAnalysisErrorConfigService;
		this.errorConfigDtoConverter = errorConfigDtoConverter;
		// analysisConfigId is declared required and not null, so eval can read it as a long
		// without its own check.
		this.keywordHelper = KeywordedFunctionHelper.builder().requiredNotNull(PARAM_ANALYSIS_CONFIG_ID)
				.build(this);
	}

	@Override
	public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
		KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
        try {
            // The lookup is keyed by the analysis config id, not by a process id.
            List<MiningAnalysisErrorConfig> errorConfigs = this.miningProcessAnalysisErrorConfigService.getConfigsForAnalysis(params.getLong(PARAM_ANALYSIS_CONFIG_ID));
            FluentValueList errorConfigDtosList = new FluentValueList();
            // A null result from the service is treated like an empty result, so callers always
            // get a list value.
            if (errorConfigs!=null) {
                // Conversion keeps the service's order, so the returned list follows the order the
                // service gives.
                for (MiningAnalysisErrorConfig errorConfig : errorConfigs) {
                    ProcessMiningAnalysisErrorConfigDto errorConfigDto = errorConfigDtoConverter.convertToDtoFromConfig(errorConfig);
                    errorConfigDtosList.add(errorConfigDto.toValue());
                }
            }
            // Returns the list as a single value, which is empty when no configs were found.
            return errorConfigDtosList.toValue();
        }
        catch (Exception e) {
            // Any failure, including a conversion error partway through the loop, ends here, so no
            // partial list is returned.
            String error = "Failed to retrieve error configs for analysis config with id " + params.getLong(PARAM_ANALYSIS_CONFIG_ID);
            LOG.error(error, e);
            throw new ScriptException(error, e);
        }

	}

	/**
	 * Marks the function as database-bound for the expression engine.
	 */
	@Override
	public ResourceBoundCategory getResourceBoundCategory() {
		return ResourceBoundCategory.RDBMS;
	}
}
