/*
 * Chooses the text handler for a KPI and delegates the potential-reduction text to it, passing the
 * baseline value and the reduction through unchanged.
 */
package com.torneno.processHq.utils.text;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;
import com.torneno.processHq.utils.text.handler.AbstractPotentialReductionTextHandler;

import java.util.List;

public class PotentialReductionTextHelper {

  private final List<AbstractPotentialReductionTextHandler> handlers;

  public PotentialReductionTextHelper(List<AbstractPotentialReductionTextHandler> handlers) {
    this.handlers = handlers;
  }

  public String getPotentialReductionText(MiningKpi miningKpi, Double baselineKpiValue, Double potentialReduction) {
    // The first handler in list order whose supportsKpi returns true wins, so list order decides
    // between overlapping handlers; if none match, orElseThrow throws NoSuchElementException.
    AbstractPotentialReductionTextHandler handlerForKpi = handlers.stream()
        .filter(handler -> handler.supportsKpi(miningKpi))
        .findFirst()
        .orElseThrow();

    return handlerForKpi.getPotentialReductionText(miningKpi, baselineKpiValue, potentialReduction);
  }
}
