/*
 * Turns an insight's findings into one localized sentence about potential savings, with the
 * wording chosen by resource key. buildInsightPotentialSavingsText takes structural findings
 * (activity, direct sequence, repetition) either from a structural KPI or from the finding list.
 * It always takes attribute findings from the list, keeping the two with the highest order index.
 * It counts them, with all structural findings counting as one, and hands off to a one-, two- or
 * many-finding builder. Each builder picks a key and an argument order, and falls back to the next
 * simpler builder when its own keys don't fit the comparison basis.
 */
package com.torneno.processHq.utils.text;

import com.torneno.processHq.insightclient.strategy.helpers.KpiToFindingHelper;
import com.torneno.processHq.insightclient.strategy.helpers.KpiTypeHelper;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.entities.savings.PotentialSavingsTimeframe;
import com.torneno.processHq.persistence.entities.savings.PotentialSavingsUnit;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Holds no state besides the shared InsightTextHelper, which resolves every resource key and
 * formats attribute values.
 */
public final class InsightPotentialSavingsTextHelper {
    /**
     * Base resource keys; some are used as-is and some only with one of the comparison-basis
     * suffixes below appended.
     */
    public static final String ATTRIBUTE_ONLY = "phq.potentialSavings.attributeOnly";
    public static final String ATTRIBUTES_ONLY = "phq.potentialSavings.attributesOnly";
    public static final String SEQUENCE_ONLY = "phq.potentialSavings.sequenceOnly";
    public static final String SEQUENCE_AND_ATTRIBUTE = "phq.potentialSavings.sequenceAndAttribute";
    public static final String SEQUENCE_AND_ATTRIBUTES = "phq.potentialSavings.sequenceAndAttributes";
    public static final String REPETITION_ONLY = "phq.potentialSavings.repetitionOnly";
    public static final String REPETITION_AND_ATTRIBUTE = "phq.potentialSavings.repetitionAndAttribute";
    public static final String REPETITION_AND_ATTRIBUTES = "phq.potentialSavings.repetitionAndAttributes";
    public static final String ACTIVITY_ONLY = "phq.potentialSavings.activityOnly";
    public static final String ACTIVITY_AND_ATTRIBUTE = "phq.potentialSavings.activityAndAttribute";
    public static final String ACTIVITY_AND_ATTRIBUTES = "phq.potentialSavings.activityAndAttributes";
    /**
     * Values expected in the comparisonBasis argument; any other value gets the unsuffixed key
     * where a suffix would be optional.
     */
    public static final String COMPARISON_BASIS_LAST_LEVEL = "LAST_LEVEL";
    public static final String COMPARISON_BASIS_INVERSE_INSIGHT = "INVERSE_INSIGHT";
    /**
     * Appended to a base key, so ATTRIBUTE_ONLY + COMPARISON_BASIS_INVERSE_INSIGHT_KEY gives
     * "phq.potentialSavings.attributeOnly.inverseInsight".
     */
    public static final String COMPARISON_BASIS_LAST_LEVEL_KEY = ".lastLevel";
    public static final String COMPARISON_BASIS_INVERSE_INSIGHT_KEY = ".inverseInsight";
    private final InsightTextHelper insightTextHelper;

    /**
     * numberOfAttributeFindings counts every attribute finding in the list, while only the two
     * with the highest order index are kept as objects.
     */
    private record Findings(
        MiningActivityFinding activityFinding,
        MiningDirectSequenceFinding sequenceFinding,
        MiningDirectSequenceFinding repetitionFinding,
        MiningCategoricalAttributeFinding lastAttributeFinding,
        MiningCategoricalAttributeFinding nextToLastAttributeFinding,
        int numberOfAttributeFindings
    ) {
    }

    public InsightPotentialSavingsTextHelper(InsightTextHelper insightTextHelper) {
        this.insightTextHelper = insightTextHelper;
    }

