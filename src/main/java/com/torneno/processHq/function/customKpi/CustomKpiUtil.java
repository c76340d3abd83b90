/*
 * Converts persisted mining KPI entities into expression values. Each KPI becomes a map that holds
 * its converted KPI DTO under kpi and the list of its converted scope DTOs under scopes. The maps
 * are returned together as one list of maps, in input order.
 */
package com.torneno.processHq.function.customKpi;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.core.util.FluentValueList;
import com.torneno.processHq.dtoConverters.ProcessMiningScopeDtoConverter;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

import java.util.ArrayList;
import java.util.List;

public final class CustomKpiUtil {

  private static final String KPI_KEY = "kpi";

  private static final String SCOPES_KEY = "scopes";

  private final transient CustomKpiDtoConverter customKpiDtoConverter;

  private final transient ProcessMiningScopeDtoConverter scopeDtoConverter;

  public CustomKpiUtil(CustomKpiDtoConverter customKpiDtoConverter, ProcessMiningScopeDtoConverter scopeDtoConverter) {
    this.customKpiDtoConverter = customKpiDtoConverter;
    this.scopeDtoConverter = scopeDtoConverter;
  }

  /**
   * An empty input list gives an empty list of maps. Both converters are used for every KPI, so
   * both must be non-null.
   */
  public Value convertKpisToKpiAndScopeDtos(List<MiningKpi> miningKpis) {
    List<ImmutableDictionary> miningKpisAndScopes = new ArrayList<>();
    for (MiningKpi miningKpiEntity : miningKpis) {
      FluentValueList miningScopeDtos = convertToScopeDtosFromKpi(miningKpiEntity);
      miningKpisAndScopes.add(
          FluentImmutableDictionary.create()
              .put(KPI_KEY, customKpiDtoConverter.convertFromEntity(miningKpiEntity).toValue())
              .put(SCOPES_KEY, miningScopeDtos.toValue())
              .toImmutableDictionary()
      );
    }
    return Type.LIST_OF_MAP.valueOf(miningKpisAndScopes.toArray(new ImmutableDictionary[] {}));
  }

  private FluentValueList convertToScopeDtosFromKpi(MiningKpi miningKpiEntity) {
    FluentValueList miningScopeDtos = new FluentValueList();
    // A null or empty scope collection yields an empty list, so every entry still carries a scopes
    // key.
    if (miningKpiEntity.getScopes() == null || miningKpiEntity.getScopes().isEmpty()) {
      return miningScopeDtos;
    }
    // Scopes are converted one at a time, in the entity's iteration order, and appended as values.
    miningKpiEntity.getScopes().forEach(miningScopeEntity -> {
      miningScopeDtos.add(scopeDtoConverter.convertToDtoFromScope(miningScopeEntity).toValue());
    });
    return miningScopeDtos;
  }
}
