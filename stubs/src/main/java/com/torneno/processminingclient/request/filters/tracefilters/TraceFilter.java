// Stand-in for the process-mining trace filters: each tells whether a case passes.
package com.torneno.processminingclient.request.filters.tracefilters;

import com.torneno.processminingclient.service.EventLogStore;

public interface TraceFilter {
  boolean test(EventLogStore.Trace trace);
}