    /**
     * findings must be non-null. savingsAmount must parse as a double, because the unit text is
     * chosen from it and Double.parseDouble throws on null or non-numeric text. comparisonBasis is
     * compared with equals on most paths, so it must be non-null there.
     */
    public String buildInsightPotentialSavingsText(
        MiningKpi miningKpi,
        List<MiningInsightFinding> findings,
        Integer savingsPercentage,
        String savingsAmount,
        PotentialSavingsTimeframe timeframe,
        PotentialSavingsUnit unit,
        String comparisonBasis
    ) {
        // An activity or sequence KPI supplies its own structural finding, so such a KPI still
        // produces text when the finding list is empty.
        boolean hasStructuralFactorKpi = KpiTypeHelper.isActivityKpi(miningKpi) || KpiTypeHelper.isSequenceKpi(miningKpi);
        // No findings and no structural KPI means there is nothing to describe, so the result is
        // empty text rather than a resource lookup.
        if (findings.isEmpty() && !hasStructuralFactorKpi) {
            return "";
        }

        Findings initializedFindings = initializeFindings(hasStructuralFactorKpi, miningKpi, findings);
        MiningActivityFinding activityFinding = initializedFindings.activityFinding();
        MiningDirectSequenceFinding sequenceFinding = initializedFindings.sequenceFinding();
        MiningDirectSequenceFinding repetitionFinding = initializedFindings.repetitionFinding();
        MiningCategoricalAttributeFinding lastAttributeFinding = initializedFindings.lastAttributeFinding();
        MiningCategoricalAttributeFinding nextToLastAttributeFinding = initializedFindings.nextToLastAttributeFinding();
        String timeframeText = getTimeframeText(timeframe);
        // The unit wording depends on the amount, so "1" selects the singular form and any other
        // value the plural.
        String unitText = getUnitText(unit, savingsAmount);

        // All structural findings together count as a single finding
        int findingsCount = initializedFindings.numberOfAttributeFindings() +
            (Stream.of(activityFinding, sequenceFinding, repetitionFinding).anyMatch(Objects::nonNull) ? 1 : 0);

        // Example: a sequence finding plus one attribute finding gives 1 + 1 = 2; three attribute
        // findings and no structural one give 3. Any count other than 1 or 2, zero included, takes
        // the last branch.
        if (findingsCount == 1) {
            return getOneFindingPotentialSavingsText(
                lastAttributeFinding,
                repetitionFinding,
                sequenceFinding,
                activityFinding,
                savingsPercentage,
                savingsAmount,
                timeframeText,
                unitText,
                comparisonBasis
            );
        } else if (findingsCount == 2) {
            return getTwoFindingsPotentialSavingsText(
                lastAttributeFinding,
                nextToLastAttributeFinding,
                repetitionFinding,
                sequenceFinding,
                activityFinding,
                savingsPercentage,
                savingsAmount,
                timeframeText,
                unitText,
                comparisonBasis
            );
        } else {
            return getGreaterThanTwoFindingsPotentialSavingsText(
                lastAttributeFinding,
                nextToLastAttributeFinding,
                repetitionFinding,
                sequenceFinding,
                activityFinding,
                savingsPercentage,
                savingsAmount,
                timeframeText,
                unitText,
                comparisonBasis
            );
        }
    }

