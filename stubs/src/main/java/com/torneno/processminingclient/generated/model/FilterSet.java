// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import java.util.List;
import lombok.Data;

@Data
public class FilterSet {
  private List<FilterSetCaseFiltersInner> caseFilters;
  private List<Object> eventFilters;
  private List<FilterSetFollowerFiltersInner> followerFilters;

  public FilterSet caseFilters(List<FilterSetCaseFiltersInner> caseFilters) {
    this.caseFilters = caseFilters;
    return this;
  }

  public FilterSet eventFilters(List<Object> eventFilters) {
    this.eventFilters = eventFilters;
    return this;
  }

  public FilterSet followerFilters(List<FilterSetFollowerFiltersInner> followerFilters) {
    this.followerFilters = followerFilters;
    return this;
  }
}
