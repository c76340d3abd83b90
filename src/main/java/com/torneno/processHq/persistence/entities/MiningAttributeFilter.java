/*
 * Common read contract for attribute filters: what to match, how to compare, whether the match is
 * inverted and when the filter was created.
 */
package com.torneno.processHq.persistence.entities;

import java.util.List;

public interface MiningAttributeFilter {

    String getAttributeName();

    List<String> getValuesList();

    boolean isInverted();

    ProcessMiningFilterOperator getOperator();

    Long getCreatedTs();
}
