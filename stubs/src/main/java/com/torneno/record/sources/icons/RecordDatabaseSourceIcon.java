// Stand-in for the platform's icon of a database record source, which also knows the database product.
package com.torneno.record.sources.icons;

import com.torneno.rdbms.datasource.DatabaseType;
import com.torneno.record.sources.RecordSourceType;

import lombok.Getter;

@Getter
public class RecordDatabaseSourceIcon extends SourceIcon {
  private final DatabaseType databaseType;

  public RecordDatabaseSourceIcon(String sourceName, DatabaseType databaseType) {
    super(RecordSourceType.DATABASE, sourceName);
    this.databaseType = databaseType;
  }
}
