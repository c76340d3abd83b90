/*
 * Expression function that decides whether two process-mining scopes hold the same baseline
 * filters, regardless of order. Activity filters are compared first, as lists sorted by activity
 * name. Attribute filters are compared next, as maps from attribute name to the set of its values.
 * Any exception thrown during the comparison is logged and reported as FALSE instead of being
 * propagated. The attribute filter keys are package-visible and are also read by FixScopeFunction.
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
import com.torneno.core.expr.portable.Value;
import com.torneno.type.cdt.value.ProcessMiningActivityFilterDto;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;
import com.torneno.type.cdt.value.bridge.FieldAddressableValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoScopesHaveSameContentFunction extends Function {
    private static final Logger LOG = LoggerFactory.getLogger(DoScopesHaveSameContentFunction.class);

    private static final long serialVersionUID = 1L;

    public static final Id FN_ID = new Id(Domain.SYS, "phq_scopeWizard_doScopesHaveSameContent");

    /**
     * Keys of each attribute filter dictionary. FixScopeFunction reads the same keys.
     */
    static final String ATTRIBUTE_NAME_KEY = "attributeName";
    static final String ATTRIBUTE_VALUES_KEY = "values";

    private static final String PARAM_SCOPE_1 = "scope1";
    private static final String PARAM_SCOPE_2 = "scope2";

    private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
                                                                                           .requiredNotNull(PARAM_SCOPE_1)
                                                                                           .requiredNotNull(PARAM_SCOPE_2)
                                                                                           .build(this);

    /**
     * Lists the same two keywords the helper requires, in the same order.
     */
    @Override
    public String[] getKeywords() {
        return new String[]{PARAM_SCOPE_1, PARAM_SCOPE_2};
    }

    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) throws ScriptException {
        KeywordedFunctionHelper.KeywordedParamMap parameterMap = keywordHelper.toKeywordedMap(value);
        ProcessMiningScopeDto scope1 = new ProcessMiningScopeDto(parameterMap.getValue(PARAM_SCOPE_1));
        ProcessMiningScopeDto scope2 = new ProcessMiningScopeDto(parameterMap.getValue(PARAM_SCOPE_2));
        try {
            // && short-circuits, so attribute filters are read only when the activity filters
            // already match.
            boolean doScopesHaveSameContent = doScopesHaveSameActivityFilters(scope1, scope2) && doScopesHaveSameAttributeFilters(scope1, scope2);
            return (doScopesHaveSameContent) ? Value.TRUE : Value.FALSE;
        } catch (Exception e) {
            LOG.error(String.format("Failed to compare scopes with names %s and %s", scope1.getName(), scope2.getName()), e);
            return Value.FALSE;
        }
    }

    /**
     * Map equality ignores filter order and value order. For example, {region: {EU, US}} equals
     * {region: {US, EU}}.
     */
    private boolean doScopesHaveSameAttributeFilters(ProcessMiningScopeDto scope1, ProcessMiningScopeDto scope2) {
        Map<String, Set<String>> scope1AttrFilterMap = getMapOfAttributeNamesToAttributeValues(scope1);
        Map<String, Set<String>> scope2AttrFilterMap = getMapOfAttributeNamesToAttributeValues(scope2);

        return scope1AttrFilterMap.equals(scope2AttrFilterMap);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Set<String>> getMapOfAttributeNamesToAttributeValues(ProcessMiningScopeDto processMiningScopeDto) {
        // If a scope lists the same attribute name twice, the later filter's values replace the
        // earlier ones. Only the last occurrence takes part in the comparison.
        HashMap<String, Set<String>> attributeNamesToAttributeValuesMap = new HashMap<>();
        List<Object> attributeFilters = processMiningScopeDto.getBaselineFilters().getBaselineFilters();

        for (Object attributeFilterObj : attributeFilters) {
            // The expression engine handles this Java interface variable as an ImmutableDictionary.
            // The attribute filter dictionary contains 2 values: "attributeName" and "values"
            FieldAddressableValue attributeFilterVal = (FieldAddressableValue) attributeFilterObj;
            ImmutableDictionary attributeFilterDict = (ImmutableDictionary) attributeFilterVal.toValue_Value();

            // This should be a String value
            String attributeName = attributeFilterDict.getValue(ATTRIBUTE_NAME_KEY).toString();

            // This should be a String[] value
            Set<String> attributeValues = getStrings(attributeFilterDict.getValue(ATTRIBUTE_VALUES_KEY));
            attributeNamesToAttributeValuesMap.put(attributeName, attributeValues);
        }
        return attributeNamesToAttributeValuesMap;
    }

    private boolean doScopesHaveSameActivityFilters(ProcessMiningScopeDto scope1, ProcessMiningScopeDto scope2) {
        List<ProcessMiningActivityFilterDto> activityFilters1 = scope1.getBaselineFilters().getActivityFilters();
        List<ProcessMiningActivityFilterDto> activityFilters2 = scope2.getBaselineFilters().getActivityFilters();

        // Both null counts as equal. One null list and one empty list count as different, because
        // the null check below returns false before any sizes are compared.
        if (activityFilters1 == null && activityFilters2 == null) {
            return true;
        }

        // equals method of List implicitly compares that the activities are in the same order in both lists
        // We need to guarantee that this is true by sorting both lists before comparing
        if (activityFilters1 == null || activityFilters2 == null || activityFilters1.size() != activityFilters2.size()) {
            return false;
        } else {
            // Sorting uses only the activity name, and the final equals relies on the DTO's own
            // equality. List.sort is stable, so filters that share a name keep their input order.
            // A null activity name can make the sort throw, which eval turns into FALSE.
            Comparator<ProcessMiningActivityFilterDto> comparingWithActivityName =
                Comparator.comparing(ProcessMiningActivityFilterDto::getActivity);
            // Sorts copies so that the scopes' own lists keep their order.
            List<ProcessMiningActivityFilterDto> sortedActivityFilters1 = new ArrayList<>(activityFilters1);
            sortedActivityFilters1.sort(comparingWithActivityName);
            List<ProcessMiningActivityFilterDto> sortedActivityFilters2 = new ArrayList<>(activityFilters2);
            sortedActivityFilters2.sort(comparingWithActivityName);
            return sortedActivityFilters1.equals(sortedActivityFilters2);
        }
    }

    /**
     * A null array becomes an empty set, so a missing value list matches an empty one. Duplicate
     * entries collapse into one.
     */
    private static Set<String> getStrings(Value value) {
        // A value that is not a String[] throws ClassCastException here, which eval turns into
        // FALSE.
        String[] strings = (String[])value.getValue();
        return (null == strings) ? Collections.emptySet() : new HashSet<>(Arrays.asList(strings));
    }
}
