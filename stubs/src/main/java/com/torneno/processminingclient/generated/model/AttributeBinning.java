// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class AttributeBinning {
  private String attribute;
  private TypeEnum type;

  public AttributeBinning attribute(String attribute) {
    this.attribute = attribute;
    return this;
  }

  public AttributeBinning type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum { BY_ATTRIBUTE }
}
