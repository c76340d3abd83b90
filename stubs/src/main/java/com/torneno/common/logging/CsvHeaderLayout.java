// Stand-in for the platform's CSV log layout base: writes the column header line and stamps each row.
package com.torneno.common.logging;

import java.util.List;
import java.util.stream.Collectors;
import org.apache.log4j.Layout;

public abstract class CsvHeaderLayout extends Layout {
  public enum TimestampFormat {
    NUMERIC_TIMESTAMP;

    String format(long timeMillis) {
      return String.valueOf(timeMillis);
    }
  }

  private final List<String> columnNames;
  protected final TimestampFormat timestampFormat;

  protected CsvHeaderLayout(List<String> columnNames, TimestampFormat timestampFormat) {
    this.columnNames = columnNames;
    this.timestampFormat = timestampFormat;
  }

  @Override
  public String getHeader() {
    return columnNames.stream().map(CsvHeaderLayout::quote).collect(Collectors.joining(",")) + LINE_SEP;
  }

  /** Quotes a field when it holds a comma, a quote or a line break, doubling inner quotes. */
  protected static String quote(Object field) {
    String text = String.valueOf(field);
    return text.matches("(?s).*[,\"\\r\\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
  }

  @Override
  public boolean ignoresThrowable() {
    return true;
  }

  @Override
  public void activateOptions() {
  }
}
