// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import java.util.List;
import lombok.Data;

@Data
public class ExploreAttributesRequest {
  private List<String> attributeCategories;
  private Integer page;
  private Integer pageSize;
  private String searchTerm;
  private FilterSet filters;
  private Boolean queryValueCounts;

  public ExploreAttributesRequest attributeCategories(List<String> attributeCategories) {
    this.attributeCategories = attributeCategories;
    return this;
  }

  public ExploreAttributesRequest page(Integer page) {
    this.page = page;
    return this;
  }

  public ExploreAttributesRequest pageSize(Integer pageSize) {
    this.pageSize = pageSize;
    return this;
  }

  public ExploreAttributesRequest searchTerm(String searchTerm) {
    this.searchTerm = searchTerm;
    return this;
  }

  public ExploreAttributesRequest filters(FilterSet filters) {
    this.filters = filters;
    return this;
  }

  public ExploreAttributesRequest queryValueCounts(Boolean queryValueCounts) {
    this.queryValueCounts = queryValueCounts;
    return this;
  }
}