    /**
     * With a structural KPI, the KPI converters supply all three structural findings and any
     * structural findings in the list are ignored. Otherwise the first direct-sequence and the
     * first activity finding in list order are used. Attribute findings come from the list on both
     * paths.
     */
    private static Findings initializeFindings(
        boolean hasStructuralFactorKpi,
        MiningKpi miningKpi,
        List<MiningInsightFinding> findings
    ) {
        MiningActivityFinding activityFinding;
        MiningDirectSequenceFinding sequenceFinding;
        MiningDirectSequenceFinding repetitionFinding;

        if (hasStructuralFactorKpi) {
            activityFinding = KpiToFindingHelper.convertKpiToActivityFinding(miningKpi);
            sequenceFinding = KpiToFindingHelper.convertKpiToSequenceFinding(miningKpi);
            repetitionFinding = KpiToFindingHelper.convertKpiToRepetitionFinding(miningKpi);
        } else {
            sequenceFinding = findings.stream()
                .filter(finding -> finding instanceof MiningDirectSequenceFinding)
                .findFirst()
                .map(finding -> (MiningDirectSequenceFinding) finding)
                .orElse(null);
            // On the list path a repetition is the same object as the sequence finding, so
            // whenever repetitionFinding is set, sequenceFinding is set too. The builders
            // therefore test repetition first.
            repetitionFinding = isSequenceARepetition(sequenceFinding) ? sequenceFinding : null;
            activityFinding = findings.stream()
                .filter(finding -> finding instanceof MiningActivityFinding)
                .findFirst()
                .map(finding -> (MiningActivityFinding) finding)
                .orElse(null);
        }

        MiningCategoricalAttributeFinding lastAttributeFinding = null;
        MiningCategoricalAttributeFinding nextToLastAttributeFinding = null;

        // Sorting by descending order index puts the latest attribute first. For example, indices
        // 1, 3, 2 give last = 3, next-to-last = 2 and a count of 3. Ties keep list order, because
        // a sorted ordered stream is stable.
        List<MiningInsightFinding> attributeFindings = findings.stream()
            .filter(finding -> finding instanceof MiningCategoricalAttributeFinding)
            .sorted(Comparator.comparingLong(MiningInsightFinding::getOrderIndex).reversed())
            .toList();

        if (!attributeFindings.isEmpty()) {
            lastAttributeFinding = (MiningCategoricalAttributeFinding) attributeFindings.get(0);
            if (attributeFindings.size() > 1) {
                nextToLastAttributeFinding = (MiningCategoricalAttributeFinding) attributeFindings.get(1);
            }
        }

        return new Findings(
            activityFinding,
            sequenceFinding,
            repetitionFinding,
            lastAttributeFinding,
            nextToLastAttributeFinding,
            attributeFindings.size()
        );
    }

    /**
     * Checks repetition, then sequence, then activity, then attribute, so at most one factor is
     * described and a repetition wins over its own sequence.
     */
    private String getOneFindingPotentialSavingsText(
        MiningCategoricalAttributeFinding attributeFinding,
        MiningDirectSequenceFinding repetitionFinding,
        MiningDirectSequenceFinding sequenceFinding,
        MiningActivityFinding activityFinding,
        Integer savingsPercentage,
        String savingsAmount,
        String timeframeText,
        String unitText,
        String comparisonBasis
    ) {
        if (repetitionFinding != null) {
            // A repetition goes from an activity back to itself, so only one activity name is
            // passed.
            return this.insightTextHelper.getPhqResource(
                REPETITION_ONLY,
                savingsPercentage,
                sequenceFinding.getFromActivity(),
                timeframeText,
                savingsAmount,
                unitText
            );
        }

        if (sequenceFinding != null) {
            // Each key expects its own argument order, which here puts both activity names before
            // the percentage; the order must match the placeholders of that resource.
            return this.insightTextHelper.getPhqResource(
                SEQUENCE_ONLY,
                sequenceFinding.getFromActivity(),
                sequenceFinding.getToActivity(),
                savingsPercentage,
                timeframeText,
                savingsAmount,
                unitText
            );
        }

        if (activityFinding != null) {
            return this.insightTextHelper.getPhqResource(
                ACTIVITY_ONLY,
                activityFinding.getActivity(),
                savingsPercentage,
                timeframeText,
                savingsAmount,
                unitText
            );
        }

        // Reached only when every structural finding is null, so attributeFinding must be
        // non-null. Only INVERSE_INSIGHT adds a suffix; LAST_LEVEL and any other basis use the
        // plain attributeOnly key.
        String comparisonBasisKey = getAttributeComparisonBasisKeyForSingleFactorInsight(comparisonBasis);
        return this.insightTextHelper.getPhqResource(
            ATTRIBUTE_ONLY + comparisonBasisKey,
            savingsPercentage,
            this.insightTextHelper.getAttributeValueForDisplay(attributeFinding.getAttributeValue()),
            attributeFinding.getAttributeName(),
            timeframeText,
            savingsAmount,
            unitText
        );
    }

