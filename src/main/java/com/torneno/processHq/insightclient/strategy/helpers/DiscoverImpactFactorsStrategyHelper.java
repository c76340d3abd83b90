/*
 * Builds the pieces of a discover-impact-factors request for the process mining client: the
 * options (sorting, paging and normalization timeframe), factor-type descriptors for attributes,
 * activities and direct follower pairs with their scaling factors, and the case filter sets used
 * as analysis and baseline scopes. Filter sets always start from a view filter group converted
 * into a FilterSet, including a time-range case filter derived from its analysis period.
 * Insight-based filter sets then append one case filter per attribute or activity finding through
 * FiltersHelper. The comparison basis decides whether the baseline uses the view filters alone,
 * all findings, or all findings but the last. Every method is static and no state is shared
 * between calls.
 */
package com.torneno.processHq.insightclient.strategy.helpers;

import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;
import com.torneno.processHq.dtoConverters.ProcessMiningFilterGroupConverter;
import com.torneno.processHq.insightclient.PotentialImprovementConfig;
import com.torneno.processHq.insightclient.models.FactorType;
import com.torneno.processHq.persistence.entities.MiningCategoricalAttributeFilter;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.finding.MiningActivityFinding;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processHq.persistence.entities.savings.MiningInsightSavingsCfg;
import com.torneno.processHq.persistence.entities.savings.PotentialSavingsTimeframe;
import com.torneno.processHq.utils.RelativeTimeHelper;
import com.torneno.processHq.utils.savings.PotentialSavingsCalculator;
import com.torneno.processHq.utils.savings.PotentialSavingsScalingFactor;
import com.torneno.processminingclient.generated.model.ActivityFactorType;
import com.torneno.processminingclient.generated.model.CategoricalAttributeFactorType;
import com.torneno.processminingclient.generated.model.CategoricalAttributeFilter;
import com.torneno.processminingclient.generated.model.CategoricalAttributesFactorType;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsOptions;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsRequestFactorTypesInner;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.FilterSetCaseFiltersInner;
import com.torneno.processminingclient.generated.model.FollowerFactorType;
import com.torneno.processminingclient.generated.model.Pagination;
import com.torneno.processminingclient.generated.model.TimeRangeFilter;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public final class DiscoverImpactFactorsStrategyHelper {

    public static final int PAGE_LIMIT_ONE_PAGE = 20;
    public static final int PAGE_LIMIT_MAX = 150_000;

    public static final String ADDITIONAL_METRICS_KEY_CASES_WITH_FACTOR_IN_BASELINE = "casesWithFactorInBaseline";
    public static final String ADDITIONAL_METRICS_KEY_CASES_WITH_FACTOR_IN_ANALYSIS = "casesWithFactorInAnalysis";

    public static final String ADDITIONAL_METRICS_KEY_OCCURRENCES_WITH_FACTOR_IN_ANALYSIS = "occurrencesWithFactorInAnalysis";
    public static final String ADDITIONAL_METRICS_KEY_OCCURRENCES_IN_ANALYSIS = "occurrencesInAnalysis";
    public static final String ADDITIONAL_METRICS_KEY_OCCURRENCES_IN_BASELINE = "occurrencesInBaseline";

    public static final String ADDITIONAL_METRICS_KEY_CASES_IN_ANALYSIS = "casesInAnalysis";
    public static final String ADDITIONAL_METRICS_KEY_CASES_IN_BASELINE = "casesInBaseline";

    public static final String ADDITIONAL_METRICS_KEY_POTENTIAL_SAVINGS = "potentialSavings";

    private DiscoverImpactFactorsStrategyHelper() {}

    /**
     * Creates the options, setting only the sort, paging and normalization timeframe.
     */
    public static DiscoverImpactFactorsOptions getDiscoverImpactFactorsOptions(
            final int pageLimit,
            final PotentialImprovementConfig improvementConfig
    ) {
        // Stays null when there is no improvement config or its timeframe is PROCESS_LIFETIME, so
        // in those cases the options carry no normalization timeframe.
        Long normalizationTimeframeMs = null;

        if (improvementConfig != null) {
            final PotentialSavingsTimeframe timeframe = improvementConfig.timeFrame();

            // PROCESS_LIFETIME is never passed to the millisecond conversion; any other timeframe
            // is converted by PotentialSavingsCalculator and sent as the normalization window.
            normalizationTimeframeMs = timeframe != PotentialSavingsTimeframe.PROCESS_LIFETIME
                    ? PotentialSavingsCalculator.convertSavingsTimeframeToMilliseconds(timeframe)
                    : null;
        }

        // Only page 0 is requested, sorted by impact score descending, so the pageLimit entries
        // returned are the highest-scoring factors.
        return new DiscoverImpactFactorsOptions()
                .sort(DiscoverImpactFactorsOptions.SortEnum.IMPACT_SCORE)
                .sortOrder(DiscoverImpactFactorsOptions.SortOrderEnum.DESCENDING)
                .paging(new Pagination().page(0).pageLimit(pageLimit))
                .normalizationTimeframe(normalizationTimeframeMs);
    }

    /**
     * Returns an immutable single-element list, so callers cannot append further factor types to
     * it; no scaling factor is set here.
     */
    public static List<DiscoverImpactFactorsRequestFactorTypesInner> categoricalAttributeFactorType(final String attributeName) {
        final DiscoverImpactFactorsRequestFactorTypesInner factorType = new DiscoverImpactFactorsRequestFactorTypesInner(
                new CategoricalAttributeFactorType().type(CategoricalAttributeFactorType.TypeEnum.ATTRIBUTE).attributeName(attributeName)
        );
        return List.of(factorType);
    }

    /**
     * Same shape as the attribute variant: an immutable one-element list naming a single activity,
     * without a scaling factor.
     */
    public static List<DiscoverImpactFactorsRequestFactorTypesInner> activityFactorType(final String activityName) {
        final DiscoverImpactFactorsRequestFactorTypesInner factorType = new DiscoverImpactFactorsRequestFactorTypesInner(
                new ActivityFactorType().type(ActivityFactorType.TypeEnum.ACTIVITY).activityName(activityName)
        );
        return List.of(factorType);
    }

    /**
     * The pair is marked direct, and neither a repetition filter nor a scaling factor is set,
     * unlike the follower descriptors built by getFollowerFactorTypeInternal.
     */
    public static List<DiscoverImpactFactorsRequestFactorTypesInner> followerFactorType(
            final String fromActivity,
            final String toActivity
    ) {
        final DiscoverImpactFactorsRequestFactorTypesInner factorType = new DiscoverImpactFactorsRequestFactorTypesInner(
                new FollowerFactorType()
                        .type(FollowerFactorType.TypeEnum.FOLLOWER)
                        .fromActivity(fromActivity)
                        .toActivity(toActivity)
                        .isDirect(true)
        );
        return List.of(factorType);
    }

    /**
     * Returns two direct follower descriptors: non-repetitions scaled by the CATEGORICAL_ATTRIBUTE
     * factor when the insight contains an attribute (otherwise DIRECT_SEQUENCE), and repetitions
     * always scaled by REPETITION. The list is a mutable ArrayList, unlike the List.of results
     * above.
     */
    public static List<DiscoverImpactFactorsRequestFactorTypesInner> getFollowerFactorTypes(final boolean insightContainsAttribute) {
        final double scalingFactor = insightContainsAttribute
                ? PotentialSavingsScalingFactor.CATEGORICAL_ATTRIBUTE.getFactor()
                : PotentialSavingsScalingFactor.DIRECT_SEQUENCE.getFactor();
        return new ArrayList<>(
                List.of(
                        getFollowerFactorTypeInternal(
                                scalingFactor,
                                FollowerFactorType.RepetitionFilterEnum.ONLY_NON_REPETITIONS
                        ),
                        getFollowerFactorTypeInternal(
                                PotentialSavingsScalingFactor.REPETITION.getFactor(),
                                FollowerFactorType.RepetitionFilterEnum.ONLY_REPETITIONS
                        )
                )
        );
    }

    /**
     * Identical to the second entry of getFollowerFactorTypes.
     */
    public static DiscoverImpactFactorsRequestFactorTypesInner getRepetitionFactorType() {
        return getFollowerFactorTypeInternal(
                PotentialSavingsScalingFactor.REPETITION.getFactor(),
                FollowerFactorType.RepetitionFilterEnum.ONLY_REPETITIONS
        );
    }

    /**
     * Identical to the first entry of getFollowerFactorTypes(false).
     */
    public static DiscoverImpactFactorsRequestFactorTypesInner getSequenceFactorType() {
        final double scalingFactor = PotentialSavingsScalingFactor.DIRECT_SEQUENCE.getFactor();
        return getFollowerFactorTypeInternal(
                scalingFactor,
                FollowerFactorType.RepetitionFilterEnum.ONLY_NON_REPETITIONS
        );
    }

    /**
     * Unlike activityFactorType, no activity name is set; only the type and a scaling factor
     * chosen the same way as in getFollowerFactorTypes.
     */
    public static DiscoverImpactFactorsRequestFactorTypesInner getActivityFactorType(final boolean insightContainsAttribute) {
        final double scalingFactor = insightContainsAttribute
                ? PotentialSavingsScalingFactor.CATEGORICAL_ATTRIBUTE.getFactor()
                : PotentialSavingsScalingFactor.ACTIVITY.getFactor();
        final DiscoverImpactFactorsRequestFactorTypesInner factorType = new DiscoverImpactFactorsRequestFactorTypesInner();
        final ActivityFactorType activityFactorType = new ActivityFactorType()
                .type(ActivityFactorType.TypeEnum.ACTIVITY)
                .scalingFactor(scalingFactor);
        factorType.setActualInstance(activityFactorType);
        return factorType;
    }

    public static DiscoverImpactFactorsRequestFactorTypesInner categoricalAttributesFactorType(
            final MiningInsight miningInsight,
            final FilterSet baselineFilters
    ) {
        // Exclude attributes used in the baseline filters AND attributes used in the insight findings
        final List<String> attributesToExclude = getExcludedAttributesFromBaselineFilters(baselineFilters);
        // Safe to append because the baseline helper returns a fresh ArrayList. The insight part
        // is not deduplicated: baseline filters on Region plus findings on Region and Channel
        // yield Region, Region, Channel. The insight's findings list must be non-null here, since
        // it is streamed without a check.
        attributesToExclude.addAll(getInsightAttributesToExclude(miningInsight));

        final DiscoverImpactFactorsRequestFactorTypesInner factorType = new DiscoverImpactFactorsRequestFactorTypesInner();
        final CategoricalAttributesFactorType categoricalAttributesFactorType = new CategoricalAttributesFactorType()
                .type(CategoricalAttributesFactorType.TypeEnum.ATTRIBUTES)
                .attributeNamesToExclude(attributesToExclude);
        factorType.setActualInstance(categoricalAttributesFactorType);
        return factorType;
    }

    /**
     * Produces at most one time-range case filter, plus the view's categorical attribute filters
     * renumbered in attribute-name order. A non-null timeZone is needed whenever the analysis
     * period is set and not CUSTOM.
     */
    public static FilterSet getFilterSetFromViewFilters(final ProcessMiningFilterGroup viewFilterGroup, final TimeZone timeZone) {
        final List<FilterSetCaseFiltersInner> caseFilters = new ArrayList<>();

        final ProcessMiningFilterGroupAnalysisTimePeriod analysisTimePeriod = viewFilterGroup.getAnalysisTimePeriod();
        // Captured once so the relative start and every end bound use the same instant.
        final Instant now = Instant.now();

        // A null analysis period adds no time filter at all.
        if (analysisTimePeriod != null) {
            // A CUSTOM period with a null start matches neither branch, so no time filter is
            // added; a missing custom end falls back to now.
            if (ProcessMiningFilterGroupAnalysisTimePeriod.CUSTOM.equals(analysisTimePeriod)
                    && viewFilterGroup.getCustomStartTimePeriod() != null) {
                // Note: Add the time filter if it's a custom period and custom start time is not null
                caseFilters.add(
                        new FilterSetCaseFiltersInner(
                                new TimeRangeFilter()
                                        .type(TimeRangeFilter.TypeEnum.TIME_RANGE_FILTER)
                                        .from(viewFilterGroup.getCustomStartTimePeriod().getTime())
                                        .to(
                                                viewFilterGroup.getCustomEndTimePeriod() == null
                                                        ? now.toEpochMilli()
                                                        : viewFilterGroup.getCustomEndTimePeriod().getTime()
                                        )
                                        .startInRange(false)
                                        .endInRange(true)
                                        .inverted(false)
                        )
                );
            } else if (!ProcessMiningFilterGroupAnalysisTimePeriod.CUSTOM.equals(analysisTimePeriod)) {
                // Note: Here we always want to generate an end date of "now"
                final ZoneId zoneId = timeZone.toZoneId();
                // The start is computed from the period relative to today's date in the given
                // zone; the filter always ends at now.
                final Timestamp relativeStartTime = RelativeTimeHelper.calculateStartTime(
                        analysisTimePeriod,
                        LocalDate.ofInstant(now, zoneId),
                        LocalDate.EPOCH,
                        zoneId
                );
                // Both branches set the same flags: startInRange false, endInRange true, not
                // inverted.
                caseFilters.add(
                        new FilterSetCaseFiltersInner(
                                new TimeRangeFilter()
                                        .type(TimeRangeFilter.TypeEnum.TIME_RANGE_FILTER)
                                        .from(relativeStartTime.getTime())
                                        .to(now.toEpochMilli())
                                        .startInRange(false)
                                        .endInRange(true)
                                        .inverted(false)
                        )
                );
            }
        }
        final MiningFilterGroup miningFilterGroup = ProcessMiningFilterGroupConverter.convertToFilterGroup(viewFilterGroup);
        // Sort the filters by attribute name and reassign their IDs in that order
        final AtomicInteger index = new AtomicInteger();
        // Sorting makes the IDs independent of input order: filters on Region and Channel become
        // Channel with ID 1 and Region with ID 2. Comparator.comparing throws if any attribute
        // name is null. The IDs are set on the filter objects of the converted group.
        miningFilterGroup.setCategoricalAttributeFilters(
                miningFilterGroup.getCategoricalAttributeFilters()
                        .stream()
                        .sorted(Comparator.comparing(MiningCategoricalAttributeFilter::getAttributeName))
                        .map(filter -> {
                            // incrementAndGet numbers from 1; an AtomicInteger is used because a
                            // lambda cannot reassign a local int.
                            filter.setId(index.incrementAndGet());
                            return filter;
                        })
                        .toList()
        );
        // The time filter collected above is passed in as the case filters alongside the converted
        // attribute filters.
        return ProcessMiningFilterGroupConverter.convertFilterGroupToFilterSet(miningFilterGroup, caseFilters);
    }

    /**
     * The inverted flag only affects attribute filters; activity filters come from
     * getActivityFilter, which never inverts. Findings that are neither categorical attribute nor
     * activity findings add nothing.
     */
    public static FilterSet getFilterSetFromInsightFilters(
            final ServiceContextProvider serviceContextProvider,
            final MiningInsight miningInsight,
            final ProcessMiningFilterGroup viewFilterGroup,
            final boolean inverted
    ) {
        // Start from the view filters
        final FilterSet filterSet = getFilterSetFromViewFilters(viewFilterGroup, serviceContextProvider.get().getTimeZone());

        // Create filters from the insight's attribute and activity findings
        final List<FilterSetCaseFiltersInner> insightCaseFilters = new ArrayList<>();
        // With null findings the result is just the view filters, merged with an empty list.
        if (miningInsight.getInsightFindings() != null) {
            miningInsight.getInsightFindings().forEach(miningInsightFinding -> {
                if (miningInsightFinding instanceof final MiningCategoricalAttributeFinding categoricalAttributeFinding) {
                    final String attributeName = categoricalAttributeFinding.getAttributeName();
                    final String attributeValue = categoricalAttributeFinding.getAttributeValue();
                    // The locale lets FiltersHelper turn the localized empty placeholder value
                    // back into an empty string.
                    insightCaseFilters.add(FiltersHelper.getAttributeFilter(
                            serviceContextProvider.get().getLocale(),
                            attributeName,
                            attributeValue,
                            inverted
                    ));
                } else if (miningInsightFinding instanceof final MiningActivityFinding activityFinding) {
                    insightCaseFilters.add(FiltersHelper.getActivityFilter(activityFinding.getActivity()));
                }
            });
        }

        // Merge the filters
        filterSet.setCaseFilters(FiltersHelper.mergeCaseFilters(filterSet, insightCaseFilters));
        // The merge keeps the view's case filters first and appends the insight filters after
        // them.
        return filterSet;
    }

    /**
     * Outside LAST_LEVEL the view filters are returned and factorType and inverted are ignored.
     * Under LAST_LEVEL with findings A (attribute) and B (activity), an ACTIVITY factor gives a
     * baseline filtered by A only, while an ATTRIBUTE factor uses both. getSavingsCfg must be
     * non-null, and under LAST_LEVEL the findings list must be too.
     */
    public static FilterSet getFilterSetFromInsightComparisonBasis(
            final ServiceContextProvider serviceContextProvider,
            final MiningInsight miningInsight,
            final ProcessMiningFilterGroup viewFilterGroup,
            final FactorType factorType,
            final boolean inverted
    ) {
        // If the comparison basis is the last level, baseline filters come from all findings but the last one
        final String comparisonBasisType = miningInsight.getSavingsCfg().getComparisonBasisType();
        // The stored basis is a string, so it is compared against the enum constant's name.
        if (MiningInsightSavingsCfg.ComparisonBasis.LAST_LEVEL.name().equals(comparisonBasisType)) {
            final List<MiningInsightFinding> insightFindings = miningInsight.getInsightFindings();
            if (FactorType.ATTRIBUTE.equals(factorType) || insightFindings.isEmpty()) {
                return getFilterSetFromInsightFilters(
                        serviceContextProvider,
                        miningInsight,
                        viewFilterGroup,
                        inverted
                );
            } else {
                // The trimmed list is set on the copy, not on miningInsight; subList is a view
                // backed by the original findings list.
                final MiningInsight insightWithoutLastLevel = new MiningInsight(miningInsight);
                // Drops only the last finding: three findings leave the first two.
                insightWithoutLastLevel.setInsightFindings(insightFindings.subList(0, insightFindings.size() - 1));
                return getFilterSetFromInsightFilters(
                        serviceContextProvider,
                        insightWithoutLastLevel,
                        viewFilterGroup,
                        inverted
                );
            }
        } else {
            // View Filters are used by default
            return getFilterSetFromViewFilters(viewFilterGroup, serviceContextProvider.get().getTimeZone());
        }
    }

    /**
     * Shared builder for scaled follower descriptors: direct, with no from or to activity set.
     */
    private static DiscoverImpactFactorsRequestFactorTypesInner getFollowerFactorTypeInternal(
            final double scalingFactor,
            final FollowerFactorType.RepetitionFilterEnum repetitionFilter
    ) {
        final DiscoverImpactFactorsRequestFactorTypesInner factorType = new DiscoverImpactFactorsRequestFactorTypesInner();
        final FollowerFactorType followerFactorType = new FollowerFactorType()
                .type(FollowerFactorType.TypeEnum.FOLLOWER)
                .isDirect(true)
                .scalingFactor(scalingFactor)
                .repetitionFilter(repetitionFilter);
        factorType.setActualInstance(followerFactorType);
        return factorType;
    }

    /**
     * Keeps the finding order and any duplicate names, and returns a mutable ArrayList; it throws
     * if the findings list is null.
     */
    private static List<String> getInsightAttributesToExclude(final MiningInsight miningInsight) {
        return miningInsight.getInsightFindings().stream().filter(MiningCategoricalAttributeFinding.class::isInstance)
                .map(miningInsightFinding -> ((MiningCategoricalAttributeFinding) miningInsightFinding).getAttributeName())
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Only CategoricalAttributeFilter instances count; names are deduplicated through a HashSet,
     * so their order is unspecified. A null filter set or null case filter list gives an empty
     * list.
     */
    private static List<String> getExcludedAttributesFromBaselineFilters(final FilterSet baselineFilters) {
        final Set<String> uniqueAttributes = new HashSet<>();
        if (baselineFilters != null && baselineFilters.getCaseFilters() != null) {
            for (final FilterSetCaseFiltersInner filter : baselineFilters.getCaseFilters()) {
                final Object filterInstance = filter.getActualInstance();
                if (filterInstance instanceof final CategoricalAttributeFilter categoricalFilter) {
                    uniqueAttributes.add(categoricalFilter.getAttributeName());
                }
            }
        }
        return new ArrayList<>(uniqueAttributes);
    }
}
