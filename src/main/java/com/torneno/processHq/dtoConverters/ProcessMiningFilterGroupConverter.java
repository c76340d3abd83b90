/*
 * Converts process-mining filter groups between three forms: the portable DTO, the persisted
 * MiningFilterGroup entity with its child filter entities, and the mining client's FilterSet
 * request model. DTO-to-entity and entity-to-DTO conversion copy field by field, and the entity
 * side also links each child back to its group. The entity-to-FilterSet path regroups activity
 * filters into start, endpoint and plain filters, adds attribute and duration case filters, and
 * turns sequence filters into follower filters. Where stored creation times are missing, the DTO
 * paths derive them from the current time in 1000 ms steps, so endpoint activities come first,
 * then other activities, then attribute filters. Every member is static and no state is shared
 * between calls.
 */
package com.torneno.processHq.dtoConverters;

import com.torneno.core.Constants;
import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningDurationFilterOperator;
import com.torneno.core.expr.portable.cdt.ProcessMiningDurationFilterType;
import com.torneno.core.expr.portable.cdt.ProcessMiningDurationUnitOption;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupComparisonFunction;
import com.torneno.core.type.Cast;
import com.torneno.core.util.FluentImmutableDictionary;
import com.torneno.processHq.persistence.entities.DurationFilterOperator;
import com.torneno.processHq.persistence.entities.DurationFilterType;
import com.torneno.processHq.persistence.entities.MiningActivityFilter;
import com.torneno.processHq.persistence.entities.MiningAttributeFilter;
import com.torneno.processHq.persistence.entities.MiningCategoricalAttributeFilter;
import com.torneno.processHq.persistence.entities.MiningDurationFilter;
import com.torneno.processHq.persistence.entities.MiningFilterGroup;
import com.torneno.processHq.persistence.entities.MiningSequenceFilter;
import com.torneno.processHq.persistence.entities.ProcessMiningFilterOperator;
import com.torneno.processHq.persistence.entities.customKpi.sla.KpiSlaDurationUnitInMilliseconds;
import com.torneno.processHq.persistence.entities.customKpi.sla.KpiSlaDurationUnitOption;
import com.torneno.processminingclient.generated.model.ActivityFilter;
import com.torneno.processminingclient.generated.model.CategoricalAttributeFilter;
import com.torneno.processminingclient.generated.model.EndpointFilter;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.FilterSetCaseFiltersInner;
import com.torneno.processminingclient.generated.model.FilterSetFollowerFiltersInner;
import com.torneno.processminingclient.generated.model.FollowerFilter;
import com.torneno.processminingclient.generated.model.StartFilter;
import com.torneno.processminingclient.generated.model.TraceDurationFilter;
import com.torneno.processminingclient.request.filters.tracefilters.FilterSetFilter;
import com.torneno.processminingclient.request.filters.tracefilters.TraceFilter;
import com.torneno.type.cdt.value.ProcessMiningActivityFilterDto;
import com.torneno.type.cdt.value.ProcessMiningDurationFilterDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;
import com.torneno.type.cdt.value.ProcessMiningSequenceFilterDto;
import com.torneno.type.cdt.value.bridge.FieldAddressableValue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Holds only static conversion methods; no instances exist.
 */
public final class ProcessMiningFilterGroupConverter {
  /**
   * Dictionary key for an attribute filter's operator text, written by attributeFilterToDictionary
   * and read back in convertToFilterGroup, where a null entry falls back to IN.
   */
  private static final String FILTER_OPERATOR_KEY = "operator";
  /**
   * Dictionary key for an attribute filter's creation time; convertToFilterGroup reads the same
   * "createdTs" key as a literal, so the two must stay equal.
   */
  private static final String CREATED_TS_KEY = "createdTs";
  private static final long TIMESTAMP_OFFSET_INCREMENTS = 1000L; // 1000 milliseconds between attributeFilters in backwards compatible mode

  private ProcessMiningFilterGroupConverter() {
    // Throws even when reached through reflection, so the class can never be instantiated.
    throw new UnsupportedOperationException();
  }

