// Stand-in for the platform's database type of a data source: the name shown for it.
package com.torneno.rdbms.datasource;

public class DatabaseType {
  private final String displayName;

  public DatabaseType(String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName;
  }
}