    /**
     * Covers one structural factor plus one attribute, or two attributes. When a structural factor
     * is present, only the last attribute is named, and the inverse-insight suffix is optional.
     */
    private String getTwoFindingsPotentialSavingsText(
        MiningCategoricalAttributeFinding lastAttributeFindingDto,
        MiningCategoricalAttributeFinding nextToLastAttributeFindingDto,
        MiningDirectSequenceFinding repetitionFinding,
        MiningDirectSequenceFinding sequenceFinding,
        MiningActivityFinding activityFinding,
        Integer savingsPercentage,
        String savingsAmount,
        String timeframeText,
        String unitText,
        String comparisonBasis
    ) {
        if (repetitionFinding != null) {
            // With INVERSE_INSIGHT the key becomes
            // "phq.potentialSavings.repetitionAndAttribute.inverseInsight"; with any other basis
            // the base key is used.
            String comparisonBasisKey = getStructuralFactorComparisonBasisKeyForTwoFindings(comparisonBasis);
            return this.insightTextHelper.getPhqResource(
                REPETITION_AND_ATTRIBUTE + comparisonBasisKey,
                savingsPercentage,
                repetitionFinding.getFromActivity(),
                this.insightTextHelper.getAttributeValueForDisplay(lastAttributeFindingDto.getAttributeValue()),
                lastAttributeFindingDto.getAttributeName(),
                timeframeText,
                savingsAmount,
                unitText
            );
        }

        if (sequenceFinding != null) {
            String comparisonBasisKey = getStructuralFactorComparisonBasisKeyForTwoFindings(comparisonBasis);
            return this.insightTextHelper.getPhqResource(
                SEQUENCE_AND_ATTRIBUTE + comparisonBasisKey,
                sequenceFinding.getFromActivity(),
                sequenceFinding.getToActivity(),
                this.insightTextHelper.getAttributeValueForDisplay(lastAttributeFindingDto.getAttributeValue()),
                lastAttributeFindingDto.getAttributeName(),
                savingsPercentage,
                timeframeText,
                savingsAmount,
                unitText
            );
        }

        if (activityFinding != null) {
            String comparisonBasisKey = getStructuralFactorComparisonBasisKeyForTwoFindings(comparisonBasis);
            return this.insightTextHelper.getPhqResource(
                ACTIVITY_AND_ATTRIBUTE + comparisonBasisKey,
                activityFinding.getActivity(),
                this.insightTextHelper.getAttributeValueForDisplay(lastAttributeFindingDto.getAttributeValue()),
                lastAttributeFindingDto.getAttributeName(),
                savingsPercentage,
                timeframeText,
                savingsAmount,
                unitText
            );
        }

        // A two-attribute sentence exists only for LAST_LEVEL and names the last attribute before
        // the next-to-last one.
        if (comparisonBasis.equals(COMPARISON_BASIS_LAST_LEVEL)) {
            return this.insightTextHelper.getPhqResource(
                ATTRIBUTES_ONLY + COMPARISON_BASIS_LAST_LEVEL_KEY,
                savingsPercentage,
                this.insightTextHelper.getAttributeValueForDisplay(lastAttributeFindingDto.getAttributeValue()),
                lastAttributeFindingDto.getAttributeName(),
                this.insightTextHelper.getAttributeValueForDisplay(nextToLastAttributeFindingDto.getAttributeValue()),
                nextToLastAttributeFindingDto.getAttributeName(),
                timeframeText,
                savingsAmount,
                unitText
            );
        }

        // For any other basis with two attributes, only the last attribute is described. For
        // example, INVERSE_INSIGHT gives the attributeOnly.inverseInsight text.
        return getOneFindingPotentialSavingsText(
            lastAttributeFindingDto,
            null,
            null,
            null,
            savingsPercentage,
            savingsAmount,
            timeframeText,
            unitText,
            comparisonBasis
        );
    }

