/*
 * Fetches a process log's current activities and categorical attributes from the process mining
 * service, and reshapes the attributes into a map from attribute name to its set of values. The
 * getter makes two service calls, one for the attribute search and one for the event classes, each
 * with a fresh credential from the factory. The record holds the activity set and the raw search
 * response, and the map is built later from that response.
 */
package com.torneno.processHq.messaging.process;

import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.generated.model.ApiV3LogsLogIdAttributeSearchPost200Response;
import com.torneno.processminingclient.generated.model.ApiV3LogsLogIdAttributeSearchPost200ResponseResultsInner;
import com.torneno.processminingclient.generated.model.AttributeSearchRequest;
import com.torneno.processminingclient.generated.model.AttributeSearchRequestPagination;
import com.torneno.processminingclient.generated.model.AttributeSearchResult;
import com.torneno.processminingclient.generated.model.AttributeSearchResultValuesInner;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.service.ProcessMiningClientService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MiningProcessAttributeAndActivitiesGetter {
  private final ProcessMiningClientService pmClientService;
  private final ProcessMiningCredentialFactory credentialFactory;

  public MiningProcessAttributeAndActivitiesGetter(
      ProcessMiningCredentialFactory credentialFactory, ProcessMiningClientService pmClientService) {
    this.pmClientService = pmClientService;
    this.credentialFactory = credentialFactory;
  }

  /**
   * The attribute search runs before the event class fetch; if either call throws, no record is
   * returned.
   */
  public ActivitiesAndAttributes getActivitiesAndAttributes(String logId)
      throws ProcessMiningClientException {
    ApiV3LogsLogIdAttributeSearchPost200Response attributeSearchResult = getAllAttributesAndValues(logId);
    Set<String> eventClasses = fetchEventClasses(logId);
    return new ActivitiesAndAttributes(eventClasses, attributeSearchResult);
  }

  private ApiV3LogsLogIdAttributeSearchPost200Response getAllAttributesAndValues(String logId)
      throws ProcessMiningClientException {
    // An empty query with an empty filter set asks for every categorical attribute taken from both
    // cases and events. Only the first page is requested, with page sizes of 150000 for attributes
    // and for values, so anything beyond that is not fetched.
    AttributeSearchRequest request = new AttributeSearchRequest()
        .query("")
        .valuesFrom(Arrays.asList(AttributeSearchRequest.ValuesFromEnum.CASES,
            AttributeSearchRequest.ValuesFromEnum.EVENTS))
        .types(List.of(AttributeSearchRequest.TypesEnum.CATEGORICAL))
        .filters(new FilterSet())
        .pagination(
            new AttributeSearchRequestPagination()
                .page(0)
                .pageSize(150000)
                .valuesPage(0)
                .valuesPageSize(150000));
    return pmClientService.attributeSearch(credentialFactory.getProcessMiningCredential(), logId, request);
  }

  private Set<String> fetchEventClasses(String logId) throws ProcessMiningClientException {
    // Set.of throws when given duplicate or null elements, and the set it returns cannot be
    // changed.
    return Set.of(
        pmClientService.fetchEventClasses(credentialFactory.getProcessMiningCredential(), logId, new FilterSet()));
  }
  /**
   * Results that do not hold an attribute search result are dropped. Collectors.toMap throws
   * IllegalStateException if two results share a name, and duplicate values within one attribute
   * collapse in the value set.
   */
  public Map<String, Set<String>> getAttributesAsMap(ActivitiesAndAttributes activitiesAndAttributes) {
    return activitiesAndAttributes.attributeSearchResult().getResults().stream()
        .filter(singleResult -> singleResult.getActualInstance() instanceof AttributeSearchResult)
        .map(ApiV3LogsLogIdAttributeSearchPost200ResponseResultsInner::getAttributeSearchResult)
        .collect(Collectors.toMap(
            AttributeSearchResult::getName,
            singleAttributeSearchResult -> singleAttributeSearchResult.getValues().stream()
                .map(AttributeSearchResultValuesInner::getValue)
                .collect(Collectors.toSet())
        ));
  }

  /**
   * The raw response is kept so that the map can be built from it later without making another
   * service call.
   */
  public record ActivitiesAndAttributes(Set<String> activities, ApiV3LogsLogIdAttributeSearchPost200Response attributeSearchResult) { }
}