  /**
   * Builds a new entity graph from the DTO. Each child filter gets the new group as its parent
   * before it is attached, and each collection on the group is set fresh rather than merged. The
   * DTO's four filter collections are read without null checks, so each must be non-null, though
   * any may be empty.
   */
  public static MiningFilterGroup convertToFilterGroup(ProcessMiningFilterGroup filterGroupDto) {
    MiningFilterGroup miningFilterGroup = new MiningFilterGroup();

    List<MiningCategoricalAttributeFilter> attributeFilters = filterGroupDto.getBaselineFilters()
        .stream()
        .map(baselineFilter -> {
          // Each baseline filter must be a FieldAddressableValue that wraps a dictionary, which is
          // the shape attributeFilterToDictionary produces; any other element fails here with a
          // ClassCastException.
          ImmutableDictionary selectedFilter = (ImmutableDictionary) ((FieldAddressableValue) baselineFilter).toValue_Value();
          MiningCategoricalAttributeFilter attributeFilter = new MiningCategoricalAttributeFilter();
          attributeFilter.setFilterGroup(miningFilterGroup);
          attributeFilter.setAttributeName(selectedFilter.getValue("attributeName").toString());
          Value sailTimestampValue = selectedFilter.getValue("createdTs");
          // The stored value is first cast to the portable timestamp type, then converted to a
          // java.sql.Timestamp for the entity.
          Value<Double> timestamp = Type.TIMESTAMP.cast(sailTimestampValue, null);
          attributeFilter.setCreatedTs(Cast.toJavaTimestamp(timestamp.getValue()));

          // A missing operator defaults to IN. Otherwise the text must match a
          // ProcessMiningFilterOperator constant name exactly, or valueOf throws
          // IllegalArgumentException.
          attributeFilter.setOperator(selectedFilter.getValue(FILTER_OPERATOR_KEY).isNull() ?
              ProcessMiningFilterOperator.IN : ProcessMiningFilterOperator.valueOf(selectedFilter.getValue(FILTER_OPERATOR_KEY).toString()));
          // A null values entry becomes an empty list; otherwise the raw value must be a String
          // array. The list is then packed into the byte form the entity stores, which
          // decodeFilterValuesFromBytes reverses when request filters are built.
          Object valuesListValue = selectedFilter.getValue("values").getValue();
          List<String> values = valuesListValue != null ? List.of((String[]) (valuesListValue)) : List.of();
          byte[] serializedFilterValues = MiningCategoricalAttributeFilter.encodeFilterValuesToByte(values);
          attributeFilter.setValues(serializedFilterValues);
          return attributeFilter;
        })
        .collect(Collectors.toList());
    miningFilterGroup.setCategoricalAttributeFilters(attributeFilters);

    // Sequence and duration filters are collected into sets, so entities that the entity's equals
    // treats as equal are kept only once, and iteration order need not follow the DTO order.
    Set<MiningSequenceFilter> sequenceFilters = filterGroupDto.getSequenceFilters()
        .stream()
        .map(sequenceFilterDto -> {
          MiningSequenceFilter miningSequenceFilter = new MiningSequenceFilter();
          miningSequenceFilter.setFilterGroup(miningFilterGroup);
          miningSequenceFilter.setPreActivityName(sequenceFilterDto.getPreActivity());
          miningSequenceFilter.setSuccActivityName(sequenceFilterDto.getSuccActivity());
          miningSequenceFilter.setIsDirect(sequenceFilterDto.isDirect());
          miningSequenceFilter.setInverted(sequenceFilterDto.isInverted());
          // The DTO's Timestamp is stored as epoch milliseconds.
          miningSequenceFilter.setCreatedTs(sequenceFilterDto.getCreatedTs().getTime());
          return miningSequenceFilter;
        })
        .collect(Collectors.toSet());

    miningFilterGroup.setSequenceFilters(sequenceFilters);

    Set<MiningDurationFilter> durationFilters = filterGroupDto.getDurationFilters().stream()
        .map(durationFilterDto -> {
          MiningDurationFilter miningDurationFilter = new MiningDurationFilter();
          miningDurationFilter.setFilterGroup(miningFilterGroup);
          miningDurationFilter.setFilterValue(durationFilterDto.getFilterValue());
          // Each enum is mapped by name: the DTO constant's toString must equal an entity
          // constant's name, or valueOf throws IllegalArgumentException.
          miningDurationFilter.setFilterType(DurationFilterType.valueOf(durationFilterDto.getFilterType().toString()));
          miningDurationFilter.setOperator(DurationFilterOperator.valueOf(durationFilterDto.getOperator().toString()));
          miningDurationFilter.setUnit(KpiSlaDurationUnitOption.valueOf(durationFilterDto.getUnit().toString()));
          miningDurationFilter.setPreActivityName(durationFilterDto.getPreActivity());
          miningDurationFilter.setSuccActivityName(durationFilterDto.getSuccActivity());
          miningDurationFilter.setCreatedTs(durationFilterDto.getCreatedTs().getTime());
          return miningDurationFilter;
        })
        .collect(Collectors.toSet());

    miningFilterGroup.setDurationFilters(durationFilters);

    // Activity filters keep DTO order in a list. Null Boolean flags on the DTO become false
    // through fromDtoBoolean instead of failing on unboxing.
    List<MiningActivityFilter> activityFilters =
        filterGroupDto.getActivityFilters()
            .stream()
            .map(activityFilterDto -> {
              MiningActivityFilter activityFilter = new MiningActivityFilter();
              activityFilter.setActivityName(activityFilterDto.getActivity());
              activityFilter.setFilterGroup(miningFilterGroup);
              activityFilter.setInverted(fromDtoBoolean(activityFilterDto.isInverted()));
              activityFilter.setIsEndpointFilter(fromDtoBoolean(activityFilterDto.isIsEndpoint()));
              activityFilter.setIsStartFilter(fromDtoBoolean(activityFilterDto.isIsStart()));
              activityFilter.setCreatedTs(activityFilterDto.getCreatedTs().getTime());
              return activityFilter;
            }).collect(Collectors.toList());

    miningFilterGroup.setActivityFilters(activityFilters);
    return miningFilterGroup;
  }

