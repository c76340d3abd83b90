// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class AttributeSearchRequestPagination {
  private Integer page;
  private Integer pageSize;
  private Integer valuesPage;
  private Integer valuesPageSize;

  public AttributeSearchRequestPagination page(Integer page) {
    this.page = page;
    return this;
  }

  public AttributeSearchRequestPagination pageSize(Integer pageSize) {
    this.pageSize = pageSize;
    return this;
  }

  public AttributeSearchRequestPagination valuesPage(Integer valuesPage) {
    this.valuesPage = valuesPage;
    return this;
  }

  public AttributeSearchRequestPagination valuesPageSize(Integer valuesPageSize) {
    this.valuesPageSize = valuesPageSize;
    return this;
  }
}
