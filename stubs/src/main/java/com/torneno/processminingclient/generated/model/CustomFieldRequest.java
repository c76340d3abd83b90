// Stand-in for the process-mining client's generated custom-field request: a case attribute to add.
package com.torneno.processminingclient.generated.model;

import com.google.gson.Gson;
import lombok.Data;

@Data
public class CustomFieldRequest {
  private String fieldName;
  private transient CustomFieldRequestFieldDefaultValue fieldDefaultValue;

  public static CustomFieldRequest fromJson(String json) {
    return new Gson().fromJson(json, CustomFieldRequest.class);
  }
}