  /**
   * Reverses convertToFilterGroup. One clock reading anchors every timestamp made up for filters
   * without a real creation time. Endpoint activity filters get now, other activity filters get
   * now + 1000, and placeholder-timed categorical attribute filters get now + 3000, now + 4000 and
   * so on, so such data keeps a stable order.
   */
  public static ProcessMiningFilterGroup convertFilterGroupToDto(MiningFilterGroup miningFilterGroup) {
    ProcessMiningFilterGroup filterGroupDto = new ProcessMiningFilterGroup();
    Long bwcTimestamp = System.currentTimeMillis();

    setActivityFiltersInFilterGroupDto(filterGroupDto, miningFilterGroup.getActivityFilters(), bwcTimestamp);
    // attribute filter timestamps start after those used for activity filters
    setBwcAttributeFiltersInFilterGroupDto(filterGroupDto, miningFilterGroup.getCategoricalAttributeFilters(),
        bwcTimestamp + 2 * TIMESTAMP_OFFSET_INCREMENTS);

    // Sequence and duration filters always carry their own stored createdTs, so no time is derived
    // for them.
    setSequenceFiltersInFilterGroupDto(filterGroupDto, miningFilterGroup.getSequenceFilters());
    setDurationFiltersInFilterGroupDto(filterGroupDto, miningFilterGroup.getDurationFilters());

    return filterGroupDto;
  }

