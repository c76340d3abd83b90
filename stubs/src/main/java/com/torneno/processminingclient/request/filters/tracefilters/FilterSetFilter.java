// Stand-in for the process-mining trace filter that keeps the cases a filter set keeps.
package com.torneno.processminingclient.request.filters.tracefilters;

import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.service.EventLogStore;
import com.torneno.processminingclient.service.LogQueries;

import java.util.List;

public record FilterSetFilter(FilterSet filterSet) implements TraceFilter {
  @Override
  public boolean test(EventLogStore.Trace trace) {
    return !LogQueries.filter(List.of(trace), filterSet).isEmpty();
  }
}
