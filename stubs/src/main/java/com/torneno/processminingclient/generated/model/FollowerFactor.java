// Stand-in for the process-mining client's generated model: a plain bean.
package com.torneno.processminingclient.generated.model;

import lombok.Data;

@Data
public class FollowerFactor {
  private String fromActivity;
  private String toActivity;
}
