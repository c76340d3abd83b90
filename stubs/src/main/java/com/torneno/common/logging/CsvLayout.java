// Stand-in for the platform's CSV log layout: one row per event, the timestamp and then the logged list's values.
package com.torneno.common.logging;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.log4j.spi.LoggingEvent;

public class CsvLayout extends CsvHeaderLayout {
  public CsvLayout(List<String> columnNames, TimestampFormat timestampFormat) {
    super(columnNames, timestampFormat);
  }

  @Override
  public String format(LoggingEvent event) {
    Object message = event.getMessage();
    Stream<?> values = message instanceof Collection ? ((Collection<?>) message).stream() : Stream.of(message);
    return Stream.concat(Stream.of(timestampFormat.format(event.getTimeStamp())), values)
        .map(CsvHeaderLayout::quote).collect(Collectors.joining(",")) + LINE_SEP;
  }
}
