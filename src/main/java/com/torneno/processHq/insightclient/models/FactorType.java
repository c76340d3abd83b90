/*
 * Lists the factor kinds; ALL_FACTOR_TYPES holds every constant unmodifiably in declaration order.
 */
package com.torneno.processHq.insightclient.models;

import java.util.List;

public enum FactorType {
    ATTRIBUTE, SEQUENCE, ACTIVITY, REPETITION, ANY_STRUCTURAL;
    public static final List<FactorType> ALL_FACTOR_TYPES = List.of(values());
}