    /**
     * Plural-attribute keys exist only with the LAST_LEVEL suffix. Any other basis drops to the
     * two-finding builder, which names just the last attribute, or the last two for two attributes
     * under LAST_LEVEL.
     */
    private String getGreaterThanTwoFindingsPotentialSavingsText(
        MiningCategoricalAttributeFinding lastAttributeFindingDto,
        MiningCategoricalAttributeFinding nextToLastAttributeFindingDto,
        MiningDirectSequenceFinding repetitionFinding,
        MiningDirectSequenceFinding sequenceFinding,
        MiningActivityFinding activityFinding,
        Integer savingsPercentage,
        String savingsAmount,
        String timeframeText,
        String unitText,
        String comparisonBasis
    ) {
        // equals is called on comparisonBasis, so a null basis throws here instead of falling
        // through.
        boolean isLastLevel = comparisonBasis.equals(COMPARISON_BASIS_LAST_LEVEL);

        // A structural finding with a count above two implies at least two attribute findings, so
        // nextToLastAttributeFindingDto is non-null in these three branches.
        if (repetitionFinding != null && isLastLevel) {
            return this.insightTextHelper.getPhqResource(
                REPETITION_AND_ATTRIBUTES + COMPARISON_BASIS_LAST_LEVEL_KEY,
                savingsPercentage,
                repetitionFinding.getFromActivity(),
                this.insightTextHelper.getAttributeValueForDisplay(lastAttributeFindingDto.getAttributeValue()),
                lastAttributeFindingDto.getAttributeName(),
                this.insightTextHelper.getAttributeValueForDisplay(nextToLastAttributeFindingDto.getAttributeValue()),
                nextToLastAttributeFindingDto.getAttributeName(),
                timeframeText,
                savingsAmount,
                unitText
            );
        }

        // Example: sequence A→B with attributes on the LAST_LEVEL basis uses
        // sequenceAndAttributes.lastLevel; the same inputs with INVERSE_INSIGHT fall through to
        // sequenceAndAttribute.inverseInsight.
        if (sequenceFinding != null && isLastLevel) {
            return this.insightTextHelper.getPhqResource(
                SEQUENCE_AND_ATTRIBUTES + COMPARISON_BASIS_LAST_LEVEL_KEY,
                sequenceFinding.getFromActivity(),
                sequenceFinding.getToActivity(),
                this.insightTextHelper.getAttributeValueForDisplay(lastAttributeFindingDto.getAttributeValue()),
                lastAttributeFindingDto.getAttributeName(),
                savingsPercentage,
                this.insightTextHelper.getAttributeValueForDisplay(nextToLastAttributeFindingDto.getAttributeValue()),
                nextToLastAttributeFindingDto.getAttributeName(),
                timeframeText,
                savingsAmount,
                unitText
            );
        }

        if (activityFinding != null && isLastLevel) {
            return this.insightTextHelper.getPhqResource(
                ACTIVITY_AND_ATTRIBUTES + COMPARISON_BASIS_LAST_LEVEL_KEY,
                activityFinding.getActivity(),
                this.insightTextHelper.getAttributeValueForDisplay(lastAttributeFindingDto.getAttributeValue()),
                lastAttributeFindingDto.getAttributeName(),
                savingsPercentage,
                this.insightTextHelper.getAttributeValueForDisplay(nextToLastAttributeFindingDto.getAttributeValue()),
                nextToLastAttributeFindingDto.getAttributeName(),
                timeframeText,
                savingsAmount,
                unitText
            );
        }

        // Passes the same findings on unchanged, so the two-finding builder again applies
        // repetition, sequence, activity priority.
        return getTwoFindingsPotentialSavingsText(
            lastAttributeFindingDto,
            nextToLastAttributeFindingDto,
            repetitionFinding,
            sequenceFinding,
            activityFinding,
            savingsPercentage,
            savingsAmount,
            timeframeText,
            unitText,
            comparisonBasis
        );
    }

