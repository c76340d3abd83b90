// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import java.util.List;
import lombok.Data;

@Data
public class CategoricalAttributesFactorType {
  private List<String> attributeNamesToExclude;
  private TypeEnum type;

  public CategoricalAttributesFactorType attributeNamesToExclude(List<String> attributeNamesToExclude) {
    this.attributeNamesToExclude = attributeNamesToExclude;
    return this;
  }

  public CategoricalAttributesFactorType type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum { ATTRIBUTES }
}
