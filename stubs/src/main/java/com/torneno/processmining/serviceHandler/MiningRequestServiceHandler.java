// Stand-in for the platform's process-mining request handler: requests whose results are expression values.
package com.torneno.processmining.serviceHandler;

import com.torneno.processmining.utils.ProcessMiningClientResult;
import com.torneno.processminingclient.generated.model.ExploreAttributesRequest;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.ModelDiscoveryRequest;
import com.torneno.processminingclient.request.DiscoverCasesRequest;

public interface MiningRequestServiceHandler {
  /** Per attribute value of the filtered cases: the case count and mean case duration. */
  ProcessMiningClientResult exploreAttributes(ExploreAttributesRequest request, String logId);

  /** The number of cases passing the request's trace filters, as "total". */
  ProcessMiningClientResult getCases(DiscoverCasesRequest request);

  /** Case counts per activity and the direct-follower edges of the filtered cases. */
  ProcessMiningClientResult getDiscoveredModelV3(ModelDiscoveryRequest request, String logId);

  /** How many filtered cases follow the most frequent variant. */
  ProcessMiningClientResult getConformance(FilterSet filters, String logId);
}
