// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class Pagination {
  private Integer page;
  private Integer pageLimit;

  public Pagination page(Integer page) {
    this.page = page;
    return this;
  }

  public Pagination pageLimit(Integer pageLimit) {
    this.pageLimit = pageLimit;
    return this;
  }
}
