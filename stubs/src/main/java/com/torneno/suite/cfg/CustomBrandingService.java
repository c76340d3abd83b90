// Stand-in for the platform's branding service: theme settings kept in memory, from each style's default.
package com.torneno.suite.cfg;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torneno.css.ConfigurableStyle;
import java.util.NoSuchElementException;

public class CustomBrandingService {
  private final JsonObject theme = new JsonObject();

  public CustomBrandingService() {
    for (ConfigurableStyle style : ConfigurableStyle.values()) {
      theme.addProperty(style.getKey(), style.isDefaultValue());
    }
  }

  public ThemeJson getUserSpecificThemeJson() {
    return new ThemeJson(theme.deepCopy());
  }

  /** The theme as JSON; reading a missing key throws. */
  public static class ThemeJson {
    private final JsonObject json;

    ThemeJson(JsonObject json) {
      this.json = json;
    }

    public boolean getBoolean(String key) {
      JsonElement value = json.get(key);
      if (value == null) {
        throw new NoSuchElementException("The theme has no value for " + key);
      }
      return value.getAsBoolean();
    }
  }
}