    /**
     * WEEK, MONTH, QUARTER and PROCESS_LIFETIME have their own wording; every other timeframe is
     * worded as annual. A null timeframe throws in the switch.
     */
    public String getTimeframeText(PotentialSavingsTimeframe timeframe) {
        PotentialSavingsTimeframeResourceKey resourceKey = switch (timeframe) {
            case WEEK -> PotentialSavingsTimeframeResourceKey.WEEKLY;
            case MONTH -> PotentialSavingsTimeframeResourceKey.MONTHLY;
            case QUARTER -> PotentialSavingsTimeframeResourceKey.QUARTERLY;
            case PROCESS_LIFETIME -> PotentialSavingsTimeframeResourceKey.PROCESS_LIFETIME;
            default -> PotentialSavingsTimeframeResourceKey.ANNUAL;
        };
        return insightTextHelper.getPhqResource(resourceKey.getResourceKey());
    }

    /**
     * Compares the parsed value exactly with 1, so "1" and "1.0" are singular while "0" and "1.5"
     * are plural. Any unit other than minutes, hours or weeks is worded as days.
     */
    private String getUnitText(PotentialSavingsUnit unit, String savingsAmount) {
        double numericSavingsAmount = Double.parseDouble(savingsAmount);
        PotentialSavingsUnitResourceKey resourceKey = switch (unit) {
            case MINUTES -> numericSavingsAmount == 1 ? PotentialSavingsUnitResourceKey.MINUTE : PotentialSavingsUnitResourceKey.MINUTES;
            case HOURS -> numericSavingsAmount == 1 ? PotentialSavingsUnitResourceKey.HOUR : PotentialSavingsUnitResourceKey.HOURS;
            case WEEKS -> numericSavingsAmount == 1 ? PotentialSavingsUnitResourceKey.WEEK : PotentialSavingsUnitResourceKey.WEEKS;
            default -> numericSavingsAmount == 1 ? PotentialSavingsUnitResourceKey.DAY : PotentialSavingsUnitResourceKey.DAYS;
        };
        return insightTextHelper.getPhqResource(resourceKey.getResourceKey());
    }

    /**
     * Same wording rule for a whole-number amount. The Long is unboxed for the comparison, so null
     * throws. A String argument picks the overload above.
     */
    public String getUnitText(PotentialSavingsUnit unit, Long savingsAmount) {
        PotentialSavingsUnitResourceKey resourceKey = switch (unit) {
            case MINUTES -> savingsAmount == 1 ? PotentialSavingsUnitResourceKey.MINUTE : PotentialSavingsUnitResourceKey.MINUTES;
            case HOURS -> savingsAmount == 1 ? PotentialSavingsUnitResourceKey.HOUR : PotentialSavingsUnitResourceKey.HOURS;
            case WEEKS -> savingsAmount == 1 ? PotentialSavingsUnitResourceKey.WEEK : PotentialSavingsUnitResourceKey.WEEKS;
            default -> savingsAmount == 1 ? PotentialSavingsUnitResourceKey.DAY : PotentialSavingsUnitResourceKey.DAYS;
        };
        return insightTextHelper.getPhqResource(resourceKey.getResourceKey());
    }

    /**
     * Returns the inverse-insight suffix or "", the empty suffix leaving the base key unchanged.
     */
    private static String getAttributeComparisonBasisKeyForSingleFactorInsight(String comparisonBasis) {
        return comparisonBasis.equals(COMPARISON_BASIS_INVERSE_INSIGHT) ? COMPARISON_BASIS_INVERSE_INSIGHT_KEY : "";
    }

    /**
     * Same mapping as the single-factor variant, kept under its own name for the
     * structural-plus-attribute keys.
     */
    private static String getStructuralFactorComparisonBasisKeyForTwoFindings(String comparisonBasis) {
        return comparisonBasis.equals(COMPARISON_BASIS_INVERSE_INSIGHT) ? COMPARISON_BASIS_INVERSE_INSIGHT_KEY : "";
    }

    /**
     * A sequence counts as a repetition when it goes from an activity to the same activity, such
     * as A→A; a null finding is not one.
     */
    private static boolean isSequenceARepetition(MiningDirectSequenceFinding sequenceFinding) {
        return sequenceFinding != null && sequenceFinding.getFromActivity().equals(sequenceFinding.getToActivity());
    }

}
