// Stand-in for the platform's field the user selected for a mining process, with its overrides.
package com.torneno.miningdatasync.data;

import com.torneno.core.expr.portable.Type;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor(staticName = "miningUserSelectedField")
public class MiningUserSelectedField {
  private final String fieldPath;
  private final String fieldNameOverride;
  private final MiningDataSemanticType semanticOverride;
  private final Type timestampSemanticFieldType;
  private final String descriptionOverride;
}
