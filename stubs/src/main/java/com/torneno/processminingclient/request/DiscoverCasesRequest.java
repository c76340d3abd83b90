// Stand-in for the process-mining "discover cases" request.
package com.torneno.processminingclient.request;

import com.torneno.processminingclient.request.shared.MiningRequest;

public record DiscoverCasesRequest(MiningRequest miningRequest, Integer limit, boolean withEvents) {
}
