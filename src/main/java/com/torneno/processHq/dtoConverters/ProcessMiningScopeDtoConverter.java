/*
 * Converts between the persisted scope entity and its DTO in both directions. The DTO-to-entity
 * direction also takes a creator string, and a separate call supplies a scope's name.
 */
package com.torneno.processHq.dtoConverters;

import com.torneno.processHq.persistence.entities.MiningScope;
import com.torneno.type.cdt.value.ProcessMiningScopeDto;

public interface ProcessMiningScopeDtoConverter {
    MiningScope convertToScopeFromDto(ProcessMiningScopeDto scopeDto, String creator);

    ProcessMiningScopeDto convertToDtoFromScope(MiningScope scope);

    String getNameForScope(MiningScope scope);
}
