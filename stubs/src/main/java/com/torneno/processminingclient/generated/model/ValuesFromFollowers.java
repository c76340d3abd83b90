// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class ValuesFromFollowers {
  private Boolean direct;
  private String preActivity;
  private String succActivity;
  private TypeEnum type;

  public ValuesFromFollowers direct(Boolean direct) {
    this.direct = direct;
    return this;
  }

  public ValuesFromFollowers preActivity(String preActivity) {
    this.preActivity = preActivity;
    return this;
  }

  public ValuesFromFollowers succActivity(String succActivity) {
    this.succActivity = succActivity;
    return this;
  }

  public ValuesFromFollowers type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum { FOLLOWER }
}
