// Stand-in for the process-mining request base: a log and the trace filters to apply.
package com.torneno.processminingclient.request.shared;

import com.torneno.processminingclient.request.filters.tracefilters.TraceFilter;

import java.util.List;

public record MiningRequest(String logId, List<TraceFilter> filters) {
}
