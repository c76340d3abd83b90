/*
 * Writes extra JSON fields about a mining insight for a copilot prompt, in a fixed order. The
 * finding lists come first. Count KPIs then get occurrence rates and a count reduction, and other
 * KPIs get a duration reduction. For non-count KPIs, findings are split into baseline and
 * last-level lists according to the savings comparison basis, and each list's per-occurrence
 * impacts are summed into a formatted duration. Each finding is serialized by a writer chosen from
 * its exact class. Every field is written as a name/value pair into the writer passed in, so the
 * caller must already have opened a JSON object.
 */
package com.torneno.processHq.copilot;

import com.torneno.copilot.generation.CopilotPromptExtraContentProducer;
import com.torneno.processHq.copilot.insightFindingJsonWriter.ActivityFindingJsonWriter;
import com.torneno.processHq.copilot.insightFindingJsonWriter.CategoricalAttributeFindingJsonWriter;
import com.torneno.processHq.copilot.insightFindingJsonWriter.DirectSequenceFindingJsonWriter;
import com.torneno.processHq.copilot.insightFindingJsonWriter.MiningInsightFindingJsonWriter;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.MiningInsightMetric;
import com.torneno.processHq.persistence.entities.customKpi.count.KpiCountOption;
import com.torneno.processHq.persistence.entities.customKpi.count.MiningKpiTypeCount;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningDirectSequenceFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.entities.savings.MiningInsightSavingsCfg;
import com.torneno.processHq.utils.MillisToTextConverterUtils;
import com.torneno.processHq.utils.text.InsightTextHelper;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Implementation of Copilot Prompt Extra Content Producer for Insight Summary.
 * Add content regarding insight findings and savings.
 */

public class MiningInsightSummaryExtraContentProducer implements CopilotPromptExtraContentProducer<MiningInsight> {
    /**
     * Message resource keys for the count reduction text. The singular variants are used only when
     * the reduction is exactly 1, and they take no count argument.
     */
    private static final String NUM_CASES_RESOURCE_KEY = "phq.explore.insightSummary.summary.numCases";
    private static final String SINGULAR_CASE_RESOURCE_KEY = "phq.explore.insightSummary.summary.numCases.singular";
    private static final String NUM_OCCURRENCES_RESOURCE_KEY = "phq.explore.insightSummary.summary.numOccurrences";
    private static final String SINGULAR_OCCURRENCE_RESOURCE_KEY = "phq.explore.insightSummary.summary.numOccurrences.singular";

    /**
     * JSON field names emitted by this producer. FINDINGS_KEY and the two rate keys are used only
     * for count KPIs, and the baseline, last-level and duration keys only for the other KPIs.
     */
    public static final String FINDINGS_KEY = "findings";
    public static final String BASELINE_FINDINGS_KEY = "baselineFindings";
    public static final String LAST_LEVEL_FINDINGS_KEY = "lastLevelFindings";
    public static final String BASELINE_DURATION_KEY = "baselineDuration";
    public static final String LAST_LEVEL_ADDITIONAL_DURATION_KEY = "lastLevelAdditionalDuration";
    public static final String POTENTIAL_REDUCTION_KEY = "potentialReduction";
    public static final String INSIGHT_OCCURRENCE_RATE_KEY = "insightOccurrenceRate";
    public static final String NORMAL_OCCURRENCE_RATE_KEY = "normalOccurrenceRate";

    /**
     * Lookup is by exact runtime class, so a finding whose class is not one of these three keys,
     * including any subclass of them, is left out of the written arrays.
     */
    private final Map<Class<? extends MiningInsightFinding>, MiningInsightFindingJsonWriter> findingWriterStrategies = Map.of(
            MiningDirectSequenceFinding.class, new DirectSequenceFindingJsonWriter(),
            MiningActivityFinding.class, new ActivityFindingJsonWriter(),
            MiningCategoricalAttributeFinding.class, new CategoricalAttributeFindingJsonWriter()
    );

    private final MillisToTextConverterUtils millisToTextConverterUtils;
    private final ProcessMiningHelper processMiningHelper;
    private final InsightTextHelper textHelper;

    public MiningInsightSummaryExtraContentProducer(MillisToTextConverterUtils millisToTextConverterUtils,
                                                    ProcessMiningHelper processMiningHelper,
                                                    InsightTextHelper textHelper) {
        this.millisToTextConverterUtils = millisToTextConverterUtils;
        this.processMiningHelper = processMiningHelper;
        this.textHelper = textHelper;
    }

