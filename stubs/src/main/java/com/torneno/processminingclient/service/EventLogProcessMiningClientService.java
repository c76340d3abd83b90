// Stand-in for the process-mining server: answers the client's requests from the event logs in EventLogStore.
package com.torneno.processminingclient.service;

import com.torneno.processminingclient.ProcessMiningCredential;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.generated.model.ActivityPerformance;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.ApiV3LogsLogIdAttributeSearchPost200Response;
import com.torneno.processminingclient.generated.model.ApiV3LogsLogIdAttributeSearchPost200ResponseResultsInner;
import com.torneno.processminingclient.generated.model.AttributeSearchRequest;
import com.torneno.processminingclient.generated.model.AttributeSearchRequestPagination;
import com.torneno.processminingclient.generated.model.AttributeSearchResult;
import com.torneno.processminingclient.generated.model.AttributeSearchResultValuesInner;
import com.torneno.processminingclient.generated.model.CustomFieldRequest;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsRequest;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsResponse;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.ModelDiscoveryRequest;
import com.torneno.processminingclient.generated.model.ModelDiscoveryResult;
import com.torneno.processminingclient.service.EventLogStore.Trace;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Stream;

public class EventLogProcessMiningClientService implements ProcessMiningClientService {

  @Override
  public List<AggregationResultV3> aggregateDataV3(ProcessMiningCredential credential, String logId,
      List<AggregationRequestV3> requests) throws ProcessMiningClientException {
    List<Trace> log = EventLogStore.get(logId);
    return requests.stream().map(r -> LogQueries.aggregate(log, r)).toList();
  }

  /** Attribute names of the cases and/or events matching the query, with their distinct text values. */
  @Override
  public ApiV3LogsLogIdAttributeSearchPost200Response attributeSearch(ProcessMiningCredential credential, String logId,
      AttributeSearchRequest request) throws ProcessMiningClientException {
    List<Trace> traces = LogQueries.filter(EventLogStore.get(logId), request.getFilters());
    List<AttributeSearchRequest.ValuesFromEnum> from = request.getValuesFrom() == null
        ? List.of(AttributeSearchRequest.ValuesFromEnum.values()) : request.getValuesFrom();
    String query = request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.ROOT);
    boolean categoricalOnly = request.getTypes() != null && request.getTypes().contains(AttributeSearchRequest.TypesEnum.CATEGORICAL);
    Map<String, List<Object>> values = new TreeMap<>();
    for (Trace t : traces) {
      Stream<Map<String, Object>> sources = Stream.concat(
          from.contains(AttributeSearchRequest.ValuesFromEnum.CASES) ? Stream.of(t.attributes()) : Stream.empty(),
          from.contains(AttributeSearchRequest.ValuesFromEnum.EVENTS) ? t.events().stream().map(EventLogStore.Event::attributes) : Stream.empty());
      sources.forEach(m -> m.forEach((k, v) -> values.computeIfAbsent(k, x -> new ArrayList<>()).add(v)));
    }
    AttributeSearchRequestPagination p = request.getPagination();
    List<ApiV3LogsLogIdAttributeSearchPost200ResponseResultsInner> results = new ArrayList<>();
    values.forEach((name, vs) -> {
      if (!name.toLowerCase(Locale.ROOT).contains(query) || (categoricalOnly && vs.stream().allMatch(v -> v instanceof Number))) {
        return;
      }
      List<String> texts = vs.stream().filter(Objects::nonNull).map(LogQueries::text).distinct().sorted().toList();
      AttributeSearchResult result = new AttributeSearchResult();
      result.setName(name);
      result.setValues(LogQueries.page(texts, p == null ? null : p.getValuesPage(), p == null ? null : p.getValuesPageSize())
          .stream().map(v -> {
            AttributeSearchResultValuesInner value = new AttributeSearchResultValuesInner();
            value.setValue(v);
            return value;
          }).toList());
      results.add(new ApiV3LogsLogIdAttributeSearchPost200ResponseResultsInner(result));
    });
    ApiV3LogsLogIdAttributeSearchPost200Response response = new ApiV3LogsLogIdAttributeSearchPost200Response();
    response.setResults(LogQueries.page(results, p == null ? null : p.getPage(), p == null ? null : p.getPageSize()));
    return response;
  }

  /** Gives every case that lacks the field the request's default value. */
  @Override
  public void createCustomField(ProcessMiningCredential credential, String logId, CustomFieldRequest request)
      throws ProcessMiningClientException {
    Object value = request.getFieldDefaultValue() == null ? null : request.getFieldDefaultValue().getActualInstance();
    EventLogStore.get(logId).forEach(t -> t.attributes().putIfAbsent(request.getFieldName(),
        value instanceof BigDecimal d ? d.doubleValue() : value));
  }

  @Override
  public DiscoverImpactFactorsResponse discoverImpactFactorsV3(ProcessMiningCredential credential, String logId,
      DiscoverImpactFactorsRequest request) throws ProcessMiningClientException {
    return LogQueries.discoverImpactFactors(EventLogStore.get(logId), request, false);
  }

  @Override
  public DiscoverImpactFactorsResponse discoverImpactFactorsV4(ProcessMiningCredential credential, String logId,
      DiscoverImpactFactorsRequest request) throws ProcessMiningClientException {
    return LogQueries.discoverImpactFactors(EventLogStore.get(logId), request, true);
  }

  /** Per activity, the number of filtered cases that contain it. */
  @Override
  public ModelDiscoveryResult discoverModelV3(ProcessMiningCredential credential, String logId,
      ModelDiscoveryRequest request) throws ProcessMiningClientException {
    Map<String, Long> caseCounts = LogQueries.caseCounts(LogQueries.filter(EventLogStore.get(logId), request.getFilters()));
    ModelDiscoveryResult result = new ModelDiscoveryResult();
    result.setActivityPerformanceStatistics(new TreeMap<>());
    caseCounts.forEach((activity, count) -> {
      ActivityPerformance performance = new ActivityPerformance();
      performance.setCaseCount(count);
      result.getActivityPerformanceStatistics().put(activity, performance);
    });
    return result;
  }

  @Override
  public String[] fetchEventClasses(ProcessMiningCredential credential, String logId, FilterSet filters)
      throws ProcessMiningClientException {
    return LogQueries.activities(LogQueries.filter(EventLogStore.get(logId), filters)).toArray(String[]::new);
  }
}
