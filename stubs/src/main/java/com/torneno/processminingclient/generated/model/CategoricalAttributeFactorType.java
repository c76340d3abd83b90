// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class CategoricalAttributeFactorType {
  private String attributeName;
  private TypeEnum type;

  public CategoricalAttributeFactorType attributeName(String attributeName) {
    this.attributeName = attributeName;
    return this;
  }

  public CategoricalAttributeFactorType type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum { ATTRIBUTE }
}