  /**
   * Builds a DTO straight from raw inputs, with no entity in between. Null endActivities,
   * activitiesToExclude, attributeFilters or sequenceFilters are skipped, and duration filters are
   * never set. Every timestamp comes from one reading of currentTimeSupplier, so callers can fix
   * the clock. For a reading of 5000, end activities get 5000, excluded activities get 6000, and
   * attribute filters get 7000, 8000 and so on.
   */
  public static ProcessMiningFilterGroup createProcessMiningFilterGroup(List<String> endActivities, List<String> activitiesToExclude,
      List<? extends MiningAttributeFilter> attributeFilters, ProcessMiningFilterGroupComparisonFunction compareToFunction,
      Set<MiningSequenceFilter> sequenceFilters, Supplier<Long> currentTimeSupplier) {
    ProcessMiningFilterGroup processMiningFilterGroup = new ProcessMiningFilterGroup();
    processMiningFilterGroup.setCompareToFunction(compareToFunction);

    Long currentTimeMillis = currentTimeSupplier.get();
    // A single Timestamp instance is shared by all end-activity DTOs; a second one is shared by
    // all excluded-activity DTOs.
    Timestamp endActivityTimestamp = new Timestamp(currentTimeMillis);
    List<ProcessMiningActivityFilterDto> activityFilterDtos = new ArrayList<>();

    if (endActivities != null) {
      for (String endActivity : endActivities) {
        // End activities become non-inverted endpoint filters that are not start filters.
        ProcessMiningActivityFilterDto activityFilterDto = new ProcessMiningActivityFilterDto();
        activityFilterDto.setActivity(endActivity);
        activityFilterDto.setInverted(false);
        activityFilterDto.setIsEndpoint(true);
        activityFilterDto.setCreatedTs(endActivityTimestamp);
        activityFilterDto.setIsStart(false);
        activityFilterDtos.add(activityFilterDto);
      }
    }

    Timestamp excludeActivityTimestamp = new Timestamp(currentTimeMillis);
    excludeActivityTimestamp.setTime(excludeActivityTimestamp.getTime() + TIMESTAMP_OFFSET_INCREMENTS);

    if (activitiesToExclude != null) {
      for (String activityToExclude : activitiesToExclude) {
        // Excluded activities become inverted plain activity filters, neither start nor endpoint.
        ProcessMiningActivityFilterDto activityFilterDto = new ProcessMiningActivityFilterDto();
        activityFilterDto.setActivity(activityToExclude);
        activityFilterDto.setInverted(true);
        activityFilterDto.setIsEndpoint(false);
        activityFilterDto.setIsStart(false);
        activityFilterDto.setCreatedTs(excludeActivityTimestamp);
        activityFilterDtos.add(activityFilterDto);
      }
    }

    processMiningFilterGroup.setActivityFilters(activityFilterDtos);

    if (attributeFilters != null && !attributeFilters.isEmpty()) {
      // The base passed is now + 1000, and setAttributeFiltersInFilterGroupDto adds 1000 per
      // position counted from 1, so the first attribute filter lands at now + 2000, after both
      // activity groups.
      setAttributeFiltersInFilterGroupDto(processMiningFilterGroup, attributeFilters, currentTimeMillis + TIMESTAMP_OFFSET_INCREMENTS);
    }

    if (sequenceFilters != null) {
      setSequenceFiltersInFilterGroupDto(processMiningFilterGroup, sequenceFilters);
    }

    return processMiningFilterGroup;
  }

  /**
   * Packs one attribute filter into the dictionary shape stored as a baseline filter;
   * convertToFilterGroup reads back the attributeName, values, operator and createdTs entries. The
   * inverted flag is derived from the operator, and the time passed in replaces the filter's own
   * createdTs.
   */
  private static Value<ImmutableDictionary> attributeFilterToDictionary(MiningAttributeFilter attributeFilter, Long currentTimeMillis) {
    // The value list is copied into a String array because LIST_OF_STRING is built from an array
    // here.
    String[] attrValues = attributeFilter.getValuesList().toArray(new String[0]);
    return FluentImmutableDictionary.create()
        .put("attributeName", Type.STRING.valueOf(attributeFilter.getAttributeName()))
        .put("values", Type.LIST_OF_STRING.valueOf(attrValues))
        .put("type", Type.STRING.valueOf("attributeFilter"))
        .put("inverted", Type.BOOLEAN.valueOf(attributeFilter.getOperator().isInverted() ? Constants.BOOLEAN_TRUE : Constants.BOOLEAN_FALSE))
        .put(FILTER_OPERATOR_KEY, Type.STRING.valueOf(attributeFilter.getOperator().getText()))
        .put(CREATED_TS_KEY, Type.TIMESTAMP.valueOf(Cast.toKTimestamp(currentTimeMillis)))
        .toValue();
  }

