// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class FollowerFilter {
  private Boolean direct;
  private Boolean inverted;
  private String pre;
  private String succ;
  private TypeEnum type;

  public FollowerFilter direct(Boolean direct) {
    this.direct = direct;
    return this;
  }

  public FollowerFilter inverted(Boolean inverted) {
    this.inverted = inverted;
    return this;
  }

  public FollowerFilter pre(String pre) {
    this.pre = pre;
    return this;
  }

  public FollowerFilter succ(String succ) {
    this.succ = succ;
    return this;
  }

  public FollowerFilter type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum {
    FOLLOWER_FILTER;

    @Override
    public String toString() {
      return getValue();
    }
  }
}
