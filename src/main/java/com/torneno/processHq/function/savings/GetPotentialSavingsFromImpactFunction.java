/*
 * Exposes an expression function that turns a savings configuration, a normalization length in
 * milliseconds and a list of findings into a list of potential-savings values. eval first reads
 * the keyword parameters. It then converts the configuration DTO into a MiningInsightSavingsCfg
 * through the injected converter and wraps each finding as a DTO. It hands all of these to
 * PotentialSavingsCalculator and turns each returned item back into a Value. The converter and
 * calculator are set once in the constructor and reused by every call.
 */
package com.torneno.processHq.function.savings;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentValueList;
import com.torneno.processHq.dtoConverters.savings.MiningInsightSavingsCfgDtoConverter;
import com.torneno.processHq.persistence.entities.savings.MiningInsightSavingsCfg;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.type.cdt.value.ProcessMiningInsightFindingDto;
import com.torneno.type.cdt.value.ProcessMiningPotentialSavingsCfgDto;
import com.google.common.collect.Streams;

import java.util.List;
import java.util.stream.Collectors;

public class GetPotentialSavingsFromImpactFunction extends Function {

    private static final long serialVersionUID = 1L;

    static final String FN_NAME = "phq_savings_getPotentialSavingsFromImpact";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    static final String PARAM_POTENTIAL_SAVINGS_CFG = "potentialSavingsCfg";
    static final String PARAM_NORM_LENGTH_MS = "normalizationLengthMs";
    static final String PARAM_FINDINGS = "findings";
    static final String PARAM_INSIGHT_CONTAINS_ATTRIBUTE = "insightContainsAttribute";

    /**
     * Three keywords must be passed, although each may hold null. insightContainsAttribute may be
     * left out, and eval then reads it as false.
     */
    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
                                                                                           .requiredNullable(PARAM_POTENTIAL_SAVINGS_CFG)
                                                                                           .requiredNullable(PARAM_NORM_LENGTH_MS)
                                                                                           .requiredNullable(PARAM_FINDINGS)
                                                                                           .optional(PARAM_INSIGHT_CONTAINS_ATTRIBUTE)
                                                                                           .build(this);

    /**
     * Marked transient, so Java serialization of the function skips both collaborators. They come
     * only from the constructor.
     */
    private final transient MiningInsightSavingsCfgDtoConverter savingsCfgDtoConverter;
    private final transient PotentialSavingsCalculator potentialSavingsCalculator;

    public GetPotentialSavingsFromImpactFunction(MiningInsightSavingsCfgDtoConverter savingsCfgDtoConverter, PotentialSavingsCalculator potentialSavingsCalculator) {
        this.savingsCfgDtoConverter = savingsCfgDtoConverter;
        this.potentialSavingsCalculator = potentialSavingsCalculator;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {

        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value);

        // The raw configuration value is first wrapped as a DTO, and only the converter's result
        // reaches the calculator.
        ProcessMiningPotentialSavingsCfgDto potentialSavingsCfgDto = new ProcessMiningPotentialSavingsCfgDto(params.getValue(PARAM_POTENTIAL_SAVINGS_CFG));
        MiningInsightSavingsCfg savingsCfg = savingsCfgDtoConverter.convertFromDto(potentialSavingsCfgDto);
        // A null length is passed on as null. Any other value is parsed from its text form, so a
        // value whose text is not a number makes parseDouble throw NumberFormatException.
        Value normalizationLengthValue = params.getValue(PARAM_NORM_LENGTH_MS);
        Double normalizationLengthMs = normalizationLengthValue == null || normalizationLengthValue.isNull()
            ? null
            : Double.parseDouble(String.valueOf(normalizationLengthValue));
        // The optional flag defaults to false when the caller omits it.
        boolean insightContainsAttribute = params.getBoolean(PARAM_INSIGHT_CONTAINS_ATTRIBUTE, false);

        // Each element of the findings list becomes one ProcessMiningInsightFindingDto, in list
        // order. An empty list gives the calculator an empty findings list.
        FluentValueList findingsValue = FluentValueList.createFromExisting(params.getValue(PARAM_FINDINGS));
        List<ProcessMiningInsightFindingDto> findings = Streams.stream(findingsValue.iterator())
                                                               .map(ProcessMiningInsightFindingDto::new)
                                                               .collect(Collectors.toList());

        // Results are appended in the order the calculator yields them, each converted with
        // toValue. No results give an empty list value.
        FluentValueList potentialSavingsValueList = FluentValueList.create();
        potentialSavingsCalculator
            .getPotentialSavingsFromFindings(savingsCfg, normalizationLengthMs, findings, insightContainsAttribute)
            .forEach(item -> potentialSavingsValueList.add(item.toValue()));
        return potentialSavingsValueList.toValue();
    }

}
