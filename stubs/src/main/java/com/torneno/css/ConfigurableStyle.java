// Stand-in for the platform's configurable branding styles, each with its theme key and default.
package com.torneno.css;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum ConfigurableStyle {
  PHQ_DARK_THEME_ENABLED("phqDarkThemeEnabled", true);

  private final String key;
  private final boolean defaultValue;
}
