package com.torneno.processHq.persistence.service;

import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.processHq.persistence.entities.MiningScopeNameProjection;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;

import java.util.List;

/**
 * Persistence operations for mining scopes. getAllScopesForProcess returns only name projections,
 * while getDto builds the full DTO for a single scope id.
 */
public interface MiningScopeService {

  String getDefaultScopeNameForUser(String usernameToLoad);

  /**
   * Persist a MiningScope entity to the database
   */
  Long createScope(MiningScope scope);

  /**
   * Updates a MiningScope entity in the database
   */
  void updateScope(MiningScope updatedScope);

  /**
   * Get mining scope by id.
   */
  MiningScope get(Long id);

  /**
   * Gets dto for the scope with the given id.
   */
  ProcessMiningScopeDto getDto(Long miningScopeId);

  /**
   * Get all scope name projections for the given processId.
   */
  List<MiningScopeNameProjection> getAllScopesForProcess(Long processId);

  /**
   * Delete all MiningScope entities
   */
  void deleteAll();

  /**
   * Delete a scope with given id.
   */
  void deleteScope(Long scopeId);
}
