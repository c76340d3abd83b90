// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class ValuesFromSimpleV3 {
  private TypeEnum type;

  public ValuesFromSimpleV3 type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum { ALL_CASES, ALL_EVENTS }
}