    /**
     * Both this branch and the one in writeInsightFindings test isCountInvestigation, so the
     * finding layout always matches the reduction field that follows it.
     */
    @Override
    public void addContent(final JsonWriter out, final MiningInsight value) throws IOException {
        writeInsightFindings(out, value);
        if (isCountInvestigation(value)) {
            writeOccurrenceRates(out, value);
            writePotentialCountReduction(out, value);
        } else {
            writePotentialDurationReduction(out, value);
        }
    }

    private void writeOccurrenceRates(final JsonWriter out, MiningInsight value) throws IOException {
        // Collectors.toMap throws IllegalStateException if two metrics share a key, and
        // NullPointerException on a null metric value.
        Map<String, Double> additionalMetricsAsMap = value.getInsightMetrics().stream()
                .collect(Collectors.toMap(MiningInsightMetric::getMetricKey, MiningInsightMetric::getMetricValue));

        // Missing metrics default to 0, so both rate fields are still written. The insight rate
        // uses the cases with the factor in the analysis over all cases in the analysis.
        Long caseCountInKpi = additionalMetricsAsMap.getOrDefault("casesInAnalysis", 0D).longValue();
        Long factorCountInKpi = additionalMetricsAsMap.getOrDefault("casesWithFactorInAnalysis", 0D).longValue();
        String insightOccurrenceRate = textHelper.formatPercentage(factorCountInKpi, caseCountInKpi, 0, InsightTextHelper.PercentageFormatOption.ONLY_PERCENT);
        out.name(INSIGHT_OCCURRENCE_RATE_KEY);
        out.value(insightOccurrenceRate);

        // The normal rate applies the same pair of counts to the baseline cases, so the two fields
        // describe the same factor inside and outside the KPI.
        Long caseCountOutsideKpi = additionalMetricsAsMap.getOrDefault("casesInBaseline", 0D).longValue();
        Long factorCountOutsideKpi = additionalMetricsAsMap.getOrDefault("casesWithFactorInBaseline", 0D).longValue();
        String normalOccurrenceRate = textHelper.formatPercentage(factorCountOutsideKpi, caseCountOutsideKpi, 0, InsightTextHelper.PercentageFormatOption.ONLY_PERCENT);
        out.name(NORMAL_OCCURRENCE_RATE_KEY);
        out.value(normalOccurrenceRate);
    }

    /**
     * Count KPIs write every finding in one array, in stored order. The other KPIs write the split
     * baseline and last-level lists instead.
     */
    private void writeInsightFindings(final JsonWriter out, MiningInsight value) throws IOException {
        if (isCountInvestigation(value)) {
            out.name(FINDINGS_KEY);
            writeFindings(out, value.getInsightFindings());
        } else {
            writeBaselineAndLastLevelFindings(out, value);
        }
    }

    private void writeBaselineAndLastLevelFindings(final JsonWriter out, MiningInsight value) throws IOException {
        List<MiningInsightFinding> findings = value.getInsightFindings();
        List<MiningInsightFinding> baselineFindings = new ArrayList<>();
        // Only the first direct-sequence or activity finding in list order is treated as
        // structural and placed in the baseline. Any later structural findings end up in neither
        // written list.
        Optional<MiningInsightFinding> structuralFinding = getStructuralFinding(findings);
        if (structuralFinding.isPresent()) {
            baselineFindings.add(structuralFinding.get());
        }

        BigDecimal averageCaseDuration;
        try {
            // With a structural finding, 0 is added to the baseline impacts. Without one, the
            // fetched average investigation case duration is added to the baseline sum instead.
            averageCaseDuration = structuralFinding.isPresent()
                    ? BigDecimal.valueOf(0L)
                    : processMiningHelper.getAverageInsightCaseDuration(value);
        } catch (ProcessMiningClientException e) {
            // The checked client exception is rethrown unchecked because addContent may only throw
            // IOException.
            throw new RuntimeException("Failed to fetch average investigation case duration", e);
        }

        String comparisonBasis = value.getSavingsCfg().getComparisonBasisType();
        List<MiningInsightFinding> lastLevelFindings = new ArrayList<>();

        // A LAST_LEVEL basis splits categorical findings by order index. Any other value,
        // including null, sends all of them to the last-level list.
        if (MiningInsightSavingsCfg.ComparisonBasis.LAST_LEVEL.name().equals(comparisonBasis)) {
            handleLastLevelCategoricalAttributeFindingsAndWriteResults(out, findings, baselineFindings, lastLevelFindings, averageCaseDuration);
        } else {
            // This method takes lastLevelFindings before baselineFindings, the reverse of its
            // sibling, so the argument order here decides which key each list is written under.
            handleInvestigationCategoricalAttributeFindingsAndWriteResults(out, findings, lastLevelFindings, baselineFindings, averageCaseDuration);
        }
    }

