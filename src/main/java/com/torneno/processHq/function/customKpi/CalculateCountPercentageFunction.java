/*
 * Computes a custom KPI's percentage as a double for expression callers. eval reads the totals,
 * the KPI value and the calculation count from keyword arguments. It wraps the KPI in a DTO, gives
 * it a placeholder scope if none is set, and converts it to a MiningKpi entity. getCountPercentage
 * then picks a denominator from the KPI's type and its first field. It returns 100 times the
 * calculation divided by that denominator, rounded to two decimals, or 0.0 when either value is
 * missing or not positive.
 */
package com.torneno.processHq.function.customKpi;

import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.AppianScriptException;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.processHq.dtoConverters.ProcessMiningFilterGroupConverter;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.count.KpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldAttribute;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.processHq.persistence.entities.customKpi.sla.MiningKpiTypeSla;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;

public class CalculateCountPercentageFunction extends Function {

    private static final long serialVersionUID = 1L;
    static final String FN_NAME = "phq_calculateCountPercentage";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);
    static final String PARAM_TOTAL_CASE_COUNT = "totalCaseCount";
    static final String PARAM_TOTAL_EVENT_OCCURRENCES = "totalEventOccurrences";
    static final String PARAM_TOTAL_SEQUENCE_OCCURRENCES = "totalSequenceOccurrences";
    static final String PARAM_KPI = "kpi";
    static final String PARAM_KPI_CALCULATION = "calculation";
    static final String PARAM_INVERTED_COUNT = "invertedCount";

    /**
     * Built at field initialization from this instance; only the KPI and the calculation are
     * declared not-null, and the three totals and the inverted count may be null.
     */
    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
        .requiredNullable(PARAM_TOTAL_CASE_COUNT)
        .requiredNullable(PARAM_TOTAL_EVENT_OCCURRENCES)
        .requiredNullable(PARAM_TOTAL_SEQUENCE_OCCURRENCES)
        .requiredNotNull(PARAM_KPI)
        .requiredNotNull(PARAM_KPI_CALCULATION)
        .requiredNullable(PARAM_INVERTED_COUNT)
        .build(this);

    private final transient CustomKpiDtoConverter kpiDtoConverter;

    public CalculateCountPercentageFunction(CustomKpiDtoConverter kpiDtoConverter) {
        this.kpiDtoConverter = kpiDtoConverter;
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        final KeywordedFunctionHelper.KeywordedParamMap params = this.keywordHelper.toKeywordedMap(value);
        // Any of these Longs may be null; the static calculation treats a null denominator or
        // calculation as giving 0.0.
        Long totalCaseCount = params.getLong(PARAM_TOTAL_CASE_COUNT);
        Long totalEventOccurrences = params.getLong(PARAM_TOTAL_EVENT_OCCURRENCES);
        Long totalSequenceOccurrences = params.getLong(PARAM_TOTAL_SEQUENCE_OCCURRENCES);
        Value<Object> kpi = params.getValue(PARAM_KPI);
        Long kpiCalculation = params.getLong(PARAM_KPI_CALCULATION);
        Long invertedCount = params.getLong(PARAM_INVERTED_COUNT);

        ProcessMiningCustomKpiDto kpiDto = new ProcessMiningCustomKpiDto(kpi);

        // A missing scope or scope ID is replaced by a scope with ID 0 and no filters, so the
        // converter always gets a scope ID, a filter group and its flags.
        if (kpiDto.getScope() == null || kpiDto.getScope().getId() == null) {
            ProcessMiningScopeDto processMiningScopeDto = new ProcessMiningScopeDto();
            processMiningScopeDto.setId(0L);
            processMiningScopeDto.setBaselineFilters(ProcessMiningFilterGroupConverter.convertFilterGroupToDto(new MiningFilterGroup()));
            processMiningScopeDto.setInvalid(false);
            processMiningScopeDto.setPinned(false);
            kpiDto.setScope(processMiningScopeDto);
        }

        // Conversion runs only after the scope default above, since the converter relies on a
        // scope being present.
        MiningKpi miningKpi = kpiDtoConverter.convertFromDto(kpiDto);

        return Type.DOUBLE.valueOf(getCountPercentage(miningKpi, totalCaseCount, totalEventOccurrences, totalSequenceOccurrences, kpiCalculation, invertedCount));
    }

    public static double getCountPercentage(MiningKpi miningKpi,
                                            Long totalCaseCount,
                                            Long totalEventOccurrences,
                                            Long totalSequenceOccurrences,
                                            Long calculation,
                                            Long invertedCount) {
        // The denominator is chosen first; for a KPI that is neither count nor SLA this call
        // throws, and the exception propagates out of eval.
        Long denominator = getDenominatorForKpi(miningKpi, totalCaseCount, totalEventOccurrences, totalSequenceOccurrences, calculation, invertedCount);

        // We should not try to divide if anything is null or zero
        if (calculation == null || denominator == null || calculation <= 0 || denominator <= 0) {
            return 0.0;
        }
        // For example, calculation 37 and denominator 120 give 30.8333…, which rounds to 30.83.
        double percentage = 100.0 * (calculation) / denominator;
        return roundToTwoDecimals(percentage);
    }

    private static double roundToTwoDecimals(double number) {
        // Math.round rounds half up on the scaled value, so 30.835 becomes roughly 3083.5 and then
        // 3084, giving 30.84, subject to binary floating-point representation.
        return Math.round(number * 100.0) / 100.0;
    }

    private static Long getDenominatorForKpi(MiningKpi miningKpi,
                                             Long totalCaseCount,
                                             Long totalEventOccurrences,
                                             Long totalSequenceOccurrences,
                                             Long calculation,
                                             Long invertedCount) {
        // Records a count type so that the later branch can tell a count KPI apart from an SLA KPI
        // once the field checks begin.
        boolean isCountType = false;
        if (miningKpi.getKpiType() instanceof MiningKpiTypeCount countType) {
            isCountType = true;
            KpiCountOption kpiCountOption = countType.getKpiCountOption();
            // The CASE option returns the total case count at once, whatever fields the KPI has.
            if (kpiCountOption == KpiCountOption.CASE) {
                return totalCaseCount;
            }
        }

        boolean isSlaType = miningKpi.getKpiType() instanceof MiningKpiTypeSla;
        if (!isCountType && !isSlaType) {
            throw new AppianScriptException("Cannot compute denominator for non-SLA and non-Count KPI");
        }

        // Only the first field is examined; a KPI with no fields yields null here and so falls
        // back to the case count.
        MiningKpiField kpiField = getMiningKpiFieldFromKpi(miningKpi);
        // Attribute or null means to return totalCaseCount as the denominator
        if (kpiField == null || kpiField instanceof MiningKpiFieldAttribute) {
            return totalCaseCount;
        }

        if (isSlaType) {
            // For an SLA KPI, the denominator is the calculation plus the inverted count. For
            // example, 8 and 2 give 10, so the result is 80.0. A null inverted count counts as 0,
            // which yields 100.0 for any positive calculation.
            return calculation + ((invertedCount != null) ? invertedCount : 0L);
        }

        if (kpiField instanceof MiningKpiFieldActivity) {
            return totalEventOccurrences;
        }

        // Any count KPI whose first field is neither attribute, activity nor sequence reaches the
        // final null, so the percentage becomes 0.0.
        if (kpiField instanceof MiningKpiFieldSequence) {
            return totalSequenceOccurrences;
        }

        // unknown
        return null;
    }

    private static MiningKpiField getMiningKpiFieldFromKpi(MiningKpi miningKpi) {
        return miningKpi.getFields().stream().findFirst().orElse(null);
    }
}
