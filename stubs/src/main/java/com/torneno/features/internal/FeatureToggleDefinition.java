// Stand-in for the platform's feature toggle declaration: a key and its default state.
package com.torneno.features.internal;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class FeatureToggleDefinition {
  private final String key;
  private final boolean enabledByDefault;
}