    /**
     * Returns the first structural finding in list order, or empty when the list holds only
     * categorical findings.
     */
    private Optional<MiningInsightFinding> getStructuralFinding(List<MiningInsightFinding> findings) {
        return findings.stream()
                .filter(f -> f instanceof MiningDirectSequenceFinding || f instanceof MiningActivityFinding)
                .findFirst();
    }

    private void handleLastLevelCategoricalAttributeFindingsAndWriteResults(final JsonWriter out,
                                                                            List<MiningInsightFinding> findings,
                                                                            List<MiningInsightFinding> baselineFindings,
                                                                            List<MiningInsightFinding> lastLevelFindings,
                                                                            BigDecimal averageCaseDuration) throws IOException {
        // Example: categorical order indexes 1, 2 and 2 give a max of 2, so the finding at 1 joins
        // the baseline and both findings at 2 become last-level findings.
        BiConsumer<MiningCategoricalAttributeFinding, Integer> findingsProcessor = (finding, maxOrderIndex) -> {
            if (finding.getOrderIndex() < maxOrderIndex) {
                baselineFindings.add(finding);
            } else {
                lastLevelFindings.add(finding);
            }
        };
        // The supplier returns this same last-level list, so an additional duration is written
        // whenever at least one categorical finding reached it.
        processCategoricalAttributeFindings(out, findings, baselineFindings, lastLevelFindings,
                averageCaseDuration, findingsProcessor, () -> lastLevelFindings);
    }

    private void handleInvestigationCategoricalAttributeFindingsAndWriteResults(final JsonWriter out,
                                                                                List<MiningInsightFinding> findings,
                                                                                List<MiningInsightFinding> lastLevelFindings,
                                                                                List<MiningInsightFinding> baselineFindings,
                                                                                BigDecimal averageCaseDuration) throws IOException {
        // Every categorical finding becomes a last-level finding regardless of its order index;
        // the max index is ignored.
        BiConsumer<MiningCategoricalAttributeFinding, Integer> findingsProcessor = (finding, maxOrderIndex) -> {
            lastLevelFindings.add(finding);
        };
        // ArrayList::new yields an empty list on every call, so this path never writes
        // lastLevelAdditionalDuration.
        processCategoricalAttributeFindings(out, findings, baselineFindings, lastLevelFindings,
                averageCaseDuration, findingsProcessor, ArrayList::new);
    }

    private void processCategoricalAttributeFindings(final JsonWriter out,
                                                     List<MiningInsightFinding> findings,
                                                     List<MiningInsightFinding> baselineFindings,
                                                     List<MiningInsightFinding> lastLevelFindings,
                                                     BigDecimal averageCaseDuration,
                                                     BiConsumer<MiningCategoricalAttributeFinding, Integer> findingsProcessor,
                                                     Supplier<List<MiningInsightFinding>> lastLevelAdditionalFindingsSupplier) throws IOException {
        List<MiningCategoricalAttributeFinding> categoricalAttributeFindings = getCategoricalAttributeFindings(findings);

        if (!categoricalAttributeFindings.isEmpty()) {
            // get() cannot fail here because the list was checked to be non-empty just above.
            int maxOrderIndex = categoricalAttributeFindings.stream()
                    .map(MiningInsightFinding::getOrderIndex)
                    .max(Integer::compare)
                    .get();

            for (MiningCategoricalAttributeFinding finding : categoricalAttributeFindings) {
                findingsProcessor.accept(finding, maxOrderIndex);
            }
        }

        // The baseline duration includes averageCaseDuration. The additional duration is computed
        // with null, so it is the bare sum of the last-level impacts.
        out.name(BASELINE_FINDINGS_KEY);
        writeFindings(out, baselineFindings);

        out.name(LAST_LEVEL_FINDINGS_KEY);
        writeFindings(out, lastLevelFindings);

        out.name(BASELINE_DURATION_KEY);
        out.value(getMetricForFindings(baselineFindings, averageCaseDuration));

        // The supplier is called twice. For ArrayList::new each call returns a fresh empty list,
        // so the check and the write agree.
        if (!lastLevelAdditionalFindingsSupplier.get().isEmpty()) {
            out.name(LAST_LEVEL_ADDITIONAL_DURATION_KEY);
            out.value(getMetricForFindings(lastLevelAdditionalFindingsSupplier.get(), null));
        }
    }

    /**
     * Findings whose class has no writer are skipped, so the array can be shorter than the list,
     * or even empty.
     */
    private void writeFindings(final JsonWriter out, List<MiningInsightFinding> findings) throws IOException {
        out.beginArray();
        for (MiningInsightFinding finding : findings) {
            MiningInsightFindingJsonWriter findingWriter = findingWriterStrategies.get(finding.getClass());
            if (findingWriter != null) {
                findingWriter.write(out, finding);
            }
        }
        out.endArray();
    }

