/*
 * Calls the process mining service to find the factors that drive a custom KPI and to fetch detail
 * data for one chosen finding. Both public methods convert the incoming DTOs to mining entities,
 * get a credential from the factory and pick the first matching strategy from an injected ordered
 * list. That strategy builds a discover-impact-factors request, which goes to the V4 or the V3
 * endpoint depending on a feature toggle. Suggestions are turned into ranked factors by the
 * strategy, while details add an aggregation call and hand every result back to the details
 * strategy.
 */
package com.torneno.processHq.insightclient;

import com.torneno.core.expr.exceptions.ScriptException;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.features.FeatureToggleClient;
import com.torneno.processHq.dtoConverters.customKpi.CustomKpiDtoConverter;
import com.torneno.processHq.dtoConverters.insightFindings.ProcessMiningInsightFindingDtoConverter;
import com.torneno.processHq.insightclient.models.FactorDetails;
import com.torneno.processHq.insightclient.models.FactorType;
import com.torneno.processHq.insightclient.models.SuggestedFactor;
import com.torneno.processHq.insightclient.strategy.GetFactorDetailsStrategy;
import com.torneno.processHq.insightclient.strategy.SuggestFactorsStrategy;
import com.torneno.processHq.insightclient.strategy.helpers.MiningInsightFindingHelper;
import com.torneno.processHq.persistence.entities.MiningInsight;
import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.persistence.entities.finding.MiningCategoricalAttributeFinding;
import com.torneno.processHq.persistence.entities.finding.MiningInsightFinding;
import com.torneno.processmining.ProcessMiningCredentialFactory;
import com.torneno.processminingclient.ProcessMiningCredential;
import com.torneno.processminingclient.error.ProcessMiningClientException;
import com.torneno.processminingclient.generated.model.AggregationRequestV3;
import com.torneno.processminingclient.generated.model.AggregationResultV3;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsRequest;
import com.torneno.processminingclient.generated.model.DiscoverImpactFactorsResponse;
import com.torneno.processminingclient.generated.model.ImpactFactorData;
import com.torneno.processminingclient.service.ProcessMiningClientService;
import com.torneno.type.cdt.value.ProcessMiningCustomKpiDto;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;
import com.torneno.type.cdt.value.ProcessMiningInsightFindingDto;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessInsightClient {
  private final Logger LOG = LoggerFactory.getLogger(ProcessInsightClient.class);
  private final ProcessMiningClientService miningClient;
  private final ProcessMiningCredentialFactory credentialFactory;
  /**
   * Both strategy lists and the converter list are searched in order and the first match wins, so
   * list order decides which implementation handles overlapping cases.
   */
  private final List<SuggestFactorsStrategy> suggestionStrategies;
  private final List<GetFactorDetailsStrategy> detailsStrategies;
  private final List<ProcessMiningInsightFindingDtoConverter> findingDtoConverters;
  private final CustomKpiDtoConverter customKpiDtoConverter;
  private final FeatureToggleClient featureToggleClient;

  public ProcessInsightClient(ProcessMiningClientService miningClient,
                              ProcessMiningCredentialFactory credentialFactory,
                              List<SuggestFactorsStrategy> suggestionStrategies,
                              List<GetFactorDetailsStrategy> detailsStrategies,
                              List<ProcessMiningInsightFindingDtoConverter> findingDtoConverters,
                              CustomKpiDtoConverter customKpiDtoConverter,
                              FeatureToggleClient featureToggleClient) {
    this.miningClient = miningClient;
    this.credentialFactory = credentialFactory;
    this.suggestionStrategies = suggestionStrategies;
    this.detailsStrategies = detailsStrategies;
    this.findingDtoConverters = findingDtoConverters;
    this.customKpiDtoConverter = customKpiDtoConverter;
    this.featureToggleClient = featureToggleClient;
  }

  /**
   * Returns factors with a positive potential improvement, highest first. Mining client failures
   * give an empty list, while a KPI with no supporting strategy throws
   * ProcessInsightClientException.
   */
  public List<SuggestedFactor> getSuggestedFactors(ProcessMiningCustomKpiDto kpi,
                                                   PotentialImprovementConfig potentialImprovementConfig,
                                                   MiningInsight miningInsight,
                                                   ProcessMiningFilterGroup viewFilterGroup,
                                                   List<FactorType> factorTypes
                                                    ) throws ProcessInsightClientException {
    try {
      // Convert CDT to Mining Entity objects
      MiningKpi miningKpi = customKpiDtoConverter.convertFromDto(kpi);
      ProcessMiningCredential credential = credentialFactory.getProcessMiningCredential();
      // Chosen from the DTO, not the converted entity, because supportsKpi takes the DTO.
      SuggestFactorsStrategy strategy = getSuggestionStrategy(kpi);
      // Computed once here and passed to every factor conversion below.
      boolean insightContainsAttribute = insightContainsAttribute(miningInsight);
      DiscoverImpactFactorsRequest request = strategy.getDiscoverImpactFactorsRequest(miningKpi, miningInsight, viewFilterGroup, factorTypes, potentialImprovementConfig);
      // The toggle is checked on every call, so switching it changes the endpoint without a
      // restart; both versions take the same credential, log id and request.
      DiscoverImpactFactorsResponse response = featureToggleClient.isFeatureEnabled("ae.guided-investigation-flow.potential-reduction")
          ? miningClient.discoverImpactFactorsV4(credential, kpi.getLogId(), request)
          : miningClient.discoverImpactFactorsV3(credential, kpi.getLogId(), request);
      // Factors with an improvement of 0.0 or below are dropped. Stream sorting is stable, so
      // factors with equal scores keep the response order, e.g. scores 0.4, 0.9, 0.4 come out as
      // 0.9, 0.4, 0.4.
      return response.getFactors().stream()
          .map(factor -> strategy.toSuggestedFactor(factor, potentialImprovementConfig, insightContainsAttribute))
          .filter(suggestedFactor -> suggestedFactor.getPotentialImprovement() > 0.0)
          // sorted in order of descending potential improvement score, from highest to lowest
          .sorted(Comparator.comparingDouble(SuggestedFactor::getPotentialImprovement).reversed())
          .collect(Collectors.toList());
    } catch (ProcessMiningClientException e) {
      // Only client exceptions are swallowed here; a missing strategy and runtime errors still
      // reach the caller.
      LOG.error("Error in Mining Client when getting suggested factors", e);
      return Collections.emptyList();
    }
  }

  /**
   * Throws instead of returning null when no strategy supports the KPI, and the message includes
   * the DTO's string form.
   */
  private SuggestFactorsStrategy getSuggestionStrategy(ProcessMiningCustomKpiDto customKpiDto) throws ProcessInsightClientException {
    return suggestionStrategies.stream()
        .filter(strategy -> strategy.supportsKpi(customKpiDto))
        .findFirst()
        .orElseThrow(() -> new ProcessInsightClientException("Unable to find strategy supporting kpi:  " + customKpiDto));
  }

  /**
   * Get details of a factor for the given finding.
   * @param findingDto finding DTO
   * @param kpi KPI DTO
   * @param kpiValue KPI measurement value
   * @param miningInsight insight entity object
   * @param viewFilterGroup view filters
   * @param potentialImprovementConfig potential improvement config
   * @return FactorDetails object
   * @throws ProcessInsightClientException if no converter or strategy fits, or the mining client fails
   */
  public FactorDetails getFactorDetails(ProcessMiningInsightFindingDto findingDto,
                                        ProcessMiningCustomKpiDto kpi,
                                        Double kpiValue,
                                        MiningInsight miningInsight,
                                        ProcessMiningFilterGroup viewFilterGroup,
                                        PotentialImprovementConfig potentialImprovementConfig)
      throws ProcessInsightClientException {
    try {
      // Convert CDT obj to Mining Entity objects
      MiningInsightFinding miningInsightFinding = getFindingConverter(findingDto).convertFromDto(findingDto);
      GetFactorDetailsStrategy detailsStrategy = getDetailsStrategy(kpi, miningInsightFinding);
      MiningKpi miningKpi = customKpiDtoConverter.convertFromDto(kpi);

      ProcessMiningCredential credential = credentialFactory.getProcessMiningCredential();
      String logId = kpi.getLogId();

      // Call DIF again to get snapshot count and snapshot impact for given finding
      DiscoverImpactFactorsRequest difRequest
          = detailsStrategy.getDiscoverImpactFactorsRequest(miningInsightFinding, miningKpi, miningInsight, viewFilterGroup, potentialImprovementConfig);

      // Same toggle-based choice of endpoint as in getSuggestedFactors.
      DiscoverImpactFactorsResponse difResponse
          = featureToggleClient.isFeatureEnabled("ae.guided-investigation-flow.potential-reduction")
            ? miningClient.discoverImpactFactorsV4(credential, logId, difRequest)
            : miningClient.discoverImpactFactorsV3(credential, logId, difRequest);

      // The response may hold many factors; only the first one that MiningInsightFindingHelper
      // matches to this finding is used.
      Optional<ImpactFactorData> factorForFinding = difResponse.getFactors().stream()
          .filter(factor -> MiningInsightFindingHelper.isImpactFactorForFinding(factor, miningInsightFinding))
          .findFirst();

      // Without a matching factor there are no snapshot values to set, so this is treated as an
      // error, not as an empty result.
      if (factorForFinding.isEmpty()) {
        String message = "Error getting factor details: DiscoverImpactFactors did not return finding: " + miningInsightFinding;
        LOG.error(message);
        throw new ProcessInsightClientException(message);
      }

      // The snapshot count and impact are set on the finding before it is passed to the
      // aggregation request and details steps below.
      miningInsightFinding.setSnapshotCount(factorForFinding.get().getCount());
      miningInsightFinding.setSnapshotImpact(factorForFinding.get().getImpactScore().longValue());

      // Make Requests to Mining Client for AggregateData calls
      List<AggregationRequestV3> aggregationRequests = detailsStrategy.getAggregationRequests(miningInsightFinding, miningKpi, miningInsight, viewFilterGroup);
      // Skips the network call when the strategy needs no aggregations and passes an empty result
      // list instead.
      List<AggregationResultV3> aggregationResults = aggregationRequests.isEmpty()
          ? List.of()
          : miningClient.aggregateDataV3(credential, logId, aggregationRequests);

      boolean insightContainsAttribute = insightContainsAttribute(miningInsight);

      // Get factor details using aggregation results
      return detailsStrategy.getFactorDetails(aggregationResults, factorForFinding.get(), miningInsight, miningKpi,
          kpiValue, miningInsightFinding, viewFilterGroup, potentialImprovementConfig, insightContainsAttribute);
    } catch (ProcessMiningClientException | InsufficientPrivilegesException | ScriptException e) {
      // Unlike getSuggestedFactors, client, privilege and script failures here are logged and
      // rethrown wrapped, so callers never get partial details.
      LOG.error("Error in Mining Client when getting factor details", e);
      throw new ProcessInsightClientException(e);
    }
  }

  /**
   * A details strategy is matched on both the KPI DTO and the converted finding, and a failed
   * search throws with both in the message.
   */
  private GetFactorDetailsStrategy getDetailsStrategy(
      ProcessMiningCustomKpiDto customKpiDto,
      MiningInsightFinding miningInsightFinding) throws ProcessInsightClientException {

    return detailsStrategies.stream()
        .filter(strategy -> strategy.supportsKpi(customKpiDto, miningInsightFinding))
        .findFirst()
        .orElseThrow(() -> new ProcessInsightClientException("Unable to find strategy supporting kpi " + customKpiDto + " and finding " + miningInsightFinding));
  }

  /**
   * Logs before throwing, unlike getDetailsStrategy, whose failure is logged only where it is
   * caught.
   */
  private ProcessMiningInsightFindingDtoConverter getFindingConverter(ProcessMiningInsightFindingDto findingDto)
      throws ProcessInsightClientException {
    Optional<ProcessMiningInsightFindingDtoConverter> findingDtoConverter = findingDtoConverters.stream()
        .filter(converter -> converter.canConvertFromDto(findingDto))
        .findFirst();
    if (findingDtoConverter.isEmpty()) {
      String message = "Unable to find converter supporting finding type: " + findingDto;
      LOG.error(message);
      throw new ProcessInsightClientException(message);
    }
    return findingDtoConverter.get();
  }

  /**
   * True when any finding of the insight is a categorical attribute finding; an insight with no
   * findings gives false. Package-private, so code in the same package can call it.
   */
  boolean insightContainsAttribute(MiningInsight miningInsight) {
    return miningInsight.getInsightFindings().stream()
        .anyMatch(miningInsightFinding -> miningInsightFinding instanceof MiningCategoricalAttributeFinding);
  }
}
