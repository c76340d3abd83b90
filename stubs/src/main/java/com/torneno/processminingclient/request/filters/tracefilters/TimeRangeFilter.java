// Stand-in for the process-mining time-range trace filter.
package com.torneno.processminingclient.request.filters.tracefilters;

import com.torneno.processminingclient.service.EventLogStore;

/** Keeps cases within [from, to]; with neither start nor end required in range, cases overlapping it. */
public record TimeRangeFilter(Long from, Long to, boolean startInRange, boolean endInRange, boolean inverted)
    implements TraceFilter {
  @Override
  public boolean test(EventLogStore.Trace t) {
    long lo = from == null ? Long.MIN_VALUE : from;
    long hi = to == null ? Long.MAX_VALUE : to;
    boolean keep = startInRange || endInRange
        ? (!startInRange || (t.start() >= lo && t.start() <= hi)) && (!endInRange || (t.end() >= lo && t.end() <= hi))
        : t.start() <= hi && t.end() >= lo;
    return keep != inverted;
  }
}