  /**
   * Adds to the caller's caseFilters list in place and returns a FilterSet that wraps that same
   * list. The order is start filters, endpoint filters, plain activity filters, attribute filters
   * and then duration filters; sequence filters go to the separate follower list. The caller's
   * list must be mutable, and any entries already in it stay ahead of the added ones.
   */
  public static FilterSet convertFilterGroupToFilterSet(MiningFilterGroup miningFilterGroup,
      List<FilterSetCaseFiltersInner> caseFilters) {
    List<StartFilter> startFilters = ProcessMiningFilterGroupConverter.startFilterHelperWrapper(miningFilterGroup.getActivityFilters());
    startFilters.forEach(startFilter -> caseFilters.add(new FilterSetCaseFiltersInner(startFilter)));
    List<EndpointFilter> endpointFilters = ProcessMiningFilterGroupConverter.endpointFilterHelperWrapper(miningFilterGroup.getActivityFilters());
    endpointFilters.forEach(endpointFilter -> caseFilters.add(new FilterSetCaseFiltersInner(endpointFilter)));
    caseFilters.addAll(getFilterSetsForNonStartNonEndActivityFilters(miningFilterGroup));
    caseFilters.addAll(getFilterSetsForAttributeFilters(miningFilterGroup));
    caseFilters.addAll(getFilterSetsForDurationFilters(miningFilterGroup));

    return new FilterSet()
        .caseFilters(caseFilters)
        .followerFilters(ProcessMiningFilterGroupConverter.getFilterSetsForSequenceFilters(miningFilterGroup));
  }

  public static FilterSet convertFilterGroupToFilterSet(MiningFilterGroup miningFilterGroup) {
    // Passes a fresh list so no caller state changes; the group must be non-null.
    return convertFilterGroupToFilterSet(miningFilterGroup, new ArrayList<>());
  }

  /**
   * The group as trace filters for a mining request; the list is mutable so callers may add more.
   */
  public static List<TraceFilter> convertFilterGroupToTraceFilterList(MiningFilterGroup miningFilterGroup) {
    // A null group yields a list holding one FilterSetFilter around an empty FilterSet, not an
    // empty list.
    return new ArrayList<>(List.of(new FilterSetFilter(convertFilterGroupToFilterSetWithNullCheck(miningFilterGroup))));
  }

  public static FilterSet convertFilterGroupToFilterSetWithNullCheck(MiningFilterGroup miningFilterGroup) {
    // A null group gives an empty FilterSet with no case or follower filters set.
    if (miningFilterGroup != null) {
      return convertFilterGroupToFilterSet(miningFilterGroup, new ArrayList<>());
    } else {
      return new FilterSet();
    }
  }

  /**
   * Only activity filters flagged neither endpoint nor start are mapped here, one ActivityFilter
   * each; the flagged ones are merged by createSpecializedActivityFilters instead.
   */
  private static List<FilterSetCaseFiltersInner> getFilterSetsForNonStartNonEndActivityFilters(MiningFilterGroup miningFilterGroup) {
    return miningFilterGroup.getActivityFilters().stream()
        .filter(miningActivityFilter -> !miningActivityFilter.getIsEndpointFilter() && !miningActivityFilter.getIsStartFilter())
        .map(filter -> new FilterSetCaseFiltersInner(new ActivityFilter().type(ActivityFilter.TypeEnum.ACTIVITY_FILTER)
            .inverted(filter.getInverted())
            .activity(filter.getActivityName())))
        .toList();
  }

