package com.torneno.processHq.persistence.entities.customKpi.field;

/**
 * This is a marker interface with no methods; implementing classes define their own key contents.
 */
public interface MiningKpiKey {
    // To be implemented by the child class
}
