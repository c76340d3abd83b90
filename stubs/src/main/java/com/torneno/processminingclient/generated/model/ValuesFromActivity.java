// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class ValuesFromActivity {
  private String activity;
  private TypeEnum type;

  public ValuesFromActivity activity(String activity) {
    this.activity = activity;
    return this;
  }

  public ValuesFromActivity type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum { EVENT }
}
