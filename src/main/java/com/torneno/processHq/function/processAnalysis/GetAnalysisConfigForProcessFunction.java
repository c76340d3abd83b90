/*
 * Exposes an expression function that looks up the stored analysis configuration for one mining
 * process by its id. eval reads the id, asks the config service for that process's config, and
 * converts any result to a DTO value through the injected converter. A missing config returns a
 * null value instead of failing. Any exception is logged and rethrown as a ScriptException that
 * names the id. The function reports the RDBMS resource category.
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
import com.torneno.processHq.dtoConverters.ProcessMiningAnalysisConfigDtoConverter;
import com.torneno.processHq.persistence.entities.MiningProcessAnalysisConfig;
import com.torneno.processHq.persistence.service.MiningProcessAnalysisConfigService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetAnalysisConfigForProcessFunction extends Function {
	private static final long serialVersionUID = 1L;
	public static final Id FN_ID = new Id(Domain.SYS, "phq_processAnalysis_getAnalysisConfigForProcess");
	static final String PARAM_PROCESS_ID = "miningProcessId";

	/**
	 * Both collaborators are injected through the constructor and are transient, so Java
	 * serialization of the function leaves them out.
	 */
	private final transient MiningProcessAnalysisConfigService miningProcessAnalysisConfigService;
	private final transient ProcessMiningAnalysisConfigDtoConverter processMiningAnalysisConfigDtoConverter;
	private final transient KeywordedFunctionHelper keywordHelper;
	private static final Logger LOG = LoggerFactory.getLogger(GetAnalysisConfigForProcessFunction.class);

	public GetAnalysisConfigForProcessFunction(MiningProcessAnalysisConfigService miningProcessAnalysisConfigService,
			ProcessMiningAnalysisConfigDtoConverter processMiningAnalysisConfigDtoConverter) {
		this.miningProcessAnalysisConfigService = miningProcessAnalysisConfigService;
		this.processMiningAnalysisConfigDtoConverter = processMiningAnalysisConfigDtoConverter;
		// Declares miningProcessId as the only parameter, marked required and not null.
		this.keywordHelper = KeywordedFunctionHelper.builder().requiredNotNull(PARAM_PROCESS_ID).build(this);
	}

	@Override
	public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
		KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);
		try {
			// The id is read as a long, so the argument is expected to be numeric.
			MiningProcessAnalysisConfig processConfig = miningProcessAnalysisConfigService
					.getConfigForProcess(params.getLong(PARAM_PROCESS_ID));
			// A process with no stored config yields a script null rather than an error.
			if (processConfig == null) {
				return Value.getNull();
			}
			return processMiningAnalysisConfigDtoConverter.convertToDtoFromConfig(processConfig).toValue();
		} catch (Exception e) {
			// Reads the id from the parameters again to build a message that names the failing
			// process.
			String error = "Failed to retrieve MiningProcessAnalysisConfig for process with id "
					+ params.getLong(PARAM_PROCESS_ID);
			LOG.error(error, e);
			// Keeps the original exception as the cause so the log and the caller both see the
			// root error.
			throw new ScriptException(error, e);
		}

	}

	/**
	 * Tells the expression engine that this function's cost comes from database access.
	 */
	@Override
	public ResourceBoundCategory getResourceBoundCategory() {
		return ResourceBoundCategory.RDBMS;
	}
}
