// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import java.util.List;
import lombok.Data;

@Data
public class CategoricalAttributeFilter {
  private String attributeName;
  private Boolean inverted;
  private TypeEnum type;
  private List<String> values;

  public CategoricalAttributeFilter attributeName(String attributeName) {
    this.attributeName = attributeName;
    return this;
  }

  public CategoricalAttributeFilter inverted(Boolean inverted) {
    this.inverted = inverted;
    return this;
  }

  public CategoricalAttributeFilter type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public CategoricalAttributeFilter values(List<String> values) {
    this.values = values;
    return this;
  }

  public enum TypeEnum implements ApiEnum {
    ATTRIBUTE_FILTER;

    @Override
    public String toString() {
      return getValue();
    }
  }
}
