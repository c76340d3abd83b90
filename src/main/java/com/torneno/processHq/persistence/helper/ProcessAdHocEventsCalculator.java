package com.torneno.processHq.persistence.helper;

import com.torneno.miningdatasync.data.MiningProcess;

import java.util.List;

/**
 * Calculates events that are considered adhoc.
 */
public interface ProcessAdHocEventsCalculator {
   /**
    * The result holds one string per ad hoc event.
    */
   List<String> calculateAdHocEvents(MiningProcess process);
}
