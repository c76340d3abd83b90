package com.torneno.processHq.function.utils;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningPotentialSavingsCfgDtoConstants;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.insightclient.functions.ProcessHqInsightClientFunctionHelper;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.entities.savings.PotentialSavingsTimeframe;
import com.torneno.processHq.persistence.entities.savings.PotentialSavingsUnit;
import com.torneno.processHq.utils.savings.PotentialSavingsScalingFactor;
import com.torneno.processHq.utils.text.InsightOccurrencePotentialSavingsTextHelper;
import com.torneno.processHq.utils.text.InsightPotentialSavingsTextHelper;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningPotentialSavingsCfgDto;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/** 
 * Function for Appian ready text for Process HQ Insight Potential Savings.
 */
public class BuildInsightPotentialSavingsTextFn extends Function {
    
    private static final long serialVersionUID = 1L;
    /**
     * Id under the SYS domain that names this function.
     */
    public static final Id FN_ID = new Id(Domain.SYS, "phq_util_buildInsightPotentialSavingsText");

    private static final String PARAM_INSIGHT = "insight";
    private static final String PARAM_POTENTIAL_SAVINGS_CFG_DATA = "potentialSavingsCfgData";
    private static final String PARAM_SAVINGS = "savingsAmount";
    private static final String PARAM_DEFAULT_COMPARISON_BASIS = "defaultComparisonBasis";
    private static final String PARAM_KPI = "kpi";

    
    /**
     * These keys are written by convertSavingsCfgToDictionary and read by the getters below. Both
     * sides must use the same spelling, or a converted CDT would be treated as empty.
     */
    private static final String POTENTIAL_PERCENTAGE_KEY = "potentialPercentage";
    private static final String UNIT_KEY = "unit";
    private static final String SAVINGS_TIMEFRAME_KEY = "savingsTimeframe";
    private static final String COMPARISON_BASIS_KEY = "comparisonBasisType";
    /**
     * Turns a scaling factor into a whole percent; for example, a factor of 0.25 would give 25.
     */
    private static final Integer PERCENTAGE_MULTIPLIER = 100;

    
    private final transient KeywordedFunctionHelper keywordHelper;
    private final transient InsightPotentialSavingsTextHelper insightPotentialSavingsTextHelper;
    private final transient InsightOccurrencePotentialSavingsTextHelper insightOccurrencePotentialSavingsTextHelper;
    private final transient CustomKpiDtoConverter kpiDtoConverter;
    private final transient ProcessHqInsightClientFunctionHelper functionHelper;

  
    public BuildInsightPotentialSavingsTextFn(
        InsightPotentialSavingsTextHelper insightPotentialSavingsTextHelper,
        InsightOccurrencePotentialSavingsTextHelper insightOccurrencePotentialSavingsTextHelper,
        CustomKpiDtoConverter kpiDtoConverter,
        ProcessHqInsightClientFunctionHelper functionHelper
    ) {
        this.insightPotentialSavingsTextHelper = insightPotentialSavingsTextHelper;
        this.insightOccurrencePotentialSavingsTextHelper = insightOccurrencePotentialSavingsTextHelper;
        this.functionHelper = functionHelper;
        this.kpiDtoConverter = kpiDtoConverter;
        
        // Four parameters must be passed but may be null; only the kpi may be left out.
        keywordHelper = 
            KeywordedFunctionHelper.builder()
                .requiredNullable(PARAM_INSIGHT)
                .requiredNullable(PARAM_POTENTIAL_SAVINGS_CFG_DATA)
                .requiredNullable(PARAM_SAVINGS)
                .requiredNullable(PARAM_DEFAULT_COMPARISON_BASIS)
                .optional(PARAM_KPI)
                .build(this);
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException { 

        KeywordedFunctionHelper.KeywordedParamMap params = keywordHelper.toKeywordedMap(value); 

        MiningInsight insight = 
            functionHelper.getInsight(params.getValue(PARAM_INSIGHT));

        // A savings config CDT is converted to a dictionary; any other value is taken as a dictionary already
        ImmutableDictionary potentialSavingsCfgData = 
            params
                .getValue(PARAM_POTENTIAL_SAVINGS_CFG_DATA)
                .getType() == Type.getType(ProcessMiningPotentialSavingsCfgDtoConstants.QNAME) ?
                convertSavingsCfgToDictionary(new ProcessMiningPotentialSavingsCfgDto(params.getValue(PARAM_POTENTIAL_SAVINGS_CFG_DATA))) :
                (ImmutableDictionary) params.getValue(PARAM_POTENTIAL_SAVINGS_CFG_DATA).getValue();
        
        // The savings amount is read as a boxed Long and goes to both text paths.
        Long savingsAmount = params.getLong(PARAM_SAVINGS);
        String defaultComparisonBasis = params.getString(PARAM_DEFAULT_COMPARISON_BASIS);
        
        // When no kpi is given, the DTO is null, and getInsightPotentialSavingsText then skips
        // conversion and the count-KPI path.
        ProcessMiningCustomKpiDto kpiDto = 
            params.get(PARAM_KPI) == null ? 
            null : 
            new ProcessMiningCustomKpiDto(params.getValue(PARAM_KPI));

        String insightPotentialSavingsText = getInsightPotentialSavingsText(
            kpiDto,
            insight,
            potentialSavingsCfgData,
            savingsAmount,
            defaultComparisonBasis);

        return Type.STRING.valueOf(insightPotentialSavingsText);
    
    }

    /**
     * Package-private worker for eval that takes already parsed inputs, so it can be tested
     * without building Value arguments.
     */
    String getInsightPotentialSavingsText(
        ProcessMiningCustomKpiDto kpiDto,
        MiningInsight insight,
        ImmutableDictionary potentialSavingsCfgData,
        Long savingsAmount,
        String defaultComparisonBasis
    ) throws ScriptException {
        MiningKpi miningKpi = kpiDto == null ? 
            null :
            kpiDtoConverter
                .convertFromDto(kpiDto);
        // Ascending order index; this ordered list is what the non-count path and the default
        // percentage see.
        List<MiningInsightFinding> sortedFindings = 
            insight
                .getInsightFindings()
                .stream()
                .sorted(Comparator.comparing(MiningInsightFinding::getOrderIndex))
                .toList();

        // Only the count-KPI path uses the insight metrics, and it ignores the savings config
        // dictionary and the comparison basis entirely.
        if(miningKpi != null && miningKpi.getKpiType() instanceof MiningKpiTypeCount) {
            // Sorting descending and taking the first element selects the highest order index; for
            // example, indexes 0, 1, 2 select the finding with index 2. An empty findings list
            // makes get(0) throw IndexOutOfBoundsException, so this path needs at least one
            // finding.
            MiningInsightFinding lastAttributeFinding = sortedFindings
                .stream()
                .sorted(
                    Comparator
                        .comparingLong(
                            MiningInsightFinding::getOrderIndex)
                        .reversed()
                )
                .toList()
                .get(0);
            
            return insightOccurrencePotentialSavingsTextHelper
                .buildInsightPotentialSavingsText(
                    lastAttributeFinding,
                    insight.getInsightMetrics(),
                    miningKpi,
                    savingsAmount);
        }

        // If the dictionary has no usable percentage, it is derived from the kinds of findings
        // present.
        Integer savingsPercentage = getSavingsPercentage(potentialSavingsCfgData, sortedFindings);
        PotentialSavingsUnit savingsUnit = getSavingsUnit(potentialSavingsCfgData);

        PotentialSavingsTimeframe savingsTimeframe = getSavingsTimeframe(potentialSavingsCfgData);
        // If the dictionary has no basis entry, the basis passed by the caller is used.
        String comparisonBasis = getComparisonBasis(potentialSavingsCfgData, defaultComparisonBasis);

        return insightPotentialSavingsTextHelper
            .buildInsightPotentialSavingsText(
                miningKpi,
                sortedFindings,
                savingsPercentage,
                String.valueOf(savingsAmount),
                savingsTimeframe,
                savingsUnit,
                comparisonBasis);
    }

    /**
     * Builds the same four-key dictionary that eval would otherwise receive as a plain dictionary,
     * so both input forms go through the same getters. The percentage is stored as a DOUBLE. Unit
     * and timeframe are stored as their toString text, which getSavingsUnit and
     * getSavingsTimeframe later pass to the enum valueOf methods.
     */
    ImmutableDictionary convertSavingsCfgToDictionary(ProcessMiningPotentialSavingsCfgDto savingsCfg) { 
        return
            FluentImmutableDictionary
                .create()
                .put(
                    POTENTIAL_PERCENTAGE_KEY,
                    Type.DOUBLE.valueOf(savingsCfg.getPotentialPercentage())
                )
                .put(
                    UNIT_KEY,
                    Type.STRING.valueOf(savingsCfg.getUnit().toString())
                )
                .put(
                    SAVINGS_TIMEFRAME_KEY,
                    Type.STRING.valueOf(savingsCfg.getSavingsTimeframe().toString())
                )
                .put(
                    COMPARISON_BASIS_KEY,
                    Type.STRING.valueOf(savingsCfg.getComparisonBasisType())
                )
                .toImmutableDictionary();
    }

    /**
     * Chooses a default percentage from the kinds of findings. Any categorical attribute finding
     * wins over all others. Otherwise the first activity or direct-sequence finding in list order
     * decides. With no such finding, the categorical attribute factor is used. Example: the list
     * [sequence A to A, activity] returns the repetition factor times 100.
     */
    Integer getDefaultPotentialPercentage(List<MiningInsightFinding> insightFindings) {
        boolean insightContainsAttribute = 
            insightFindings
                .stream()
                .anyMatch(MiningCategoricalAttributeFinding.class::isInstance);

        if(insightContainsAttribute) {
            // The int cast truncates toward zero, so a product of 33.3 becomes 33.
            return (int) (PotentialSavingsScalingFactor.CATEGORICAL_ATTRIBUTE.getFactor() * PERCENTAGE_MULTIPLIER);
        }
            
        for(MiningInsightFinding singleFinding : insightFindings) {
            if(singleFinding instanceof MiningActivityFinding) {
                
                return (int) (PotentialSavingsScalingFactor.ACTIVITY.getFactor() * PERCENTAGE_MULTIPLIER);
            } else if(singleFinding instanceof MiningDirectSequenceFinding) {
                MiningDirectSequenceFinding sequenceFinding = (MiningDirectSequenceFinding) singleFinding;
                // A sequence whose start and end activity are equal counts as a repetition.
                // Objects.equals treats two null activities as equal, so that case also counts as
                // a repetition.
                return (int) (
                    Objects.equals(sequenceFinding.getFromActivity(), sequenceFinding.getToActivity()) ? 
                        PotentialSavingsScalingFactor.REPETITION.getFactor() * PERCENTAGE_MULTIPLIER : 
                        PotentialSavingsScalingFactor.DIRECT_SEQUENCE.getFactor() * PERCENTAGE_MULTIPLIER
                );
            }
        }

        return (int) (PotentialSavingsScalingFactor.CATEGORICAL_ATTRIBUTE.getFactor() * PERCENTAGE_MULTIPLIER);
    }

    /**
     * The default is used when the entry is missing or null, equals 0.0, or is NaN. Double.compare
     * tells -0.0 apart from 0.0, so -0.0 does not trigger the default. The null check
     * short-circuits before doubleValue is called on the entry.
     */
    Integer getSavingsPercentage(ImmutableDictionary potentialSavingsCfgData, List<MiningInsightFinding> findings) {
        return isEntryNullOrEmpty(potentialSavingsCfgData, POTENTIAL_PERCENTAGE_KEY) ||
            Double.compare(potentialSavingsCfgData.getValue(POTENTIAL_PERCENTAGE_KEY).doubleValue(), 0.0) == 0 ||
            Double.isNaN(potentialSavingsCfgData.getValue(POTENTIAL_PERCENTAGE_KEY).doubleValue())
            
            ? getDefaultPotentialPercentage(findings).intValue() :
            potentialSavingsCfgData.getValue(POTENTIAL_PERCENTAGE_KEY).intValue();
    }

    /**
     * A missing or null unit falls back to DAYS. A text that names no constant makes Enum.valueOf
     * throw IllegalArgumentException.
     */
    PotentialSavingsUnit getSavingsUnit(ImmutableDictionary potentialSavingsCfgData) {
        return isEntryNullOrEmpty(potentialSavingsCfgData, UNIT_KEY) ? 
            PotentialSavingsUnit.DAYS :
            PotentialSavingsUnit.valueOf(potentialSavingsCfgData.getValue(UNIT_KEY).toString());
    }

    /**
     * A missing or null timeframe falls back to YEAR. As with the unit, text that names no
     * constant makes valueOf throw.
     */
    PotentialSavingsTimeframe getSavingsTimeframe(ImmutableDictionary potentialSavingsCfgData) {
        return isEntryNullOrEmpty(potentialSavingsCfgData, SAVINGS_TIMEFRAME_KEY) ? 
            PotentialSavingsTimeframe.YEAR :
            PotentialSavingsTimeframe.valueOf(potentialSavingsCfgData.getValue(SAVINGS_TIMEFRAME_KEY).toString());
    }

    String getComparisonBasis(ImmutableDictionary potentialSavingsCfgData, String defaultComparisonBasis) {
        return isEntryNullOrEmpty(potentialSavingsCfgData, COMPARISON_BASIS_KEY) ? 
            defaultComparisonBasis :
            potentialSavingsCfgData.getValue(COMPARISON_BASIS_KEY).toString();
    }

    /**
     * An index of -1 means the key is absent, and the short-circuit keeps getValue from being
     * called on a missing key. A present key whose inner value is null also counts as empty.
     */
    boolean isEntryNullOrEmpty(ImmutableDictionary potentialSavingsCfgData, String key) {
        return potentialSavingsCfgData.getIndex(key) == -1 || potentialSavingsCfgData.getValue(key).getValue() == null;
    }
}
