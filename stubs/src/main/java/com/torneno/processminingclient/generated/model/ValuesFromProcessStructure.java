// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class ValuesFromProcessStructure {
  private TypeEnum type;

  public ValuesFromProcessStructure type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum { PROCESS_STRUCTURE }
}