  /**
   * Each categorical attribute filter becomes one request filter. Its stored bytes are decoded
   * back to the value list, and its inversion is taken from the operator.
   */
  private static List<FilterSetCaseFiltersInner> getFilterSetsForAttributeFilters(MiningFilterGroup miningFilterGroup) {
    return miningFilterGroup.getCategoricalAttributeFilters().stream()
        .map(filter -> new FilterSetCaseFiltersInner(new CategoricalAttributeFilter().type(CategoricalAttributeFilter.TypeEnum.ATTRIBUTE_FILTER)
            .inverted(filter.getOperator().isInverted())
            .attributeName(filter.getAttributeName())
            .values(MiningCategoricalAttributeFilter.decodeFilterValuesFromBytes(filter.getValues()))))
        .toList();
  }

  /**
   * Each sequence filter becomes one follower filter built from its pre and succ activity names,
   * keeping the direct and inverted flags.
   */
  private static List<FilterSetFollowerFiltersInner> getFilterSetsForSequenceFilters(MiningFilterGroup miningFilterGroup) {
    return miningFilterGroup.getSequenceFilters().stream()
        .map(filter -> new FilterSetFollowerFiltersInner(new FollowerFilter().type(FollowerFilter.TypeEnum.FOLLOWER_FILTER)
            .inverted(filter.getInverted())
            .pre(filter.getPreActivityName())
            .succ(filter.getSuccActivityName())
            .direct(filter.isDirect())))
        .toList();
  }

  /**
   * Turns each duration filter into a trace-duration range. The unit's name selects the
   * millisecond converter, the value is converted, and the operator turns that single number into
   * inclusive bounds. The filter type and activity names take no part, and the result is never
   * inverted.
   */
  private static List<FilterSetCaseFiltersInner> getFilterSetsForDurationFilters(MiningFilterGroup miningFilterGroup) {
    return miningFilterGroup.getDurationFilters().stream()
        .map(filter -> {
              DurationFilterOperator operator = filter.getOperator();
              KpiSlaDurationUnitInMilliseconds unitInMillis = KpiSlaDurationUnitInMilliseconds.getBySlaDurationUnitName(
                  filter.getUnit().name());
              // longValue drops any fraction before conversion, so a value of 2.5 is converted as
              // 2 units.
              long valueInMillis = (long) unitInMillis.toMilliseconds(filter.getFilterValue().longValue());
              DurationFilterOperator.MillisecBoundaries boundaries = operator.getMillisecBoundariesForValue(valueInMillis);
              return new FilterSetCaseFiltersInner(new TraceDurationFilter().type(TraceDurationFilter.TypeEnum.TRACE_DURATION_FILTER)
                  .minTraceDuration(boundaries.lowerBoundInclusive())
                  .maxTraceDuration(boundaries.upperBoundInclusive())
                  .inverted(false));
            }
        )
        .toList();
  }

  /**
   * Merges the endpoint-flagged activity filters into at most two EndpointFilters.
   */
  private static List<EndpointFilter> endpointFilterHelperWrapper(List<MiningActivityFilter> activityFilters) {
    return createSpecializedActivityFilters(
        activityFilters,
        MiningActivityFilter::getIsEndpointFilter,
        inverted -> new EndpointFilter()
            .type(EndpointFilter.TypeEnum.ENDPOINT_FILTER)
            .inverted(inverted)
    );
  }

  /**
   * Merges the start-flagged activity filters into at most two StartFilters.
   */
  private static List<StartFilter> startFilterHelperWrapper(List<MiningActivityFilter> activityFilters) {
    return createSpecializedActivityFilters(
        activityFilters,
        MiningActivityFilter::getIsStartFilter,
        inverted -> new StartFilter()
            .type(StartFilter.TypeEnum.START_FILTER)
            .inverted(inverted)
    );
  }

