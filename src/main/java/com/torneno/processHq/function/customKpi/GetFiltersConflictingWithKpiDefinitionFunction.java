/*
 * Checks whether a KPI definition, passed in as a map, clashes with the filters in its own filter
 * group. The result is a map holding a boolean hasConflict and, when that is true, a
 * filtersInConflict list whose entries each hold a conflict list of names. eval turns the map into
 * a ProcessMiningCustomKpiDto, zeroes its scope id, converts it to a MiningKpi entity, and
 * dispatches on the type of its first field to one of three finders. The finders share
 * getFirstConflict and the result builders. Errors on that path go to the observer and the log,
 * and the empty result is returned.
 */
package com.torneno.processHq.function.customKpi;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.fn.KeywordedFunctionHelper;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.persistence.entities.MiningActivityFilter;
import com.torneno.processHq.persistence.entities.MiningCategoricalAttributeFilter;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningSequenceFilter;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiField;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldActivity;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldAttribute;
import com.torneno.processHq.persistence.entities.customKpi.field.MiningKpiFieldSequence;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetFiltersConflictingWithKpiDefinitionFunction extends Function {

  private static final Logger LOG = LoggerFactory.getLogger(GetFiltersConflictingWithKpiDefinitionFunction.class);

  private static final long serialVersionUID = 1L;

  public static final Id FN_ID = new Id(Domain.SYS, "phq_createKpiWizard_getFiltersConflictingWithDefinition");

  private final static String PARAM_KPI = "kpi";

  private final transient KeywordedFunctionHelper keywordHelper = KeywordedFunctionHelper.builder()
      .requiredNotNull(PARAM_KPI)
      .build(this);

  private final transient CustomKpiDtoConverter kpiDtoConverter;
  private final transient Consumer<Exception> unexpectedErrorObserver;

  public GetFiltersConflictingWithKpiDefinitionFunction(final CustomKpiDtoConverter kpiDtoConverter) {
    // The public constructor supplies a no-op observer, so swallowed errors are only logged.
    this(kpiDtoConverter, err -> {});
  }

  /**
   * Lets callers observe the exceptions that eval otherwise swallows.
   */
  GetFiltersConflictingWithKpiDefinitionFunction(
      final CustomKpiDtoConverter kpiDtoConverter,
      final Consumer<Exception> unexpectedErrorObserver) {
    this.kpiDtoConverter = kpiDtoConverter;
    this.unexpectedErrorObserver = unexpectedErrorObserver;
  }

  @Override
  public String[] getKeywords() {
    // Returns the same single keyword that is registered with keywordHelper, so a new parameter
    // would need adding in both places.
    return new String[]{PARAM_KPI};
  }

  @Override
  public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext scriptContext) throws ScriptException {

    final KeywordedFunctionHelper.KeywordedParamMap parameterMap = keywordHelper.toKeywordedMap(value);

    // Built outside the try, so a failure while wrapping the input map propagates instead of
    // becoming the empty result.
    ProcessMiningCustomKpiDto customKpi = new ProcessMiningCustomKpiDto(parameterMap.getValue(PARAM_KPI));

    try {
      prepareKpiDto(customKpi);

      // A null entity from the converter is treated as nothing to compare and gives the empty
      // result.
      MiningKpi miningKpi = kpiDtoConverter.convertFromDto(customKpi);
      if (miningKpi == null) {
        return constructEmptyResultMap();
      }

      MiningFilterGroup filterGroup = miningKpi.getMiningFilterGroup();
      // Only the first field is examined; a KPI with no fields skips the if and reaches the empty
      // result at the end.
      MiningKpiField kpiField = miningKpi.getFields().stream().findFirst().orElse(null);

      if (kpiField != null) {
        // The switch expression has no default, so adding a field type to the enum stops this
        // compiling until a finder is added. Each cast relies on getFieldType agreeing with the
        // field's class.
        return switch (kpiField.getFieldType()) {
          case ATTRIBUTE -> findConflictsInAttributeKpi((MiningKpiFieldAttribute) kpiField, filterGroup);
          case SEQUENCE -> findConflictsInSequenceKpi((MiningKpiFieldSequence) kpiField, filterGroup);
          case ACTIVITY -> findConflictsInActivityKpi((MiningKpiFieldActivity) kpiField, filterGroup);
        };
      }
    } catch (Exception e) {
      // Fail gracefully: any error is reported as no conflicts
      try {
        // Observer exceptions are swallowed so a failing observer cannot stop the log call or the
        // fallback result.
        unexpectedErrorObserver.accept(e);
      } catch (Exception ignore) {
      }
      LOG.error("Failed to compare kpi definition with filters", e);
    }

    return constructEmptyResultMap();
  }

  /**
   * An activity KPI conflicts when an activity filter names the same activity; filters with a null
   * name never match, and only the first match is reported, as a single entry holding that name.
   */
  private Value findConflictsInActivityKpi(final MiningKpiFieldActivity definition, final MiningFilterGroup filterGroup) {
    List<MiningActivityFilter> activityFilters = filterGroup.getActivityFilters();
    MiningActivityFilter conflictingActivityFilter = getFirstConflict(
        activityFilters, af -> af.getActivityName() != null && af.getActivityName().equals(definition.getActivity()));

    return conflictingActivityFilter == null
        ? constructEmptyResultMap()
        : constructConflictingResultMap(buildInnerMap(new String[]{conflictingActivityFilter.getActivityName()}));
  }

  /**
   * A sequence KPI is checked three ways: a sequence filter whose predecessor and successor match
   * the from and to activities, and activity filters naming either end. Example: with from A and
   * to B, filters on sequence A to B and on activity B give [{conflict: [A, B]}, {conflict: [B]}].
   * The unmatched from-activity entry stays null and is dropped.
   */
  private Value findConflictsInSequenceKpi(final MiningKpiFieldSequence definition, final MiningFilterGroup filterGroup) {
    Set<MiningSequenceFilter> sequenceFilters = filterGroup.getSequenceFilters();
    MiningSequenceFilter conflictingSeqFilter = getFirstConflict(sequenceFilters,
        sf -> sf.getPreActivityName() != null && sf.getPreActivityName().equals(definition.getFromActivity())
            && sf.getSuccActivityName() != null && sf.getSuccActivityName().equals(definition.getToActivity()));

    List<MiningActivityFilter> activityFilters = filterGroup.getActivityFilters();
    MiningActivityFilter conflictingFromActivityFilter = getFirstConflict(activityFilters,
        af -> af.getActivityName() != null && af.getActivityName().equals(definition.getFromActivity()));
    MiningActivityFilter conflictingToActivityFilter = getFirstConflict(activityFilters,
        af -> af.getActivityName() != null && af.getActivityName().equals(definition.getToActivity()));

    ImmutableDictionary withSeqFilter = conflictingSeqFilter == null ? null
        : buildInnerMap(new String[]{definition.getFromActivity(), definition.getToActivity()});
    ImmutableDictionary withFromActivity = conflictingFromActivityFilter == null ? null
        : buildInnerMap(new String[]{definition.getFromActivity()});
    ImmutableDictionary withToActivity = conflictingToActivityFilter == null ? null
        : buildInnerMap(new String[]{definition.getToActivity()});

    // The empty result is returned only when all three checks found nothing, so hasConflict is
    // true whenever at least one entry survives the null filtering.
    return (conflictingSeqFilter == null && conflictingFromActivityFilter == null && conflictingToActivityFilter == null)
        ? constructEmptyResultMap()
        : constructConflictingResultMap(withSeqFilter, withFromActivity, withToActivity);
  }

  /**
   * The filter's attribute name is compared with the definition's attribute category; only the
   * first match is reported.
   */
  private Value findConflictsInAttributeKpi(final MiningKpiFieldAttribute definition, final MiningFilterGroup filterGroup) {
    List<MiningCategoricalAttributeFilter> attributeFilters = filterGroup.getCategoricalAttributeFilters();
    MiningCategoricalAttributeFilter conflictingAttributeFilter = getFirstConflict(
        attributeFilters, caf -> caf.getAttributeName() != null
            && caf.getAttributeName().equals(definition.getAttributeCategory()));

    return conflictingAttributeFilter == null
        ? constructEmptyResultMap()
        : constructConflictingResultMap(buildInnerMap(new String[]{conflictingAttributeFilter.getAttributeName()}));
  }

  private static void prepareKpiDto(final ProcessMiningCustomKpiDto customKpi) {
    // If getScope returns null, the next call throws, and eval's catch turns that into the empty
    // result.
    ProcessMiningScopeDto scope = customKpi.getScope();
    // Normalize the scope id to 0 before converting
    scope.setId(0L);
    customKpi.setScope(scope);
  }

  /**
   * Streams sequentially over any Iterable, so List and Set callers share one helper; for the Set
   * of sequence filters, which match counts as first depends on the set's iteration order.
   */
  private static <T> T getFirstConflict(Iterable<T> filterList, Predicate<T> condition) {
    return StreamSupport.stream(filterList.spliterator(), false)
        .filter(condition)
        .findFirst()
        .orElse(null);
  }

  private Value constructConflictingResultMap(ImmutableDictionary... conflictMaps) {
    // Drops null entries so the list holds only conflicts actually found, in argument order.
    conflictMaps = Arrays.stream(conflictMaps).filter(Objects::nonNull).toArray(ImmutableDictionary[]::new);
    return Type.MAP.valueOf(ImmutableDictionary.of(
        HAS_CONFLICT_MAP_KEY, Value.TRUE,
        LIST_OF_CONFLICTS_MAP_KEY, Type.LIST_OF_MAP.valueOf(conflictMaps)
    ));
  }

  private ImmutableDictionary buildInnerMap(final String[] conflicts) {
    return ImmutableDictionary.of(
        INNER_MAP_KEY, Type.LIST_OF_STRING.valueOf(conflicts)
    );
  }

  private Value constructEmptyResultMap() {
    // The empty result keeps both keys, with a typed null list rather than an empty one, so
    // callers read the same keys in both cases.
    return Type.MAP.valueOf(ImmutableDictionary.of(
        HAS_CONFLICT_MAP_KEY, Value.FALSE,
        LIST_OF_CONFLICTS_MAP_KEY, Type.LIST_OF_MAP.nullValue()
    ));
  }

  /**
   * The outer result map uses the first two keys, and each filtersInConflict entry uses the third.
   */
  private static final String HAS_CONFLICT_MAP_KEY = "hasConflict";
  private static final String LIST_OF_CONFLICTS_MAP_KEY = "filtersInConflict";
  private static final String INNER_MAP_KEY = "conflict";
}
