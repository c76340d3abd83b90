/*
 * Exposes a reaction keyed phq_analysis_createInvestigation that builds a mining investigation
 * from a DTO value, with an optional scope id as the second argument, stores it and returns the
 * new id. Before conversion, a relative baseline time period is turned into a custom period whose
 * start and end are computed from today, so the stored investigation keeps fixed dates. The mining
 * process for the DTO's log id is looked up first to gate access. Unlike the business process
 * reactions, failures here are thrown as exceptions, not returned as error results.
 */
package com.torneno.processHq.reactions.explore.investigation;

import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.portable.cdt.ProcessMiningFilterGroupAnalysisTimePeriod;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.exceptions.InsufficientPrivilegesException;
import com.torneno.miningdatasync.data.MiningProcessService;
import com.torneno.processHq.dtoConverters.ProcessMiningInvestigationDtoConverter;
import com.torneno.processHq.persistence.entities.MiningInvestigation;
import com.torneno.processHq.persistence.service.MiningInvestigationService;
import com.torneno.processHq.utils.RelativeTimeHelper;
import com.torneno.type.cdt.value.ProcessMiningFilterGroup;
import com.torneno.type.cdt.value.ProcessMiningInvestigationDto;

import java.time.LocalDate;
import java.time.ZoneId;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reaction function for creating a mining investigation from a ProcessMiningInvestigationDto and inserting it into the database
 */
public class CreateInvestigationReaction implements ReactionFunction {

  private final MiningInvestigationService miningInvestigationService;
  private final ProcessMiningInvestigationDtoConverter investigationDtoConverter;
  private final MiningProcessService miningProcessService;
  private static final Logger logger = LoggerFactory.getLogger(CreateInvestigationReaction.class);

  public CreateInvestigationReaction(MiningInvestigationService miningInvestigationService,
      ProcessMiningInvestigationDtoConverter investigationDtoConverter,
      MiningProcessService miningProcessService) {
    this.miningInvestigationService = miningInvestigationService;
    this.investigationDtoConverter = investigationDtoConverter;
    this.miningProcessService = miningProcessService;
  }

  @Override
  public String getKey() {
    return "phq_analysis_createInvestigation";
  }

  /**
   * Activate reaction function to create mining investigation
   */
  @Override
  public Value activate(Value[] args) {
    // Accepts one or two arguments: the investigation DTO, then an optional scope id.
    ParameterCountException.check(args, 1, 2);

    Value investigationValue = args[0];

    // A null DTO is rejected before the try block, so it surfaces as an IllegalArgumentException
    // instead of being wrapped in the RuntimeException below.
    if (Value.isNull(investigationValue)) {
      String msg = "Expected non-null ProcessMiningInvestigationDto";
      logger.error(msg);
      throw new IllegalArgumentException(msg);
    }

    ProcessMiningInvestigationDto investigationDto = new ProcessMiningInvestigationDto(
        investigationValue);

    try {
      // Set investigation time period as custom, with start and end dates calculated from the relative time period
      ProcessMiningFilterGroup baselineFilters = investigationDto.getBaselineFilters();
      ProcessMiningFilterGroupAnalysisTimePeriod analysisTimePeriod = baselineFilters.getAnalysisTimePeriod();
      // A period that is already CUSTOM keeps its own start and end dates; any other period is
      // replaced by CUSTOM with dates derived from that period.
      if (analysisTimePeriod != ProcessMiningFilterGroupAnalysisTimePeriod.CUSTOM) {
        // Today is read once, so the start and end are computed from the same date even if the
        // call spans midnight, and both use the JVM's default zone.
        LocalDate today = LocalDate.now();
        baselineFilters.setAnalysisTimePeriod(
            ProcessMiningFilterGroupAnalysisTimePeriod.CUSTOM);
        baselineFilters.setCustomStartTimePeriod(
            RelativeTimeHelper.calculateStartTime(analysisTimePeriod, today, null, ZoneId.systemDefault()));
        baselineFilters.setCustomEndTimePeriod(RelativeTimeHelper.calculateEndTime(today, ZoneId.systemDefault()));
        // Writes the changed filter group back onto the DTO, which is what the converter reads.
        investigationDto.setBaselineFilters(baselineFilters);
      }

      // Looking up the mining process checks that the user may access it
      miningProcessService.getByLogId(investigationDto.getLogId());

      // Without a second argument the scope id is 0, and that value is passed to the converter
      // unchanged.
      long scopeId = args.length > 1 ? args[1].longValue() : 0;

      MiningInvestigation miningInvestigation = investigationDtoConverter.convertToInvestigation(
          investigationDto, scopeId);

      long investigationId = miningInvestigationService.createInvestigation(
          miningInvestigation);

      return Value.valueOf(investigationId);
    } catch (Exception e) {
      String msg;

      // Only an InsufficientPrivilegesException thrown as is gets the message naming the log id;
      // any other exception gets a message naming the input value.
      if (e instanceof InsufficientPrivilegesException) {
        msg = "Unable to access mining process with logId " + investigationDto.getLogId();
      } else {
        msg = "Unable to create investigation from value: " + investigationValue;
      }

      logger.error(msg, e);
      // The original exception is kept as the cause, so callers and logs still see where the
      // failure started.
      throw new RuntimeException(msg, e);
    }
  }
}
