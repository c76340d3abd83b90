/*
 * Expression function that removes listed activities, attributes and attribute values from a
 * scope, marks the scope valid and returns it as a value. removeElementsFromScope edits the
 * scope's baseline filter group in place. It first drops activity filters whose activity is
 * listed, then drops attribute filters whose name is listed. It then takes the listed values out
 * of the remaining filters and drops any filter left with no values. Attribute filters are
 * dictionaries read through the keys defined in DoScopesHaveSameContentFunction.
 */
package com.torneno.processHq.function.scope;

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
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.type.cdt.value.ProcessMiningActivityFilterDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;
import com.torneno.type.cdt.value.bridge.FieldAddressableValue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class FixScopeFunction extends Function {
    private static final long serialVersionUID = 1L;

    public static final Id FN_ID = new Id(Domain.SYS, "phq_scopeOverview_fixScope");

    private static final String PARAM_ACTIVITIES_TO_REMOVE = "activitiesToRemove";
    private static final String PARAM_ATTRIBUTES_TO_REMOVE = "attributesToRemove";
    private static final String PARAM_ATTRIBUTE_VALUES_TO_REMOVE = "attributeValuesToRemove";
    private static final String PARAM_SCOPE = "scope";

    /**
     * The three removal inputs may hold null. Only the scope must be non-null.
     */
    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
                                                                                           .requiredNullable(PARAM_ACTIVITIES_TO_REMOVE)
                                                                                           .requiredNullable(PARAM_ATTRIBUTES_TO_REMOVE)
                                                                                           .requiredNullable(PARAM_ATTRIBUTE_VALUES_TO_REMOVE)
                                                                                           .requiredNotNull(PARAM_SCOPE)
                                                                                           .build(this);

    /**
     * Matches the helper's keywords and their order.
     */
    @Override
    public String[] getKeywords() {
        return new String[]{PARAM_ACTIVITIES_TO_REMOVE, PARAM_ATTRIBUTES_TO_REMOVE, PARAM_ATTRIBUTE_VALUES_TO_REMOVE, PARAM_SCOPE};
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap parameterMap = keywordHelper.toKeywordedMap(value);
        // A null list becomes an empty set, so it removes nothing.
        Set<String> activitiesToRemove = getStrings(parameterMap.getValue(PARAM_ACTIVITIES_TO_REMOVE));
        Set<String> attributesToRemove = getStrings(parameterMap.getValue(PARAM_ATTRIBUTES_TO_REMOVE));
        // Maps an attribute name to the list of values to take out of that attribute's filter.
        // removeValuesFromFilter treats a null dictionary as nothing to remove.
        ImmutableDictionary attributeValuesToRemove = (ImmutableDictionary) parameterMap.getValue(PARAM_ATTRIBUTE_VALUES_TO_REMOVE).getValue();
        ProcessMiningScopeDto scope = new ProcessMiningScopeDto(parameterMap.getValue(PARAM_SCOPE));

        removeElementsFromScope(scope, activitiesToRemove, attributesToRemove, attributeValuesToRemove);

        return scope.toValue();
    }

    private static void removeElementsFromScope(ProcessMiningScopeDto scope, Set<String> activitiesToRemove,
                                                Set<String> attributesToRemove, ImmutableDictionary attributeValuesToRemove) {
        // The group is changed in place by both steps and then set back on the scope.
        ProcessMiningFilterGroup baselineFilters = scope.getBaselineFilters();

        removeActivities(activitiesToRemove, baselineFilters);

        removeAttributesAndValues(attributesToRemove, attributeValuesToRemove, baselineFilters);

        scope.setBaselineFilters(baselineFilters);
        // The scope is marked valid whatever was removed, including when nothing was.
        scope.setInvalid(false);
    }

    private static void removeActivities(Set<String> activitiesToRemove, ProcessMiningFilterGroup filterGroup) {
        // Stream.toList yields an unmodifiable list, and that list replaces the group's activity
        // filters. For example, the filters [A, B, C] with {B} to remove become [A, C].
        List<ProcessMiningActivityFilterDto> activityFiltersWithValidActivities =
            filterGroup.getActivityFilters()
                .stream()
                .filter(activityFilter -> !activitiesToRemove.contains(activityFilter.getActivity()))
                .toList();
        filterGroup.setActivityFilters(activityFiltersWithValidActivities);
    }

    private static void removeAttributesAndValues(Set<String> attributesToRemove, ImmutableDictionary attributeValuesToRemove, ProcessMiningFilterGroup baselineFilters) {
        // Filtering by name happens before values are removed, so a dropped attribute is never
        // rewritten. After removal, any filter with no values is dropped. That includes a filter
        // that already had none. For example, region=[EU, US] with {region: [EU, US]} to remove
        // ends up empty and is dropped.
        List<Object> newBaselineFilters = baselineFilters.getBaselineFilters()
                                            .stream()
                                            .filter(baselineFilter -> shouldFilterRemain(attributesToRemove, (FieldAddressableValue) baselineFilter))
                                            .map(baselineFilter -> removeValuesFromFilter(attributeValuesToRemove, (FieldAddressableValue) baselineFilter))
                                            .filter(baselineFilter -> filterHasValues(baselineFilter))
                                            .collect(Collectors.toList());
        baselineFilters.setBaselineFilters(newBaselineFilters);
    }

    private static boolean shouldFilterRemain(Set<String> attributesToRemove, FieldAddressableValue attributeFilter) {
        ImmutableDictionary selectedFilter = (ImmutableDictionary) attributeFilter.toValue_Value();
        String attributeName = selectedFilter.getValue(DoScopesHaveSameContentFunction.ATTRIBUTE_NAME_KEY).toString();
        return !(attributesToRemove.contains(attributeName));
    }

    private static Value<ImmutableDictionary> removeValuesFromFilter(ImmutableDictionary attributeValuesToRemove,
                                                                     FieldAddressableValue baselineFilter) {
        ImmutableDictionary selectedFilter = (ImmutableDictionary) baselineFilter.toValue_Value();
        FluentImmutableDictionary newFilter = FluentImmutableDictionary.fromExistingImmutableDictionary(selectedFilter);

        String attributeName = selectedFilter.getValue(DoScopesHaveSameContentFunction.ATTRIBUTE_NAME_KEY).toString();
        // With no dictionary, a null string list stands in, so the check below leaves the filter
        // unchanged.
        Value valuesToRemove = (attributeValuesToRemove == null) ? Type.LIST_OF_STRING.nullValue() : attributeValuesToRemove.getValue(attributeName);

        // The values entry is rewritten only when values were given for this attribute. Otherwise
        // the filter is copied as it was.
        if (!valuesToRemove.isNull()) {
            Set<String> currentValues = getStrings(selectedFilter.getValue(DoScopesHaveSameContentFunction.ATTRIBUTE_VALUES_KEY));
            // The current values keep the order they were given in, with duplicates collapsed.
            List<String> newValues = removeStrings(currentValues, getStrings(valuesToRemove));
            // Written back as a string list value under the same values key.
            newFilter.put(DoScopesHaveSameContentFunction.ATTRIBUTE_VALUES_KEY, Type.LIST_OF_STRING.valueOf(newValues.stream().toArray(String[]::new)));
        }

        return newFilter.toValue();
    }

    /**
     * Drops filters whose values entry is null or empty, since getStrings turns both into an empty
     * set.
     */
    private static boolean filterHasValues(Value<ImmutableDictionary> attributeFilter) {
        ImmutableDictionary selectedFilter = attributeFilter.getValue();
        Set<String> currentValues = getStrings(selectedFilter.getValue(DoScopesHaveSameContentFunction.ATTRIBUTE_VALUES_KEY));
        return !(currentValues.isEmpty());
    }

    /**
     * Null becomes an empty set. Duplicates are collapsed, and null entries are kept.
     */
    private static @NotNull Set<String> getStrings(Value value) {
        String[] strings = (String[]) value.getValue();
        return (null == strings) ? Collections.emptySet() : new LinkedHashSet<>(Arrays.asList(strings));
    }

    /**
     * Keeps the order of the current strings. For example, [A, B, C] with {B} to remove gives [A,
     * C].
     */
    private static List<String> removeStrings(Collection<String> currentStrings, Set<String> stringsToRemove) {
        return currentStrings.stream()
                   .filter(string -> !stringsToRemove.contains(string))
                   .collect(Collectors.toList());
    }
}
