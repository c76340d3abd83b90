// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import java.util.List;
import lombok.Data;

@Data
public class AttributeSearchRequest {
  private FilterSet filters;
  private AttributeSearchRequestPagination pagination;
  private String query;
  private List<TypesEnum> types;
  private List<ValuesFromEnum> valuesFrom;

  public AttributeSearchRequest filters(FilterSet filters) {
    this.filters = filters;
    return this;
  }

  public AttributeSearchRequest pagination(AttributeSearchRequestPagination pagination) {
    this.pagination = pagination;
    return this;
  }

  public AttributeSearchRequest query(String query) {
    this.query = query;
    return this;
  }

  public AttributeSearchRequest types(List<TypesEnum> types) {
    this.types = types;
    return this;
  }

  public AttributeSearchRequest valuesFrom(List<ValuesFromEnum> valuesFrom) {
    this.valuesFrom = valuesFrom;
    return this;
  }

  public enum TypesEnum implements ApiEnum { CATEGORICAL }

  public enum ValuesFromEnum implements ApiEnum { CASES, EVENTS }
}
