// Stand-in for the process-mining server client: the requests the project sends to the server.
package com.torneno.processminingclient.service;

import com.torneno.processminingclient.ProcessMiningCredential;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.ApiV3LogsLogIdAttributeSearchPost200Response;
import com.torneno.processminingclient.generated.model.AttributeSearchRequest;
import com.torneno.processminingclient.generated.model.CustomFieldRequest;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsRequest;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsResponse;
import com.torneno.processminingclient.generated.model.FilterSet;
import com.torneno.processminingclient.generated.model.ModelDiscoveryRequest;
import com.torneno.processminingclient.generated.model.ModelDiscoveryResult;

import java.util.List;

public interface ProcessMiningClientService {
  /** One result per request, in request order. */
  List<AggregationResultV3> aggregateDataV3(ProcessMiningCredential credential, String logId,
      List<AggregationRequestV3> requests) throws ProcessMiningClientException;

  ApiV3LogsLogIdAttributeSearchPost200Response attributeSearch(ProcessMiningCredential credential, String logId,
      AttributeSearchRequest request) throws ProcessMiningClientException;

  void createCustomField(ProcessMiningCredential credential, String logId, CustomFieldRequest request)
      throws ProcessMiningClientException;

  DiscoverImpactFactorsResponse discoverImpactFactorsV3(ProcessMiningCredential credential, String logId,
      DiscoverImpactFactorsRequest request) throws ProcessMiningClientException;

  DiscoverImpactFactorsResponse discoverImpactFactorsV4(ProcessMiningCredential credential, String logId,
      DiscoverImpactFactorsRequest request) throws ProcessMiningClientException;

  ModelDiscoveryResult discoverModelV3(ProcessMiningCredential credential, String logId, ModelDiscoveryRequest request)
      throws ProcessMiningClientException;

  /** The distinct activities of the filtered cases. */
  String[] fetchEventClasses(ProcessMiningCredential credential, String logId, FilterSet filters)
      throws ProcessMiningClientException;
}
