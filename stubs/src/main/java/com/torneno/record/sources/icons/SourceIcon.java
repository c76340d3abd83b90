// Stand-in for the platform's record source icon: an image path and a caption for a kind of source.
package com.torneno.record.sources.icons;

import com.torneno.record.sources.RecordSourceType;

import lombok.AllArgsConstructor;
import lombok.Getter;

import java.util.Locale;

@AllArgsConstructor
public class SourceIcon {
  @Getter
  private final RecordSourceType sourceType;
  @Getter
  private final String sourceName;

  public String getUri() {
    return getUri(false);
  }

  public String getUri(boolean darkTheme) {
    return "/static/record-source/" + sourceType.name().toLowerCase(Locale.ROOT) + (darkTheme ? "-dark" : "") + ".svg";
  }

  public String getCaption(Locale locale) {
    return sourceType.getText() + ": " + sourceName;
  }
}