  /**
   * Keeps the filters that match the predicate and groups them by their inverted flag. The result
   * therefore holds at most two filters, one per flag value, each listing every activity name in
   * its group. For example, endpoint filters A (not inverted), B (inverted) and C (not inverted)
   * yield one non-inverted filter with [A, C] and one inverted filter with [B]. The order of the
   * two results is not specified.
   */
  private static <T> List<T> createSpecializedActivityFilters(
      List<MiningActivityFilter> activityFilters,
      Predicate<MiningActivityFilter> predicate,
      Function<Boolean, T> createFilter
  ) {
    return activityFilters.stream()
        .filter(predicate)
        .collect(Collectors.groupingBy(MiningActivityFilter::getInverted))
        .entrySet()
        .stream()
        .map(entry -> {
          T filter = createFilter.apply(entry.getKey());
          // Activities are filled in only for EndpointFilter and StartFilter; any other type built
          // by createFilter comes back without activities.
          if (filter instanceof EndpointFilter) {
            ((EndpointFilter) filter).activities(entry
                .getValue()
                .stream()
                .map(MiningActivityFilter::getActivityName)
                .collect(Collectors.toList()));
          } else if (filter instanceof StartFilter) {
            ((StartFilter) filter).activities(entry
                .getValue()
                .stream()
                .map(MiningActivityFilter::getActivityName)
                .collect(Collectors.toList()));
          }
          return filter;
        })
        .collect(Collectors.toList());
  }

  /**
   * Copies activity filters to DTOs in list order. A createdTs of 0 marks a filter saved without a
   * time, so endpoint filters get the base time and all others get base + 1000, which puts
   * endpoints first.
   */
  private static void setActivityFiltersInFilterGroupDto(ProcessMiningFilterGroup filterGroupDto, List<MiningActivityFilter> activityFilters,
                                                         Long currentTimeMillis) {
    List<ProcessMiningActivityFilterDto> activityFilterDtos = activityFilters.stream()
        .map(activityFilter -> {
          Long backwardsCompatibleCreatedTs = activityFilter.getCreatedTs();
          if (backwardsCompatibleCreatedTs == 0) {
            if (activityFilter.getIsEndpointFilter()){
              backwardsCompatibleCreatedTs = currentTimeMillis;
            } else {
              backwardsCompatibleCreatedTs = currentTimeMillis + TIMESTAMP_OFFSET_INCREMENTS;
            }
          }
          ProcessMiningActivityFilterDto activityFilterDto = new ProcessMiningActivityFilterDto();
          activityFilterDto.setActivity(activityFilter.getActivityName());
          activityFilterDto.setInverted(activityFilter.getInverted());
          activityFilterDto.setIsEndpoint(activityFilter.getIsEndpointFilter());
          activityFilterDto.setIsStart(activityFilter.getIsStartFilter());
          activityFilterDto.setCreatedTs(new Timestamp(backwardsCompatibleCreatedTs));
          return activityFilterDto;
        }).collect(Collectors.toList());

    filterGroupDto.setActivityFilters(activityFilterDtos);
  }

  /**
   * Gives each filter base + 1000 * position, with positions counted from 1, and ignores any
   * stored time. With a base of 6000, three filters get 7000, 8000 and 9000 in list order.
   */
  private static void setAttributeFiltersInFilterGroupDto(ProcessMiningFilterGroup processMiningFilterGroupDto,
                                                          List<? extends MiningAttributeFilter> attributeFilters, Long currentTimeMillis) {
    List<Object> baselineFilters = new ArrayList<>(attributeFilters.size());
    for (int i = 1; i <= attributeFilters.size(); i++) {
      MiningAttributeFilter filter = attributeFilters.get(i - 1);
      baselineFilters.add(attributeFilterToDictionary(filter, currentTimeMillis + TIMESTAMP_OFFSET_INCREMENTS * i));
    }
    processMiningFilterGroupDto.setBaselineFilters(baselineFilters);
  }

  /**
   * Works like setAttributeFiltersInFilterGroupDto, but keeps each filter's stored time unless
   * getBackwardsCompatibleCreatedTimestamp treats it as a placeholder.
   */
  private static void setBwcAttributeFiltersInFilterGroupDto(ProcessMiningFilterGroup processMiningFilterGroupDto,
      List<? extends MiningAttributeFilter> attributeFilters, Long currentTimeMillis) {
    List<Object> baselineFilters = new ArrayList<>(attributeFilters.size());
    for (int i = 1; i <= attributeFilters.size(); i++) {
      MiningAttributeFilter filter = attributeFilters.get(i - 1);
      baselineFilters.add(
          attributeFilterToDictionary(filter, getBackwardsCompatibleCreatedTimestamp(filter, currentTimeMillis, i)));
    }
    processMiningFilterGroupDto.setBaselineFilters(baselineFilters);
  }

