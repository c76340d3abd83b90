package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.customKpi.MiningKpi;

import java.util.List;

/**
 * Persistence operations for custom KPI entities. Lists can be fetched per scope or per process,
 * and a single KPI by its name.
 */
public interface MiningKpiService {

  /**
   * Persist a MiningKpi entity to the database
   */
  Long create(MiningKpi miningKpi);

  /**
   * Update a MiningKpi entity in the database
   */
  void update(MiningKpi miningKpi);

  /**
   * Retrieves all kpis for given scope id
   */
  List<MiningKpi> getAllByScopeId(Long scopeId);

  /**
   * Retrieves all kpis for given process id
   */
  List<MiningKpi> getAllByProcessId(Long processId);

  /**
   * Delete a MiningKpi entity from the database
   */
  void delete(Long id);

  /**
   * Delete all MiningKpi entities
   */
  void deleteAll();

  /**
   * Gets the MiningKpi with the given name.
   */
  MiningKpi getByName(String name);
}