    /**
     * Keeps the categorical findings in their original order. The list from toList() is
     * unmodifiable and is only read.
     */
    private List<MiningCategoricalAttributeFinding> getCategoricalAttributeFindings(List<MiningInsightFinding> findings) {
        return findings.stream().filter(MiningCategoricalAttributeFinding.class::isInstance)
                .map(f -> (MiningCategoricalAttributeFinding) f)
                .toList();
    }

    /**
     * For each finding, divides its snapshot impact by its occurrence count, rounding half-up to a
     * whole number, and sums the results. It then adds averageCaseDuration when that is non-null
     * and formats the total as a duration. Example: impacts of 10000 over 3 and 5000 over 2 give
     * 3333 + 2500 = 5833, and an average of 60000 raises this to 65833 before formatting. An empty
     * list with a null average formats 0.
     */
    public String getMetricForFindings(List<MiningInsightFinding> findings, BigDecimal averageCaseDuration) {
        BigDecimal totalImpactPerOccurrence = BigDecimal.valueOf(0L);
        for (MiningInsightFinding finding : findings) {
            // A null snapshot impact counts as 0, so that finding adds nothing to the total.
            BigDecimal impactMs = finding.getSnapshotImpact() == null ? BigDecimal.valueOf(0L) : new BigDecimal(finding.getSnapshotImpact());
            Long occurrenceCount;
            // Structural findings divide by their number of occurrences and categorical ones by
            // their snapshot count. A zero count makes divide throw ArithmeticException.
            if (finding instanceof MiningDirectSequenceFinding sequenceFinding) {
                occurrenceCount = sequenceFinding.getNumOccurrences();
            } else if (finding instanceof MiningActivityFinding activityFinding) {
                occurrenceCount = activityFinding.getNumOccurrences();
            } else {
                occurrenceCount = finding.getSnapshotCount();
            }
            // Rounding happens per finding before summing, so the total can differ from rounding
            // the exact sum once.
            totalImpactPerOccurrence = totalImpactPerOccurrence.add(impactMs.divide(BigDecimal.valueOf(occurrenceCount), 0, RoundingMode.HALF_UP));
        }
        if (averageCaseDuration != null) {
            totalImpactPerOccurrence = totalImpactPerOccurrence.add(averageCaseDuration);
        }
        // longValue drops any fractional part that averageCaseDuration may carry.
        return millisToTextConverterUtils.formatDurationDisplay(totalImpactPerOccurrence.longValue(), null);
    }

    private void writePotentialDurationReduction(final JsonWriter out, MiningInsight value) throws IOException {
        // The snapshot savings is narrowed to long and formatted with the same duration formatter
        // as the finding metrics.
        long potentialSavings = (long) value.getSavingsCfg().getSnapshotSavings();
        out.name(POTENTIAL_REDUCTION_KEY);
        out.value(millisToTextConverterUtils.formatDurationDisplay(potentialSavings, null));
    }

    private void writePotentialCountReduction(final JsonWriter out, MiningInsight value) throws IOException {
        long potentialReduction = (long) value.getSavingsCfg().getSnapshotSavings();
        // The cast holds because addContent calls this method only when isCountInvestigation is
        // true.
        MiningKpiTypeCount kpiType = (MiningKpiTypeCount) value.getMiningKpi().getKpiType();
        // Occurrence-counting KPIs use the occurrence wording; any other count option uses the
        // case wording.
        boolean isOccurrence = KpiCountOption.OCCURRENCE.equals(kpiType.getKpiCountOption());
        String potentialReductionString;
        // Only exactly 1 uses the singular text, which takes no count. 0 and every other value,
        // for example 3, pass the count into the plural text.
        if (potentialReduction == 1L) {
            String resourceKey = isOccurrence ? SINGULAR_OCCURRENCE_RESOURCE_KEY : SINGULAR_CASE_RESOURCE_KEY;
            potentialReductionString = textHelper.getPhqResource(resourceKey);
        } else {
            String resourceKey = isOccurrence ? NUM_OCCURRENCES_RESOURCE_KEY : NUM_CASES_RESOURCE_KEY;
            potentialReductionString = textHelper.getPhqResource(resourceKey, potentialReduction);
        }
        out.name(POTENTIAL_REDUCTION_KEY);
        out.value(potentialReductionString);
    }

    /**
     * Chooses between the count layout and the duration layout in both addContent and
     * writeInsightFindings.
     */
    private boolean isCountInvestigation(MiningInsight miningInsight) {
        return miningInsight.getMiningKpi().getKpiType() instanceof MiningKpiTypeCount;
    }
}
