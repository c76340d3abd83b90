// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class DiscoverImpactFactorsOptions {
  private Long normalizationTimeframe;
  private Pagination paging;
  private SortEnum sort;
  private SortOrderEnum sortOrder;

  public DiscoverImpactFactorsOptions normalizationTimeframe(Long normalizationTimeframe) {
    this.normalizationTimeframe = normalizationTimeframe;
    return this;
  }

  public DiscoverImpactFactorsOptions paging(Pagination paging) {
    this.paging = paging;
    return this;
  }

  public DiscoverImpactFactorsOptions sort(SortEnum sort) {
    this.sort = sort;
    return this;
  }

  public DiscoverImpactFactorsOptions sortOrder(SortOrderEnum sortOrder) {
    this.sortOrder = sortOrder;
    return this;
  }

  public enum SortEnum implements ApiEnum { IMPACT_SCORE }

  public enum SortOrderEnum implements ApiEnum { DESCENDING }
}
