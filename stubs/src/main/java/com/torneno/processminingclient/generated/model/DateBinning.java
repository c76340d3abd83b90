// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class DateBinning {
  private TypeEnum type;

  public DateBinning type(TypeEnum type) {
    this.type = type;
    return this;
  }

  public enum TypeEnum implements ApiEnum {
    BY_DAY, BY_WEEK, BY_MONTH;

    public static TypeEnum fromValue(String value) {
      return ApiEnum.from(TypeEnum.class, value);
    }
  }
}