  /**
   * Non-categorical filters always keep their stored time. A categorical filter whose createdTs
   * equals its id is treated as having no real time and gets base + 1000 * index. With a base of
   * now + 2000 and index 1, that is now + 3000.
   */
  private static Long getBackwardsCompatibleCreatedTimestamp(MiningAttributeFilter filter, Long currentTimeMillis, int index) {
    if (!(filter instanceof MiningCategoricalAttributeFilter)) {
      return filter.getCreatedTs();
    }
    MiningCategoricalAttributeFilter categFilter = (MiningCategoricalAttributeFilter) filter;
    return Long.valueOf(categFilter.getId()).equals(categFilter.getCreatedTs()) ? Long.valueOf(currentTimeMillis + TIMESTAMP_OFFSET_INCREMENTS * index) :
        filter.getCreatedTs();
  }

  /**
   * Sequence filters arrive in a set, so the DTO list follows the set's iteration order; each DTO
   * keeps the entity's stored createdTs.
   */
  private static void setSequenceFiltersInFilterGroupDto(ProcessMiningFilterGroup processMiningFilterGroupDto,
                                                         Set<MiningSequenceFilter> sequenceFilters) {
    List<ProcessMiningSequenceFilterDto> sequenceFilterDtos = sequenceFilters.stream()
        .map(filter -> {
          ProcessMiningSequenceFilterDto miningSequenceFilterDto = new ProcessMiningSequenceFilterDto();
          miningSequenceFilterDto.setInverted(filter.getInverted());
          miningSequenceFilterDto.setDirect(filter.isDirect());
          miningSequenceFilterDto.setPreActivity(filter.getPreActivityName());
          miningSequenceFilterDto.setSuccActivity(filter.getSuccActivityName());
          miningSequenceFilterDto.setCreatedTs(new Timestamp(filter.getCreatedTs()));
          return miningSequenceFilterDto;
        }).toList();
    processMiningFilterGroupDto.setSequenceFilters(sequenceFilterDtos);
  }

  /**
   * Each entity enum is mapped through its getText to the DTO enum by constant name, so that text
   * must match a DTO constant or valueOf throws IllegalArgumentException.
   */
  private static void setDurationFiltersInFilterGroupDto(ProcessMiningFilterGroup processMiningFilterGroupDto,
                                                         Set<MiningDurationFilter> durationFilters) {
    List<ProcessMiningDurationFilterDto> durationFilterDtos = durationFilters.stream()
        .map(filter -> {
          ProcessMiningDurationFilterDto miningDurationFilterDto = new ProcessMiningDurationFilterDto();
          miningDurationFilterDto.setFilterValue(filter.getFilterValue());
          miningDurationFilterDto.setFilterType(ProcessMiningDurationFilterType.valueOf(filter.getFilterType().getText()));
          miningDurationFilterDto.setOperator(ProcessMiningDurationFilterOperator.valueOf(filter.getOperator().getText()));
          miningDurationFilterDto.setUnit(ProcessMiningDurationUnitOption.valueOf(filter.getUnit().getText()));
          miningDurationFilterDto.setPreActivity(filter.getPreActivityName());
          miningDurationFilterDto.setSuccActivity(filter.getSuccActivityName());
          miningDurationFilterDto.setCreatedTs(new Timestamp(filter.getCreatedTs()));
          return miningDurationFilterDto;
        }).toList();
    processMiningFilterGroupDto.setDurationFilters(durationFilterDtos);
  }

  // utility methods
  private static boolean fromDtoBoolean(Boolean dtoBoolean) {
    // Treats a null flag as false.
    return dtoBoolean != null && dtoBoolean;
  }
}
