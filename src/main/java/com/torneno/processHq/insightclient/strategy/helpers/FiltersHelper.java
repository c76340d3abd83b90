/*
 * Builds process mining filter objects for categorical attributes, activities and follower pairs,
 * and merges extra case or follower filters onto an existing FilterSet. Attribute values equal to
 * the locale's empty placeholder text are replaced by an empty string before being put into a
 * filter. Both merge methods keep the existing filters first and append the given ones after them.
 */
package com.torneno.processHq.insightclient.strategy.helpers;

import com.torneno.processHq.utils.text.InsightTextHelper;
import com.torneno.processminingclient.generated.model.ActivityFilter;
import com.torneno.processminingclient.generated.model.CategoricalAttributeFilter;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.FilterSetCaseFiltersInner;
import com.torneno.processminingclient.generated.model.FilterSetFollowerFiltersInner;
import com.torneno.processminingclient.generated.model.FollowerFilter;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public final class FiltersHelper {

    private FiltersHelper() {}

    /**
     * Convenience overload that always builds a non-inverted filter.
     */
    public static FilterSetCaseFiltersInner getAttributeFilter(
            final Locale locale,
            final String attributeName,
            final String attributeValue
    ) {
        return getAttributeFilter(locale, attributeName, attributeValue, false);
    }

    /**
     * Wraps the single value in a mutable list after placeholder replacement.
     */
    public static FilterSetCaseFiltersInner getAttributeFilter(
            final Locale locale,
            final String attributeName,
            final String attributeValue,
            final boolean inverted
    ) {
        return new FilterSetCaseFiltersInner(
                new CategoricalAttributeFilter()
                        .type(CategoricalAttributeFilter.TypeEnum.ATTRIBUTE_FILTER)
                        .inverted(inverted)
                        .attributeName(attributeName)
                        .values(Lists.newArrayList(getAttributeValueOrEmpty(locale, attributeValue)))
        );
    }

    /**
     * Values keep their order, each one mapped through the placeholder replacement; the resulting
     * list is unmodifiable.
     */
    public static FilterSetCaseFiltersInner getAttributeFilterWithManyValues(
            final Locale locale,
            final String attributeName,
            final List<String> attributeValues,
            final boolean inverted
    ) {
        return new FilterSetCaseFiltersInner(
                new CategoricalAttributeFilter()
                        .type(CategoricalAttributeFilter.TypeEnum.ATTRIBUTE_FILTER)
                        .inverted(inverted)
                        .attributeName(attributeName)
                        .values(attributeValues.stream().map(attributeValue -> getAttributeValueOrEmpty(locale, attributeValue)).toList())
        );
    }

    /**
     * Activity filters built here are never inverted.
     */
    public static FilterSetCaseFiltersInner getActivityFilter(final String activity) {
        return new FilterSetCaseFiltersInner(
                new ActivityFilter().type(ActivityFilter.TypeEnum.ACTIVITY_FILTER).inverted(false).activity(activity)
        );
    }

    /**
     * The filter matches pre followed by succ; direct is passed through as given.
     */
    public static FilterSetFollowerFiltersInner getFollowerFilter(
            final String pre,
            final String succ,
            final boolean direct
    ) {
        return new FilterSetFollowerFiltersInner(
                new FollowerFilter().pre(pre).succ(succ).type(FollowerFilter.TypeEnum.FOLLOWER_FILTER).direct(direct)
        );
    }

    /**
     * A null or empty given list becomes a new empty ArrayList. If the set already has case
     * filters, a new list holds them followed by the given ones: existing T and given A, B give T,
     * A, B. Otherwise a non-empty given list is returned as the same instance.
     */
    public static List<FilterSetCaseFiltersInner> mergeCaseFilters(
            final FilterSet filterSet,
            final List<FilterSetCaseFiltersInner> caseFiltersList
    ) {
        // Null checks for the case filters
        final List<FilterSetCaseFiltersInner> nonNullCaseFilters =
                caseFiltersList == null || caseFiltersList.isEmpty() ? new ArrayList<>() : caseFiltersList;

        // Merge the existing case filters with the given ones
        return filterSet != null && filterSet.getCaseFilters() != null && !filterSet.getCaseFilters().isEmpty()
                ? FluentIterable.from(filterSet.getCaseFilters())
                .append(nonNullCaseFilters)
                .stream()
                .collect(Collectors.toCollection(ArrayList::new))
                : nonNullCaseFilters;
    }

    /**
     * Follows the same rules as mergeCaseFilters, applied to follower filters.
     */
    public static List<FilterSetFollowerFiltersInner> mergeFollowerFilters(
            final FilterSet filterSet,
            final List<FilterSetFollowerFiltersInner> followerFiltersList
    ) {
        // Null checks for the follower filters
        final List<FilterSetFollowerFiltersInner> followerFiltersListWithNullCheck =
                followerFiltersList == null || followerFiltersList.isEmpty() ? new ArrayList<>() : followerFiltersList;

        // Merge the existing follower filters with the given ones
        return filterSet != null && filterSet.getFollowerFilters() != null && !filterSet.getFollowerFilters().isEmpty()
                ? FluentIterable.from(filterSet.getFollowerFilters())
                .append(followerFiltersListWithNullCheck)
                .stream()
                .collect(Collectors.toCollection(ArrayList::new))
                : followerFiltersListWithNullCheck;
    }

    /**
     * The call is made on the placeholder, so a null attribute value is returned unchanged instead
     * of failing.
     */
    private static String getAttributeValueOrEmpty(final Locale locale, final String attributeValue) {
        return InsightTextHelper.getEmptyPlaceholderValue(locale).equals(attributeValue) ? "" : attributeValue;
    }
}
