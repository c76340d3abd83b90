/*
 * Builds case filter sets that split cases by a custom KPI's attribute conditions. getKpiFilter
 * turns each attribute field of the KPI into an attribute filter through FiltersHelper and skips
 * every other field kind. getBaselineFilters and getAnalysisFilters both start from the insight's
 * filter set, built by DiscoverImpactFactorsStrategyHelper, and append those KPI filters. The
 * baseline uses inverted filters and the analysis set uses uninverted ones, both in the locale
 * taken from the service context.
 */
package com.torneno.processHq.insightclient.strategy.helpers;

import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldAttribute;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.FilterSetCaseFiltersInner;
import com.torneno.services.spring.ServiceContextProvider;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class OccurrenceKpiHelper {
    private OccurrenceKpiHelper() {
    }
    /**
     * Filters follow the iteration order of the KPI's field set. An empty set, or one without
     * attribute fields, gives an empty list. The field's attribute category serves as the filter's
     * attribute name.
     */
    public static List<FilterSetCaseFiltersInner> getKpiFilter(Locale locale, MiningKpi customKPI, boolean inverted) {
        List<FilterSetCaseFiltersInner> kpiFilters = new ArrayList<>();
        Set<MiningKpiField> miningKpiFieldSet = customKPI.getFields();
        for (MiningKpiField miningKpiField : miningKpiFieldSet) {
            if (miningKpiField instanceof MiningKpiFieldAttribute kpiFieldAttribute) {
                String attributeName = kpiFieldAttribute.getAttributeCategory();
                String attributeValue = kpiFieldAttribute.getAttributeValue();
                kpiFilters.add(FiltersHelper.getAttributeFilter(locale, attributeName, attributeValue, inverted));
            }
        }
        return kpiFilters;
    }
    public static FilterSet getBaselineFilters(ServiceContextProvider serviceContextProvider,
                                               MiningInsight miningInsight, ProcessMiningFilterGroup viewFilterGroup, MiningKpi customKpi) {
        FilterSet filterSet = DiscoverImpactFactorsStrategyHelper.getFilterSetFromInsightFilters(serviceContextProvider, miningInsight, viewFilterGroup, false);
        // The KPI filters are appended to the returned set's own list in place. When that list is
        // null nothing is added, and the baseline carries only the insight filters.
        if(filterSet.getCaseFilters() != null) {
            filterSet.getCaseFilters().addAll(getKpiFilter(serviceContextProvider.get().getLocale(), customKpi, true));
        }
        return filterSet;
    }

    public static FilterSet getAnalysisFilters(ServiceContextProvider serviceContextProvider,
                                               MiningInsight miningInsight, ProcessMiningFilterGroup viewFilterGroup, MiningKpi customKpi) {
        FilterSet filterSet = DiscoverImpactFactorsStrategyHelper.getFilterSetFromInsightFilters(serviceContextProvider, miningInsight, viewFilterGroup, false);
        // Same as the baseline except inverted is false; a null case filter list again leaves the
        // KPI condition out.
        if(filterSet.getCaseFilters() != null) {
            filterSet.getCaseFilters().addAll(getKpiFilter(serviceContextProvider.get().getLocale(), customKpi, false));
        }
        return filterSet;
    }
    
}
