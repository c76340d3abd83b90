// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class AggregationOptionsV3 {
  private AggregationOptionsV3HistogramOptions histogramOptions;
  private Integer maxAmountAttributes;
  private Pagination paging;
  private SortingOrderEnum sortingOrder;

  public AggregationOptionsV3 histogramOptions(AggregationOptionsV3HistogramOptions histogramOptions) {
    this.histogramOptions = histogramOptions;
    return this;
  }

  public AggregationOptionsV3 maxAmountAttributes(Integer maxAmountAttributes) {
    this.maxAmountAttributes = maxAmountAttributes;
    return this;
  }

  public AggregationOptionsV3 paging(Pagination paging) {
    this.paging = paging;
    return this;
  }

  public AggregationOptionsV3 sortingOrder(SortingOrderEnum sortingOrder) {
    this.sortingOrder = sortingOrder;
    return this;
  }

  public enum SortingOrderEnum implements ApiEnum { ASCENDING, DESCENDING }
}
