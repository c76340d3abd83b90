/*
 * Exposes a reaction keyed phq_analysis_deleteInvestigation that deletes one investigation by id
 * and returns a map whose success entry is true or false. An exception from the delete is logged
 * and turned into success false instead of being thrown.
 */
package com.torneno.processHq.reactions.explore.investigation;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.exceptions.ParameterCountException;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.expr.reaction.ReactionFunction;
import com.torneno.processHq.persistence.service.MiningInvestigationService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteInvestigationReaction implements ReactionFunction {

  private static final String SUCCESS = "success";
  private final MiningInvestigationService miningInvestigationService;
  private static final Logger logger = LoggerFactory.getLogger(DeleteInvestigationReaction.class);

  public DeleteInvestigationReaction(MiningInvestigationService miningInvestigationService) {
    this.miningInvestigationService = miningInvestigationService;
  }

  @Override
  public String getKey() {
    return "phq_analysis_deleteInvestigation";
  }

  /**
   * Activates reaction function to delete an investigation from the database
   */
  @Override
  public Value activate(Value[] args) {
    ParameterCountException.check(args, 1, 1);
    // The id must arrive as an Integer; any other type makes this cast throw before the try, so
    // that exception escapes instead of yielding success false.
    Integer investigationId = (Integer) args[0].getValue();

    try {
      // Widens the Integer id to the Long the service expects, and a null id stays null.
      miningInvestigationService.delete(
          investigationId == null ? null : investigationId.longValue());
      return Type.MAP.valueOf(ImmutableDictionary.of(SUCCESS, Value.TRUE));
    } catch (Exception e) {
      logger.error("Failed to delete investigation with id " + investigationId, e);
    }

    // Reached only when the delete threw, after the failure has been logged.
    return Type.MAP.valueOf(ImmutableDictionary.of(SUCCESS, Value.FALSE));
  }
}
