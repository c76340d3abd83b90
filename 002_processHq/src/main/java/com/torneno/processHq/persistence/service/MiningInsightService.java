package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.MiningInsight;

import java.util.List;

/**
 * Persistence operations for MiningInsight entities. Besides single-entity create, update, get and
 * delete, it lists insights by investigation id and has a bulk deleteAll.
 */
public interface MiningInsightService {

  /**
   * Persist a MiningInsight entity to the database
   */
  Long createInsight(MiningInsight insight);

  /**
   * Updates a MiningInsight entity in the database
   */
  void updateInsight(MiningInsight updatedInsight);

  /**
   * Get MiningInsight by id.
   */
  MiningInsight get(Long id);

  /**
   * Delete a MiningInsight entity from the database
   */
  void delete(Long id);

  /**
   * Get insights by investigation id.
   */
  List<MiningInsight> getInsightsByInvestigationId(Long investigationId);

  /**
   * Delete all MiningInsight entities
   */
  void deleteAll();
}
