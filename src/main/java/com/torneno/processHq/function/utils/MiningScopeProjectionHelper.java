/*
 * Turns mining scope list projections into expression dictionaries, one per projection in list
 * order, each holding id, name, modifiedTs, invalid and pinned. The public method maps the list
 * through the private converter, which substitutes the caller-supplied display name for the
 * default scope.
 */
package com.torneno.processHq.function.utils;

import com.torneno.core.data.ImmutableDictionary;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;
import com.torneno.core.type.Cast;
import com.torneno.processHq.persistence.entities.MiningScopeListProjection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class MiningScopeProjectionHelper {

    private static final String ID_KEYWORD = "id";
    private static final String NAME_KEYWORD = "name";
    private static final String LAST_MODIFIED_KEYWORD = "modifiedTs";
    private static final String INVALID_KEYWORD = "invalid";
    private static final String PINNED_KEYWORD = "pinned";

    private MiningScopeProjectionHelper() {}

    /**
     * Converts a list of scope projections to Immutable Dictionaries
     * @param miningScopes List of Mining Scope Projections
     * @param defaultScopeName Name to display for the default scope
     * @return Array of Immutable Dictionaries in the form {id,name,modifiedTs,invalid,pinned}
     */
    @NotNull
    public static ImmutableDictionary[] getMiningScopeListProjectDictionaryList(List<MiningScopeListProjection> miningScopes, String defaultScopeName) {

        // Map each scope projection to {id,name,modifiedTs,invalid,pinned}
        return miningScopes.stream()
                .map(projection ->
                        miningScopeProjectionToImmutableDictionary(projection, defaultScopeName))
                .toArray(ImmutableDictionary[]::new);
    }

    @NotNull
    private static ImmutableDictionary miningScopeProjectionToImmutableDictionary(MiningScopeListProjection scope, String defaultScopeName) {
        Map<String, Value> scopeMap = new HashMap<>();
        // The id is reduced with intValue() before being wrapped as an integer value.
        scopeMap.put(ID_KEYWORD, Type.INTEGER.valueOf(scope.getId().intValue()));
        // Only the default scope is renamed; every other scope keeps its stored name, so the
        // displayed default name can differ from what is persisted.
        scopeMap.put(NAME_KEYWORD, Type.STRING.valueOf(scope.isDefault() ? defaultScopeName : scope.getName()));
        // modifiedTs goes through Cast.toKTimestamp before being wrapped as a TIMESTAMP value.
        scopeMap.put(LAST_MODIFIED_KEYWORD, Type.TIMESTAMP.valueOf(Cast.toKTimestamp(scope.getModifiedTs())));
        // Flags are stored as Value.TRUE and Value.FALSE rather than raw Java booleans.
        scopeMap.put(INVALID_KEYWORD, scope.isInvalid() ? Value.TRUE : Value.FALSE);
        scopeMap.put(PINNED_KEYWORD, scope.isPinned() ? Value.TRUE : Value.FALSE);
        return ImmutableDictionary.of(scopeMap);
    }

}
