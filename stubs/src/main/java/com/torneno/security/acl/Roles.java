// Stand-in for the platform's role constants used by mining processes and record types.
package com.torneno.security.acl;

import java.util.List;

public final class Roles {
  public static final Role MINING_PROCESS_VIEWER = new Role(1, "mining_process_viewer");
  public static final Role MINING_PROCESS_ANALYST = new Role(2, "mining_process_analyst");
  public static final Role RECORD_TYPE_VIEWER = new Role(3, "record_type_viewer");
  public static final Role RECORD_TYPE_DATA_STEWARD = new Role(4, "record_type_data_steward");
  public static final Role RECORD_TYPE_PROD_DATA_STEWARD = new Role(5, "record_type_prod_data_steward");
  static final List<Role> ALL = List.of(MINING_PROCESS_VIEWER, MINING_PROCESS_ANALYST, RECORD_TYPE_VIEWER,
      RECORD_TYPE_DATA_STEWARD, RECORD_TYPE_PROD_DATA_STEWARD);

  private Roles() {}
}
